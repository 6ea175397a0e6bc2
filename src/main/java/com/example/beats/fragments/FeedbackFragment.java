/*
 * Collects user feedback, meaning a name, a written description, a star rating and up to five
 * checkbox reasons, and stores it as one new document in the Firestore "users" collection. The
 * send button validates all inputs first. Only when every check passes does it build the document
 * from the text fields, the rating, the current time, the build's device fields and the joined
 * reasons. Checkbox changes update the selected array as they happen, so the reasons reflect the
 * boxes ticked at send time. On success the host activity finishes; on failure the loader hides
 * and the error is shown.
 */
package com.example.beats.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.example.beats.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FeedbackFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private EditText name, feedback;
    private TextView ratingTxt, infoText;
    private RatingBar ratingBar;
    private Button btnSend;
    private FirebaseFirestore database;

    /**
     * checkBoxes, checkIds, questions and selected are parallel arrays of five, where index i ties
     * a checkbox id to its label and to its slot in selected.
     */
    private CheckBox[] checkBoxes = new CheckBox[5];
    private int[] checkIds = {R.id.chk1, R.id.chk2, R.id.chk3, R.id.chk4, R.id.chk5};
    private ProgressBar progressBar;
    private String[] questions = {"Others", "Request a new feature", "I don't like the UI of app", "I don't like Ads", "App has bugs"};
    /**
     * Holds the label of each ticked box and null for each unticked box; filled by forCheck.
     */
    private String[] selected = new String[5];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Kept as fields, so a retry after a failed send overwrites the same keys and sends the same
     * maps again.
     */
    Map<String, Object> user = new HashMap<>();
    Map<String, Object> info = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        name = view.findViewById(R.id.user_name);
        feedback = view.findViewById(R.id.user_feedback);
        btnSend = view.findViewById(R.id.btn_feed_send);
        ratingBar = view.findViewById(R.id.rating_bar);
        ratingTxt = view.findViewById(R.id.rating_text);
        infoText = view.findViewById(R.id.privacyText);
        progressBar = view.findViewById(R.id.loader);

        makeText();
        //Filling Check Boxes
        for (int i = 0; i < 5; i++) {
            checkBoxes[i] = view.findViewById(checkIds[i]);
            checkBoxes[i].setOnCheckedChangeListener(this);
            checkBoxes[i].setText(questions[i]);
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Shows the bar's current rating over five, for example "3.5/5.0" after three and
                // a half stars.
                ratingTxt.setText(ratingBar.getRating() + "/5.0");
            }
        });


        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail();
            }
        });

        return view;
    }

    private void makeText() {

        // The span offsets below depend on this string ending in "Privacy Policy.", so the wording
        // of that tail cannot change without adjusting them.
        String toSpan = "Some system info will be sent to Beats. We will use the info that you give us to address technical issues and improve our services, subject to our " + "Privacy Policy.";
        SpannableString ss = new SpannableString(toSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setData(Uri.parse("https://app.example/privacy-policy"));
                startActivity(i);
            }
        };

        // Link covers "Privacy Policy" without the trailing period
        ss.setSpan(clickableSpan, toSpan.length() - 15, toSpan.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoText.setText(ss);
        // Without LinkMovementMethod the ClickableSpan would be drawn but taps on it would not
        // reach onClick.
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void sendEmail() {
        boolean valid = true;
        String strName = name.getText().toString();

        // All three checks run even after one fails, so every invalid field shows its error at the
        // same time.
        if (strName.isEmpty()) {
            name.setError("Name Required");
            valid = false;
        } else {
            name.setError(null);
        }

        String feedback1 = feedback.getText().toString();
        // A description of 29 characters or fewer is rejected; 30 is the shortest text accepted.
        if (feedback1.length() < 30) {
            feedback.setError("Describe your issue further");
            valid = false;
        } else {
            feedback.setError(null);
        }

        // A rating of 0 means no stars were set, which the bar reports before the user touches it.
        if (ratingBar.getRating() == 0) {
            Toast.makeText(getContext(), "Please rate your experience with Beats", Toast.LENGTH_SHORT).show();
            valid = false;
        }

        if (valid) {
            progressBar.setVisibility(View.VISIBLE);

            database = FirebaseFirestore.getInstance();

            user.put("feedback", feedback1);
            user.put("name", strName);
            user.put("rating", ratingBar.getRating());
            user.put("date", new Timestamp(new Date()));

            info.put("Android Version", Build.VERSION.RELEASE);
            info.put("API_level", "" + Build.VERSION.SDK_INT);
            info.put("Device", Build.BRAND);
            info.put("Manufacturer", Build.MANUFACTURER);
            user.put("Device-info", info);

            // Joins the ticked labels in checkbox order with ", ". For example, ticking boxes 2
            // and 5 gives "Request a new feature, App has bugs", while ticking none stores null.
            String temp = null;
            for (int i = 0; i < 5; i++) {
                if (selected[i] != null)
                    temp = temp == null ? selected[i] : temp + ", " + selected[i];
            }
            user.put("check reasons", temp);

            // add() writes a new document with a generated id, so each send creates a separate
            // entry.
            database.collection("users")
                    .add(user)
                    .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                        @Override
                        public void onSuccess(DocumentReference documentReference) {
                            Toast.makeText(getContext(), "Feedback submitted", Toast.LENGTH_SHORT).show();
                            // Finishes the whole host activity, not only this fragment, once the
                            // write is confirmed.
                            getActivity().finish();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Error submitting response " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        int id = compoundButton.getId();
        int temp = -1;
        // Maps each checkbox id to its array index in the same order as checkIds, chk1 to 0
        // through chk5 to 4.
        switch (id) {
            case R.id.chk1:
                temp = 0;
                break;
            case R.id.chk2:
                temp = 1;
                break;
            case R.id.chk3:
                temp = 2;
                break;
            case R.id.chk4:
                temp = 3;
                break;
            case R.id.chk5:
                temp = 4;
                break;
        }

        forCheck(temp, b);
    }

    private void forCheck(int j, boolean b) {
        if (b) {
            // Stores the label rather than a flag so that sendEmail can join the labels directly.
            selected[j] = questions[j];
        } else {
            selected[j] = null;
        }
    }
}
