/*
 * Runs the settings screen: it wires each row to an action and keeps the player options in static
 * fields on MainActivity and PlayerActivity, saving them to the "LAST_PLAYED" and "TASKS"
 * preference files. The sleep timer flows from the switch or timer row to a bottom sheet, then to
 * a number-picker dialog built by initiateSongCounter. The picker tracks a pending value in
 * tempNum, and the Done button writes it to MainActivity. Back either closes the overlay fragment
 * tagged "myTag" or leaves the screen and saves the remaining settings. Other rows open the system
 * equalizer, a store page, a share chooser, the privacy page, an in-app update check, the feedback
 * or folder fragments, or the skip-duration dialog.
 */
package com.example.beats;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.AudioEffect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.beats.fragments.FeedbackFragment;
import com.example.beats.fragments.FolderFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Objects;

/**
 * One shared onClick dispatches on view id for every row, bottom-sheet entry and dialog button,
 * and PlayerActivityCallback supplies onValueChange(int) for the skip-duration dialog.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener,
        NumberPicker.OnValueChangeListener, PlayerActivityCallback {

    public static final String privacyUrl = "https://privacy.example/beats";
    private ImageView backBtn;
    private RelativeLayout audioTimer;
    private LinearLayout  audioEffectBtn, moreAppBtn, rateAppBtn, shareAppBtn, termsBtn, checkBtn;
    private SwitchMaterial switchMaterial, switchMaterialBluetooth;
    /**
     * Holds the fragment last added under the "myTag" tag; it stays null when the feedback page is
     * refused for lack of a network.
     */
    private Fragment newFragment;
    /**
     * dialog is the FAQ popup and alert is the number-picker popup; alert is created only in
     * initiateSongCounter, so the selector_done and selector_cancel cases assume that dialog
     * already exists.
     */
    private Dialog dialog, alert;
    private TextView sleepBtnInfo;
    private TextView txt_skipDuration;
    private Button btn_done;
    private LinearLayout sendFeedback, skipFastTimer;
    private LinearLayout sortSetting;
    private TextView howWork;
    /**
     * Remembers which fragment was opened last, so onBackPressed knows whether to reset the folder
     * flags and show "Changes saved".
     */
    private boolean forFeedback;
    private NumberPicker numberPicker;
    /**
     * Pending picker value; it reaches MainActivity.NUM_SONGS_CLOSE only when Done is pressed, so
     * Cancel discards it.
     */
    private int tempNum = 0;
    /**
     * True when the open picker counts songs, false when it counts minutes; on Done it becomes
     * MainActivity.toUseSelector.
     */
    private boolean confirm;
    private LinearLayout themeBtn;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Editor on "LAST_PLAYED", shared by the timer switch, the FAQ counter and the save on
     * leaving.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();

        // Created before the switch listeners below are attached, because those listeners write
        // through it.
        editor = getSharedPreferences("LAST_PLAYED", MODE_PRIVATE).edit(); //editor for SharedPreferences

        // Built once and reused; its two rows both route through onClick to initiateSongCounter,
        // in songs mode or minutes mode.
        bottomSheetDialog = new BottomSheetDialog(SettingActivity.this, R.style.BottomSheetDialogTheme);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_song_selector, null);
        bottomSheetDialog.setContentView(bottomSheetView);
        View setTimer = bottomSheetView.findViewById(R.id.setting_timer);
        View setCount = bottomSheetView.findViewById(R.id.setting_song_count);
        setTimer.setOnClickListener(this);
        setCount.setOnClickListener(this);
        
        // The saved state is restored before the listener is attached, so checking the switch here
        // neither opens the bottom sheet nor rewrites "PlayTimer".
        if(MainActivity.toSetTimer){
            switchMaterial.setChecked(true);
            sleepBtnInfo.setVisibility(View.VISIBLE);
            callSetText();
        }

        if(MainActivity.toDisableBluetooth){
            switchMaterialBluetooth.setChecked(true);
        }

        // Only flips the static flag; it is written to preferences later, in onBackPressed.
        switchMaterialBluetooth.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                MainActivity.toDisableBluetooth = true;
                Toast.makeText(this, "Bluetooth will be disabled when player is paused", Toast.LENGTH_SHORT).show();
            }
            else MainActivity.toDisableBluetooth = false;
        });

        // Turning the switch on sets toSetTimer and shows the current NUM_SONGS_CLOSE before the
        // user picks anything. The checked state is saved at once under "PlayTimer", unlike the
        // other settings, which are saved on leaving.
        switchMaterial.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked){
                bottomSheetDialog.show();
                MainActivity.toSetTimer =true;
                sleepBtnInfo.setVisibility(View.VISIBLE);
                callSetText();
            }
            else{
                MainActivity.toSetTimer =false;
                sleepBtnInfo.setVisibility(View.GONE);
                Toast.makeText(SettingActivity.this, "Timer Disabled", Toast.LENGTH_SHORT).show();
            }
            editor.putBoolean("PlayTimer", isChecked);
            editor.apply();
        });

        audioTimer.setOnClickListener(this);
        backBtn.setOnClickListener((view)-> onBackPressed());

        // openEqualizer declares RemoteException, so the click handler has to catch it; it is only
        // printed.
        audioEffectBtn.setOnClickListener(view -> {
            try {
                openEqualizer(this);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });

        moreAppBtn.setOnClickListener(view -> {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.socialbuddy"));
            startActivity(i);
        });

        rateAppBtn.setOnClickListener((view)-> {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        // The share text ends with the store link held in url.
        shareAppBtn.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareBody = "Beats";
            intent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
            intent.putExtra(Intent.EXTRA_TEXT, "Hey! Checkout this App, with some awesome and most user friendly features\n"+ url);
            startActivity(Intent.createChooser(intent, "Share Beats using"));
        });

        termsBtn.setOnClickListener((view)-> {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse(privacyUrl));
            startActivity(i);

        });

        checkBtn.setOnClickListener(view -> checkForUpdate());
        howWork.setOnClickListener(this);
        themeBtn.setOnClickListener(this);
        sortSetting.setOnClickListener(this);
        sendFeedback.setOnClickListener(this);
        skipFastTimer.setOnClickListener(this);
    }

    /**
     * Chooses the wording from toUseSelector. In songs mode, 1 gives "1 song" and 3 gives "3
     * songs"; in minutes mode, 15 gives "15 minutes", and minutes have no singular form.
     */
    private void callSetText() {
        if(MainActivity.toUseSelector){
            if(MainActivity.NUM_SONGS_CLOSE == 1) sleepBtnInfo.setText("Player will close after playing "+MainActivity.NUM_SONGS_CLOSE+" song");
            else  sleepBtnInfo.setText("Player will close after playing "+MainActivity.NUM_SONGS_CLOSE+" songs");
        }
        else sleepBtnInfo.setText("Player will close after " + MainActivity.NUM_SONGS_CLOSE + " minutes");
    }

    private AppUpdateManager appUpdateManager;
    /**
     * Ties the update flow started in checkForUpdate to the result checked in onActivityResult.
     */
    public static final int MY_REQUEST_CODE = 101;
    private final String url = "https://play.google.com/store/apps/details?id=com.beats.musicplayer10";

    /**
     * The check runs asynchronously, and only the success listener acts. An immediate update
     * starts only when an update is available and the immediate type is allowed. Every other
     * outcome shows the "latest version" toast, including an update that allows only the flexible
     * type.
     */
    private void checkForUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(SettingActivity.this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            this,
                            MY_REQUEST_CODE
                    );
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else
                Toast.makeText(SettingActivity.this, "You are using the latest version", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK for the update request shows the failure toast, with or
        // without a result Intent.
        if (requestCode == MY_REQUEST_CODE && resultCode != RESULT_OK)
            Toast.makeText(this, "Update Failed!", Toast.LENGTH_SHORT).show();
    }

    /**
     * The "myTag" lookup tells whether a fragment added by inflateFragment is still on screen.
     * Only the folder page resets showFolder on each folder entry and shows the save toast; the
     * feedback page closes silently. With no fragment open, the activity finishes and the selector
     * mode, the Bluetooth flag and NUM_SONGS_CLOSE are saved; toSetTimer is saved only by the
     * switch listener.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentByTag("myTag") != null) {
            //a fragment is open, close it
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            ft.remove(getSupportFragmentManager().findFragmentByTag("myTag")).commit();

            if(!forFeedback){
                if(MainActivity.folderLists != null){
                    for(MusicFiles musicFiles: MainActivity.folderLists){
                        musicFiles.setShowFolder(false);
                    }
                }
                Toast.makeText(SettingActivity.this, "Changes saved", Toast.LENGTH_SHORT).show();
            }
        } else {
            //no fragment open, leave and save the settings
            super.onBackPressed();
            editor.putBoolean("useSelector", MainActivity.toUseSelector);
            editor.putBoolean("DisableBluetooth", MainActivity.toDisableBluetooth);
            editor.putInt("NUM_SONGS", MainActivity.NUM_SONGS_CLOSE);
            editor.apply();
        }
    }

    /**
     * Static, so any Activity can open the system effect panel for the running player. It needs
     * both the MusicService instance and its mediaPlayer, or it shows "No Playback". It passes the
     * player's audio session id, the package name and the music content type, and uses request
     * code 11. A device with no effect panel raises ActivityNotFoundException, which becomes the
     * "There is no equalizer" toast.
     */
    public static void openEqualizer(Activity activity) throws RemoteException {
        if(MusicService.getInstance() != null){
            if(MusicService.getInstance().mediaPlayer != null) {
                final int id = MusicService.getInstance().mediaPlayer.getAudioSessionId();
                // AudioEffect.ERROR_BAD_VALUE from getAudioSessionId means no usable session to
                // attach effects to.
                if (id == AudioEffect.ERROR_BAD_VALUE)
                    Toast.makeText(activity, "No Session Id", Toast.LENGTH_LONG).show();
                else {
                    try {
                        final Intent eqIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                        eqIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, activity.getPackageName());
                        eqIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, id);
                        eqIntent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
                        activity.startActivityForResult(eqIntent, 11);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "There is no equalizer", Toast.LENGTH_SHORT).show();
                    }
                }
            } else Toast.makeText(activity, "No Playback", Toast.LENGTH_SHORT).show();
        }else Toast.makeText(activity, "No Playback", Toast.LENGTH_SHORT).show();
    }

    private void initViews(){
        backBtn = findViewById(R.id.back_btn_settings);
        audioTimer= findViewById(R.id.audio_timer);
        audioEffectBtn= findViewById(R.id.audio_effect);
        moreAppBtn= findViewById(R.id.more_app);
        rateAppBtn= findViewById(R.id.rate_app);
        shareAppBtn= findViewById(R.id.share_app);
        termsBtn = findViewById(R.id.terms);
        switchMaterial= findViewById(R.id.setting_switch);
        switchMaterialBluetooth = findViewById(R.id.setting_bluetooth_switch);
        checkBtn = findViewById(R.id.check_version);
        howWork = findViewById(R.id.txt_how_it);
        themeBtn = findViewById(R.id.app_theme_btn);
        sleepBtnInfo = findViewById(R.id.audio_timer_sub);
        sortSetting = findViewById(R.id.sort_folder);
        sendFeedback = findViewById(R.id.send_feedback);
        skipFastTimer = findViewById(R.id.set_skip_timer);
        txt_skipDuration = findViewById(R.id.txt_skip_value);
        // Each time the screen opens, the skip duration is reloaded from "TASKS"/"Time", with a
        // default of 10 seconds, so the static and its label match the stored value.
        PlayerActivity.FAST_DURATION = getSharedPreferences("TASKS", MODE_PRIVATE).getInt("Time", 10);
        txt_skipDuration.setText(PlayerActivity.FAST_DURATION + " seconds");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.audio_timer: bottomSheetDialog.show(); break;
            // Commits the picker: tempNum becomes NUM_SONGS_CLOSE and confirm picks songs or
            // minutes mode.
            case R.id.selector_done : {
                MainActivity.NUM_SONGS_CLOSE = tempNum;
                sleepBtnInfo.setVisibility(View.VISIBLE);
                if(confirm)  MainActivity.toUseSelector = true;
                else  MainActivity.toUseSelector = false;
                callSetText();
                MainActivity.toSetTimer = true;
                // If the switch was off, this fires its listener, which shows the bottom sheet
                // again and saves "PlayTimer". The sheet is cancelled only after this line, so it
                // closes either way. If the switch was already on, the listener does not fire.
                switchMaterial.setChecked(true);
                bottomSheetDialog.cancel();
                alert.cancel();
                // The FAQ pops up after the first five confirmations only.
                if (toShowFaq()) inflateFaqDialog();
                break;
            }
            case R.id.selector_cancel : alert.cancel(); break;
            case R.id.btn_got_it: dialog.cancel(); break;
            case R.id.txt_how_it: inflateFaqDialog(); break;
            case R.id.app_theme_btn: openColorPicker(); break;
            case R.id.sort_folder: inflateFragment(false); break;
            case R.id.send_feedback: inflateFragment(true); break;
            case R.id.set_skip_timer: setDialog(); break;
            case R.id.setting_song_count: initiateSongCounter(true); break;
            case R.id.setting_timer: initiateSongCounter(false); break;
        }

    }
    /**
     * CustomDialog is handed this activity as its callback, and the chosen seconds come back
     * through onValueChange(int).
     */
    private void setDialog(){
        CustomDialog customDialog = new CustomDialog(this, false);
        customDialog.setForFastChange(true, this);
        Objects.requireNonNull(customDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customDialog.show();
    }

    /**
     * The feedback page needs an active, connected network; the folder page is always allowed. The
     * fragment is added over settings_frame, not swapped in, under the "myTag" tag that
     * onBackPressed looks for.
     */
    private void inflateFragment(boolean isFeedback){
        forFeedback = isFeedback;
        if(isFeedback) {
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if(netInfo != null && netInfo.isConnected())   newFragment = new FeedbackFragment();
            else {
                newFragment = null;
                Toast.makeText(this, "You are not connected to Internet", Toast.LENGTH_SHORT).show();
            }
        }
        else newFragment = new FolderFragment(true);
        if(newFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            transaction.add(R.id.settings_frame, newFragment, "myTag").commit();
        }
    }


    /**
     * Counts how often the FAQ has been shown. Stored values 0 through 4 return true and bump the
     * count, so it returns true five times; once the count reaches 5 it always returns false.
     */
    private boolean toShowFaq() {
        boolean shown = false;
        int val = getSharedPreferences("LAST_PLAYED", MODE_PRIVATE).getInt("toShowFaq", 0);
        if(val <= 4) {
            shown = true;
            editor.putInt("toShowFaq", val+1);
            editor.apply();
        }
        return shown;
    }

    private void inflateFaqDialog() {
        dialog = new Dialog(SettingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_faq);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btn_gotit = dialog.findViewById(R.id.btn_got_it);
        TextView txt_faq = dialog.findViewById(R.id.txt_faq);
        txt_faq.setText(R.string.faq_text);
        btn_gotit.setOnClickListener(this);
        dialog.show();
    }

    /**
     * Songs mode allows 1–10 and minutes mode allows 10–60. When the stored mode matches the one
     * being opened, the picker starts at the stored value. Otherwise tempNum is set to the range
     * minimum without calling setValue. For example, with 15 minutes stored, opening the songs
     * picker gives tempNum 1, and Done commits 1 song unless the wheel is moved.
     */
    private void initiateSongCounter(boolean forSongs) {
        confirm = forSongs;
        alert = new Dialog(SettingActivity.this);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setCancelable(false);
        alert.setContentView(R.layout.player_close_dialog);
        Objects.requireNonNull(alert.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView time_header = alert.findViewById(R.id.time_header);
        TextView selector_tag = alert.findViewById(R.id.selector_tag);
        btn_done = alert.findViewById(R.id.selector_done);
        numberPicker = alert.findViewById(R.id.selector_num_picker);

        if (forSongs) {
            numberPicker.setMinValue(1);
            numberPicker.setMaxValue(10);
            if(MainActivity.toUseSelector){
                numberPicker.setValue(MainActivity.NUM_SONGS_CLOSE);
                tempNum = MainActivity.NUM_SONGS_CLOSE;
            }
            else tempNum = 1;
            time_header.setText("Close player after playing");
            selector_tag.setText("songs");
        }
        else {
            numberPicker.setMinValue(10);
            numberPicker.setMaxValue(60);
            if(!MainActivity.toUseSelector){
                numberPicker.setValue(MainActivity.NUM_SONGS_CLOSE);
                tempNum = MainActivity.NUM_SONGS_CLOSE;
            }
            else tempNum = 10;
            time_header.setText("Close player after");
            selector_tag.setText("minutes");
        }

        // With wrapping on, scrolling past 10 songs or 60 minutes goes back to the minimum.
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setOnValueChangedListener(this);

        Button btn_cancel = alert.findViewById(R.id.selector_cancel);
        btn_cancel.setOnClickListener(this);
        btn_done.setOnClickListener(this);
        // With back and outside touches both blocked, the popup closes only through Done or
        // Cancel.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Only updates the pending value; nothing is saved until Done.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        tempNum = picker.getValue();
    }

    /**
     * Callback from CustomDialog. The passed value becomes PlayerActivity.FAST_DURATION, which is
     * shown and stored.
     */
    @Override
    public void onValueChange(int value) {
        // Written under the same "TASKS"/"Time" key that initViews reads, so the value persists
        // across visits to this screen.
        PlayerActivity.FAST_DURATION = value;
        txt_skipDuration.setText(PlayerActivity.FAST_DURATION+" seconds");
        SharedPreferences.Editor editor = getSharedPreferences("TASKS", MODE_PRIVATE).edit();
        editor.putInt("Time", PlayerActivity.FAST_DURATION);
        editor.apply();
        Toast.makeText(SettingActivity.this, "Fast forward and rewind duration is " +PlayerActivity.FAST_DURATION+" seconds", Toast.LENGTH_SHORT).show();

    }

    private void openColorPicker() {

    }
}
