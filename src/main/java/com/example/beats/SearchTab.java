/*
 * Screen that searches the songs in MainActivity.musicFiles by title or artist and shows the
 * matches in one list, with the saved search history in a second list. Each text change starts a
 * background scan into a new list; the result is posted back to the UI thread and shown only if
 * that list is still the current one. History is read as Gson JSON from the "TASKS" preferences in
 * onCreate, pruned of songs no longer in the library, and written back in onBackPressed. Adapter
 * callbacks remove rows from the current results or hand URIs to Methods for deletion, with the
 * outcome reported in onActivityResult.
 */
package com.example.beats;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.beats.Interfaces.AdapterCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchTab extends AppCompatActivity implements AdapterCallback {

    private RecyclerView recyclerView, recyclerViewHistory;
    private LinearLayout layout, lottieAnimationView;
    private ImageView back_btn, cancelSearch;
    private EditText inputData;
    /**
     * Current search result list; it is replaced on every text change and read on the UI thread by
     * the result callback and onDelete.
     */
    ArrayList<MusicFiles> mfiles;
    private adapterView adapter;
    /**
     * First URI from the latest onUriDelete call, used by onActivityResult to delete the file on
     * API level 29.
     */
    private Uri uri;
    public adapterSelection adapterSelection;
    /**
     * Set in each onCreate and never cleared here, so getInstance returns the most recently
     * created screen.
     */
    private static SearchTab instance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tab);
        instance = this;
        // Must run before the null check below, because loadData assigns storeSearchHistory and
        // Gson yields null when no JSON was saved.
        loadData();
        inputData = findViewById(R.id.search_input);
        back_btn = findViewById(R.id.back_btn);
        cancelSearch = findViewById(R.id.cancel_search);
        layout = findViewById(R.id.search_history);
        recyclerView = findViewById(R.id.search_recycler);
        recyclerViewHistory = findViewById(R.id.search_history_view);
        lottieAnimationView = findViewById(R.id.animationView_search);
        inputData.requestFocus();
        // Start state: history visible, results and the empty-result view hidden until the user
        // types.
        layout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        lottieAnimationView.setVisibility(View.GONE);

        if (MainActivity.storeSearchHistory == null) MainActivity.storeSearchHistory = new ArrayList<>();
        adapterSelection = new adapterSelection(this);
        // The history adapter gets the same list object as MainActivity.storeSearchHistory, so
        // changes made elsewhere show after the notify in onResume.
        adapterSelection.setData(MainActivity.storeSearchHistory);
        adapterSelection.setForHistory(true, false);
        recyclerViewHistory.setAdapter(adapterSelection);
        recyclerViewHistory.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new adapterView(this, true);
        // The result list starts empty and is filled by updateArray once a search completes.
        adapter.setData(null, true, false);
        adapter.setAdapterCallback(this);
        adapter.setMenuOptions(3, 0);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        back_btn.setOnClickListener(view -> onBackPressed());
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with empty input, which brings the history
                // list back.
                inputData.getText().clear();
                cancelSearch.setVisibility(View.GONE);
            }
        });
        inputData.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shown while a scan runs; only a non-empty result hides it again.
                lottieAnimationView.setVisibility(View.VISIBLE);
                // Each keystroke starts a fresh result list that only its own thread fills, and a
                // thread whose list is no longer current shows nothing. onDelete removes items
                // from whichever list is current.
                ArrayList<MusicFiles> found = mfiles = new ArrayList<>();
                // Matching is case-insensitive: input "Ab" becomes "ab" and matches a title
                // "Cabin".
                String userInput = charSequence.toString().toLowerCase();
                if (userInput.length() != 0) {
                    layout.setVisibility(View.GONE);
                    cancelSearch.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                    cancelSearch.setVisibility(View.GONE);
                }

                // Scanning off the UI thread keeps typing responsive; any exception in the scan is
                // printed and the screen is left unchanged.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (MainActivity.musicFiles != null) {
                                for (MusicFiles files : MainActivity.musicFiles) {
                                    if (files.getTitle().toLowerCase().contains(userInput) || files.getArtist().toLowerCase().contains(userInput)) {
                                        found.add(files);
                                    }
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Drops stale results: typing "a" then "ab" quickly replaces
                                    // mfiles, so if the "a" scan finishes last its list no longer
                                    // matches and nothing is shown.
                                    if (found != mfiles) return;
                                    if (userInput.length() == 0) recyclerView.setVisibility(View.GONE);
                                    if (mfiles.size() != 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        lottieAnimationView.setVisibility(View.GONE);
                                        // The query is passed along with the results, so the
                                        // adapter receives both.
                                        adapter.updateArray(mfiles, userInput);
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        lottieAnimationView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                }).start();
            }
            @Override
            public void afterTextChanged(Editable editable) { }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the history rows in case the shared list changed while this screen was not in
        // front.
        adapterSelection.notifyDataSetChanged();
    }

    private void loadData() {
        SharedPreferences sharedPreferences = getSharedPreferences("TASKS", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("SEARCH_HISTORY", null);
        Type type = new TypeToken<ArrayList<MusicFiles>>() {}.getType();
        MainActivity.storeSearchHistory = gson.fromJson(json, type);
        // Drop history entries whose song is no longer in the library
        if (MainActivity.storeSearchHistory != null && MainActivity.musicFiles != null) {
            // After a removal, i is stepped back so the element that shifted into slot i is
            // checked too; removing index 2 of 5 moves the old index 3 to 2.
            for (int i = 0; i < MainActivity.storeSearchHistory.size(); i++) {
                // Entries are matched to library songs by id alone; if the library list is null,
                // nothing is pruned.
                int searchId = MainActivity.storeSearchHistory.get(i).getId();
                boolean missing = true;
                for (MusicFiles files : MainActivity.musicFiles) {
                    if (files.getId() == searchId) { missing = false; break; }
                }
                if(missing) {
                    MainActivity.storeSearchHistory.remove(i);
                    i--;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // History is saved only when the list exists; commit writes synchronously before this
        // method returns.
        super.onBackPressed();
        if (MainActivity.storeSearchHistory == null) return;
        SharedPreferences sharedPreferences = getSharedPreferences("TASKS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(MainActivity.storeSearchHistory);
        editor.putString("SEARCH_HISTORY", json);
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the matching request code with an OK result is handled; the content-resolver delete
        // runs only on API level 29, while the toast is shown on every level.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT == 29) getContentResolver().delete(uri, null, null);
            Toast.makeText(this, R.string.delete, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDelete(int position) {
        if (adapter == null || mfiles == null) return;
        try {
            // Position indexes the current mfiles; an out-of-range position throws, and the
            // exception is caught and printed.
            mfiles.remove(position);
            adapter.notifyItemRemoved(position);
            // Rebinds the rows after the removed one so their positions match the shortened list.
            adapter.notifyItemRangeChanged(position, mfiles.size());
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onUriDelete(int position, List<Uri> tempUri) {
        // tempUri must hold at least one URI; only the first is kept for onActivityResult.
        uri = tempUri.get(0);
        Methods.onUriDelete(this, tempUri, this, position);
    }

    /**
     * Returns null until some SearchTab has run onCreate.
     */
    public static SearchTab getInstance() {
        return instance;
    }
}
