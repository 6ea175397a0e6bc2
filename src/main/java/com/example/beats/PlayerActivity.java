/*
 * Runs the full-screen player: it shows the current song's title, artist, artwork, progress and
 * up-next preview, and sends play, pause, seek, skip, repeat or shuffle, speed and volume actions
 * to a bound MusicService. Queue and mode state is shared through statics: listSongsPlayer here,
 * and checkStatus, SONG_ID, favourites, recentlyPlayed, playNextArray, TempMusic and playbackSpeed
 * in MainActivity. onCreate reads the intent and starts the service when none is bound, onResume
 * binds it and installs button listeners, and onServiceConnected registers this activity as the
 * service callback. Song switches after the first go through changeTrack or playAtPosition, which
 * stop, release, recreate and start the player and do nothing until musicService is connected.
 * Favourites, shortcut choices, skip length and repeat mode persist in SharedPreferences, and an
 * ad rotation alternates with the album card.
 */
package com.example.beats;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * ActionPlaying and PlayerActivityCallback give the service and dialogs the same play, pause,
 * next, previous, favourite and value hooks the on-screen buttons use; ServiceConnection receives
 * the MusicService binder, and setCallBack hands this activity to the service.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener,ActionPlaying, ServiceConnection
        ,View.OnLongClickListener, PlayerActivityCallback {

    TextView songlabel, seek_start,artist_name,seek_final,nextTitle,nextArtist,txtUnfocus,speedStatus;
    ImageView  btn_next, btn_pause,favourite_Btn,addToPlaylist,
            btn_previous,btn_forward,btn_song_info,btn_share,btn_rewind,btn_volume,btn_off_timer,btn_speed;
    ImageView song_icon,back_btn,more_details,repeatBtn,nextSongThumb;
    /**
     * Queue the screen plays from, held statically so upDateArray can refill it without an
     * instance; position indexes into it.
     */
    public static ArrayList<MusicFiles> listSongsPlayer;
    /**
     * Half the display height in pixels, read once when the class loads; background gradients run
     * from a colour at the top to black at this depth, e.g. 1200 on a 2400-pixel-tall screen.
     */
    public static final int BLUR_CLR_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels/2;
    RelativeLayout linearPlayer;
    SeekBar songseekbar;
    String sname;

    private Uri uri;
    private BottomSheetPlaylist bottomSheetPlaylist;
    private CheckBox fastForward,speed,timer,share,info,addTo;
    /**
     * Set in onCreate and read by getInstance and upDateArray; nothing in this class resets it.
     */
    private static PlayerActivity instance; // static instance of activity
    private TextView[] speedTxtView = new TextView[7];
    /**
     * Shuffle history with the newest position at index 0; null outside shuffle mode and created
     * lazily by addPlayedPosition.
     */
    private ArrayList<Integer> playedPositions;
    /**
     * Parallel to speeds and speedTxtView: index i is the chip for speed
     * speeds[i]. Index 3 is 1x, used as the default highlight.
     */
    private int[] speedIds={R.id.speed_2x,R.id.speed_15x,R.id.speed_125x,R.id.speed_x,R.id.speed_75x,R.id.speed_5x,R.id.speed_25x};
    private float[] speeds = {2,1.5f,1.25f,1,0.75f,0.5f,0.25f};
    /**
     * handler drives the 500 ms progress poller; handlerDismissPopup only the volume popup's
     * auto-close.
     */
    private Handler handler = new Handler();
    private Handler handlerDismissPopup = new Handler();
    /**
     * Card scale while paused; starting playback animates it back to 1.
     */
    public static final float ZOOM_VALUE = 0.95f;
    private CardView card;
    private boolean toRefresh,ATP_SHORT_ENABLED,SONG_INFO_ENABLED,SHARE_ENABLED,FAST_FORWARD_ENABLED,
            PLAY_SPEED_ENABLED,OFF_TIMER_ENABLED,isAdLoaded;
    /**
     * position is the index in listSongsPlayer of the song shown; positionRandom is the shuffle
     * pick made by setNextMusic, so the up-next preview and the song that plays next are the same
     * one.
     */
    private int position , positionRandom;
    /**
     * favBtn holds the heart drawable id passed to every showNotification call so the notification
     * matches the screen; FAV_TAG is a scratch flag or index reused by favBtnMain, loadData and
     * addToRecentlyPlayed.
     */
    public int favBtn,FAV_TAG=0;
    private Thread playThread,nextThread,previousThread,favbtnThread;
    private MusicService musicService;
    private int pointer = -1;
    private com.google.android.gms.ads.AdView mAdView;
    private boolean miniFlag=false,mute=false,isAdmob;
    /**
     * Skip step in seconds for forward and rewind, loaded from TASKS in initViews with 10 as
     * default and written by savePreferences.
     */
    public static int FAST_DURATION;
    private Runnable popupRunnable,runnable;
    private LinearLayout fAdContainer,playlist_addBtn;
    private BottomSheetDialog bottomSheetDialogSpeedPlay;
    private SeekBar seekBar;
    private AdView fAdView;
    /**
     * Runs the ad rotation steps posted by callAds; onDestroy clears it.
     */
    private final Handler adHandler = new Handler();

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Entry animation slides the player up; onBackPressed plays the matching slide down.
        overridePendingTransition(R.anim.slide_up,R.anim.anim_no_change);
        // Published before anything else so static callers reach this instance from the start.
        PlayerActivity.instance = this;
        initViews();
        mAdView = findViewById(R.id.adView);
        // The Google banner is tried first; on failure callFacebookAds loads the alternative ad
        // into facebook_container, and a successful load of either starts callAds.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                isAdmob=true;
                isAdLoaded = true;
                callAds();
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                callFacebookAds();
            }
        });

        // Status bar by API level: the translucent flag only on KitKat, layout under the status
        // bar from KitKat on, and on Lollipop and later the flag is cleared in favour of a
        // transparent status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MainActivity.setWindowFlag(this,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            MainActivity.setWindowFlag(this,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // The speed sheet is built once and reused by the speed label, the menu item and the
        // shortcut button.
        bottomSheetDialogSpeedPlay = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);

        View sheetView = getLayoutInflater().inflate(R.layout.bottom_speed_play, null);
        bottomSheetDialogSpeedPlay.setContentView(sheetView);

        // Chips are looked up in speedIds order, so speedTxtView[i] is the chip for speeds[i]; all
        // chip clicks go to onClick.
        for (int i=0;i<speedTxtView.length;i++){
            speedTxtView[i] = sheetView.findViewById(speedIds[i]);
            speedTxtView[i].setOnClickListener(this);

        }

        // Hidden until a non-1x speed is applied; getIntentMethod shows it again when reopening at
        // another speed.
        speedStatus.setVisibility(View.GONE);

        // getIntentMethod dereferences the intent extras and the song list; a NullPointerException
        // there is caught so the screen still opens, only without a loaded song.
        try {
            getIntentMethod();
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        songseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the poller's own setProgress calls arrive with fromUser
                // false, so they never loop back into seekTo.
                if(musicService!=null && fromUser){
                    // Bar progress is in seconds and seekTo takes milliseconds: dragging to 75
                    // seeks to 75000 ms, which is also stored as currentPosition in LAST_PLAYED.
                    musicService.seekTo(progress*1000);
                    musicService.onCompleted();
                    MainActivity.CURRENT_PATH_TO_FRAG = progress*1000;
                    SharedPreferences.Editor eD = getSharedPreferences("LAST_PLAYED",MODE_PRIVATE).edit();
                    eD.putInt("currentPosition",MainActivity.CURRENT_PATH_TO_FRAG);
                    eD.apply();
                    try{
                        musicService.showNotification(favBtn,musicService.isPlaying() ? R.drawable.icon_pause : R.drawable.icon_play,position);
                    }catch (Exception ignored){

                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Progress poller: it copies the service position, converted from ms to whole seconds, to
        // the bar and the elapsed label, then reposts itself 500 ms later even after an exception
        // or while musicService is null. onStop removes pending posts and onResume runs it again.
        PlayerActivity.this.runnable = new Runnable() {
            @Override
            public void run() {

                try{
                    if(musicService !=null){
                        int mCurrentPosition = musicService.getCurrentPosition() / 1000;
                        // The animated setProgress overload exists only from API 24.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                            songseekbar.setProgress(mCurrentPosition,true);
                        }
                        else{
                            songseekbar.setProgress(mCurrentPosition);
                        }

                        seek_start.setText(Methods.formattedTime(mCurrentPosition));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                handler.postDelayed(this, 500);
            }
        };
        // The first run happens at once and schedules the following ones.
        runnable.run();

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // toRefresh makes onResume re-read the heart state with loadData when the user comes back
        // from AddToPlaylist.
        addToPlaylist.setOnClickListener(view -> {
            toRefresh = true;
            startActivity(new Intent(PlayerActivity.this,AddToPlaylist.class)
                    .putExtra("position",position)
                    .putExtra("Music",listSongsPlayer.get(position)));
        });

        repeatBtn.setOnClickListener( v-> repeatBtnClicked());

        speedStatus.setOnClickListener(view -> {
            bottomSheetDialogSpeedPlay.show();
        });
        playlist_addBtn.setOnClickListener(view -> {
            bottomSheetPlaylist = new BottomSheetPlaylist();
            bottomSheetPlaylist.show(getSupportFragmentManager(), "tag");
        });

        // Overflow menu; items reuse the same actions as the shortcut buttons where one exists,
        // and returning false reports the item as not consumed.
        more_details.setOnClickListener(view -> {
            PopupMenu popupMenu = new PopupMenu(PlayerActivity.this, view);
            popupMenu.getMenuInflater().inflate(R.menu.popup_player, popupMenu.getMenu());
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.p_details:
                            if (listSongsPlayer != null)
                                startActivity(new Intent(PlayerActivity.this, SongInfo.class)
                                        .putExtra("Music", listSongsPlayer.get(position)));
                            break;
                        case R.id.p_addto:
                            toRefresh = true;
                            startActivity(new Intent(PlayerActivity.this, AddToPlaylist.class)
                                    .putExtra("position", position)
                                    .putExtra("Music", listSongsPlayer.get(position)));
                            break;
                        case R.id.p_share:
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("audio/*");
                            // Without a parsed uri the chooser opens with no stream attached.
                            if (uri != null)
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(intent, "Share Sound File"));
                            break;
                        case R.id.p_quick:
                            inflateShortcutDialog();
                            break;
                        case R.id.p_timer:
                            setClosePlayer();
                            break;
                        case R.id.p_ringtone:
                            // Any Throwable from the MediaStore query, update or settings write
                            // that escapes setRingtone ends in a toast here.
                            try {
                                setRingtone();
                            } catch (Throwable e) {
                                Toast.makeText(PlayerActivity.this, "Error setting ringtone", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            break;
                        case R.id.p_speed:
                            bottomSheetDialogSpeedPlay.show();
                            break;
                        case R.id.p_effect:
                            try {
                                SettingActivity.openEqualizer(PlayerActivity.this);
                            } catch (Exception ignored) {
                            }
                            break;
                    }
                    return false;
                }
            });
        });


        // Shortcut buttons share onClick; forward and rewind also open the skip-length dialog on
        // long press.
        btn_rewind.setOnClickListener(this);
        btn_forward.setOnClickListener(this);
        btn_forward.setOnLongClickListener(this);
        btn_rewind.setOnLongClickListener(this);
        btn_volume.setOnClickListener(this);
        btn_song_info.setOnClickListener(this);
        btn_off_timer.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_speed.setOnClickListener(this);


    }



    /**
     * Dialog for choosing which shortcut buttons show. Checkboxes start from the current flags,
     * each click updates its flag at once in onClick, and Save writes all flags to TASKS and
     * applies them with updateShortcutKeys. Cancel only dismisses, so toggles made before it stay
     * in the fields, without changing button visibility, until initViews reads TASKS again.
     */
    private void inflateShortcutDialog(){

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_quick_shortcut);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        fastForward = dialog.findViewById(R.id.q_fast_forward);
        addTo = dialog.findViewById(R.id.q_add_playlist);
        share = dialog.findViewById(R.id.q_share);
        info = dialog.findViewById(R.id.q_info);
        timer = dialog.findViewById(R.id.q_timer);
        speed = dialog.findViewById(R.id.q_play_speed);

        Button savePref = dialog.findViewById(R.id.q_save);
        Button cancel = dialog.findViewById(R.id.q_cancel);

        savePref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FAST_DURATION is passed unchanged, so only the flags are new here.
                savePreferences(FAST_DURATION);
                updateShortcutKeys();
                dialog.dismiss();
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        if(FAST_FORWARD_ENABLED)
            fastForward.setChecked(true);
        if(ATP_SHORT_ENABLED)
            addTo.setChecked(true);
        if(SHARE_ENABLED)
            share.setChecked(true);
        if(SONG_INFO_ENABLED)
            info.setChecked(true);
        if(OFF_TIMER_ENABLED)
            timer.setChecked(true);
        if(PLAY_SPEED_ENABLED)
            speed.setChecked(true);


        fastForward.setOnClickListener(this);
        addTo.setOnClickListener(this);
        share.setOnClickListener(this);
        info.setOnClickListener(this);
        timer.setOnClickListener(this);
        speed.setOnClickListener(this);

        dialog.show();
    }


    /**
     * Returning true consumes the long press, so the normal seek click doesn't follow it.
     */
    @Override
    public boolean onLongClick(View v) {

        switch (v.getId()){
            case R.id.forward:
            case R.id.rewind:
                setDialog();
                break;
        }
        return true;
    }

    private void setDialog(){
        // Dialog for the skip length; it is handed this activity, whose onValueChange stores a
        // chosen value.
        CustomDialog customDialog = new CustomDialog(this,false);
        customDialog.setForFastChange(true,this);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        customDialog.show();
    }


    @Override
    public void onClick(View view) {
        Intent intent;

        // Chip ids map to speeds and chip views by the same index order as the speeds array.
        switch (view.getId()){

            case R.id.speed_2x:
                setSpeed(2,speedTxtView[0]);
                break;

            case R.id.speed_15x:
                setSpeed(1.5f,speedTxtView[1]);
                break;

            case R.id.speed_125x:
                setSpeed(1.25f,speedTxtView[2]);
                break;


            case R.id.speed_x:
                setSpeed(1,speedTxtView[3]);
                break;

            case R.id.speed_75x:
                setSpeed(0.75f,speedTxtView[4]);
                break;

            case R.id.speed_5x:
                setSpeed(.5f,speedTxtView[5]);
                break;

            case R.id.speed_25x:
                setSpeed(.25f,speedTxtView[6]);
                break;

            case R.id.forward:
                // Skips FAST_DURATION seconds ahead, e.g. 10 gives the current position plus 10000
                // ms, then refreshes the notification, whose failures are ignored.
                musicService.seekTo(musicService.getCurrentPosition()+(FAST_DURATION*1000));
                try{
                    musicService.showNotification(favBtn,musicService.isPlaying() ? R.drawable.icon_pause : R.drawable.icon_play,position);
                }catch (Exception ignored){

                }   break;

            case R.id.p_share_shortcut:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                if (uri != null)
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share Sound File"));
                break;

            case R.id.rewind:
                // Same step backwards by FAST_DURATION seconds.
                musicService.seekTo(musicService.getCurrentPosition()-(FAST_DURATION*1000));
                try{
                    musicService.showNotification(favBtn,musicService.isPlaying() ? R.drawable.icon_pause : R.drawable.icon_play,position);
                }catch (Exception ignored){

                }
                break;

            case R.id.p_song_info:
                if (listSongsPlayer != null)
                    startActivity(new Intent(PlayerActivity.this, SongInfo.class)
                            .putExtra("Music", listSongsPlayer.get(position)));
                break;

            case R.id.p_speed_short:
                bottomSheetDialogSpeedPlay.show();
                break;

            case R.id.p_volume:
                displayPopupWindow(view);
                break;

            case R.id.p_off_timer:
                setClosePlayer();
                break;

            // Checkbox clicks only update the in-memory flag; persistence and button visibility
            // wait for Save in the shortcut dialog.
            case R.id.q_fast_forward:
                if(fastForward.isChecked()){
                    FAST_FORWARD_ENABLED = true;
                }
                else
                    FAST_FORWARD_ENABLED = false;

                break;

                case R.id.q_add_playlist:
                if(addTo.isChecked()){
                    ATP_SHORT_ENABLED = true;
                }
                else
                    ATP_SHORT_ENABLED = false;

                break;

            case R.id.q_share:
                if(share.isChecked()){
                    SHARE_ENABLED = true;
                }
                else
                    SHARE_ENABLED = false;

                break;

            case R.id.q_info:
                if(info.isChecked()){
                    SONG_INFO_ENABLED = true;
                }
                else
                    SONG_INFO_ENABLED = false;

                break;

            case R.id.q_timer:
                if(timer.isChecked()){
                    OFF_TIMER_ENABLED = true;
                }
                else
                    OFF_TIMER_ENABLED = false;

                break;

            case R.id.q_play_speed:
                if(speed.isChecked()){
                    PLAY_SPEED_ENABLED = true;
                }
                else
                    PLAY_SPEED_ENABLED = false;

                break;



        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the transition override after it replaces the default
        // exit animation with the slide down.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_no_change,R.anim.slide_down);
    }

    @Override
    protected void onResume() {
        // Binding pairs with unbindService in onPause, so the connection is made again on every
        // resume and onServiceConnected refreshes the service reference and callback.
        Intent intent1 = new Intent(this, MusicService.class);
        bindService(intent1, this, BIND_AUTO_CREATE);
        // These four start short threads whose only work is to set click listeners; the clicks
        // themselves run on the main thread like any view listener.
        fav_btn_clicked();
        playPauseClicked();
        nextClicked();
        previousClicked();
        if(bottomSheetPlaylist!=null)
            bottomSheetPlaylist.dismiss();
        // Restarts the progress poller that onStop removed.
        runnable.run();
        // Set when AddToPlaylist was opened; reloads the heart state once and clears the flag.
        if(toRefresh){
            loadData();
            toRefresh=false;
        }

        super.onResume();
    }

    /**
     * Volume popup anchored below the pressed button. The seek bar maps one step to one
     * music-stream volume step, the label shows the level as a rounded-up percentage, and the
     * cross icon toggles mute. Every interaction restarts a 4-second timer after which the popup
     * closes.
     */
    private void displayPopupWindow(View view) {
        PopupWindow popup = new PopupWindow(PlayerActivity.this);


        View layout = getLayoutInflater().inflate(R.layout.volume_popup, null);
        popup.setContentView(layout);
        popupRunnable = new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
            }
        };

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream( AudioManager.STREAM_MUSIC);

        ImageView btn_volume = layout.findViewById(R.id.volume_cross);

        TextView volume_no = layout.findViewById(R.id.volume_number);

        seekBar = layout.findViewById(R.id.volume_seekbar);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        // Progress is set before the listener is attached, so opening the popup never writes the
        // volume.
        seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (vol == 0) {
            mute=true;
            btn_volume.setImageResource(R.drawable.ic_volume_off);
        }

        // Percent is rounded up: with max 15 and volume 4, 4/15*100 = 26.67 shows 27.
        volume_no.setText(String.valueOf((int) Math.ceil(((double) vol / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * 100)));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any change, user or programmatic, pushes back the auto-close timer.
                dismissPopup();
                if (progress == 0) {
                    btn_volume.setImageResource(R.drawable.ic_volume_off);
                    mute = true;
                } else {
                    mute = false;
                    btn_volume.setImageResource(R.drawable.ic_volume_up);
                }
                // The listener ignores fromUser, so the setProgress call from the mute button also
                // lands here, writes the same volume again and refreshes the percent.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                // The percent is read back from the stream rather than taken from progress, so it
                // shows the level the system applied.
                int res = (int) Math.ceil(((double) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * 100);
                volume_no.setText(String.valueOf(res));

            }
        });

        btn_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
                int newVolume;

                // Unmuting restores a fixed 4 steps, since the level before muting is not kept.
                if (mute) {

                    btn_volume.setImageResource(R.drawable.ic_volume_up);
                    mute = false;
                    newVolume = 4;
                } else {
                    newVolume = 0;
                    btn_volume.setImageResource(R.drawable.ic_volume_off);
                    mute = true;
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);

                seekBar.setProgress(newVolume);

            }
        });

        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);


        // Clear the default translucent background
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        popup.showAsDropDown(view);
        // Starts the first 4-second countdown right after the popup shows.
        dismissPopup();






    }

    /**
     * Cancels the pending close for the current popup and schedules it again 4000 ms later;
     * popupRunnable is created by displayPopupWindow, so that has to run first.
     */
    private void dismissPopup(){
        handlerDismissPopup.removeCallbacks(popupRunnable);
        handlerDismissPopup.postDelayed(popupRunnable, 4000);
    }




    /**
     * Stores the skip length and all six shortcut flags in TASKS under the keys initViews reads
     * back; apply writes in the background.
     */
    private void savePreferences(int duration){

        FAST_DURATION=duration;

        SharedPreferences.Editor eD = getSharedPreferences("TASKS",MODE_PRIVATE).edit();
        eD.putInt("Time",FAST_DURATION);
        eD.putBoolean("FAST_SKIP",FAST_FORWARD_ENABLED);
        eD.putBoolean("ATP",ATP_SHORT_ENABLED);
        eD.putBoolean("SI",SONG_INFO_ENABLED);
        eD.putBoolean("SHARE",SHARE_ENABLED);
        eD.putBoolean("SPEED",PLAY_SPEED_ENABLED);
        eD.putBoolean("OFF",OFF_TIMER_ENABLED);
        eD.apply();
    }

    /**
     * Ad rotation. The ad is hidden and the album card shown for 10 seconds, then the ad replaces
     * the card, and 15 seconds later the cycle runs again. INVISIBLE keeps the ad's layout space,
     * so the screen does not jump. Without a loaded ad, nothing happens. A new call replaces the
     * pending cycle, and onDestroy ends it.
     */
    private void callAds(){
        if(isAdLoaded){
            mAdView.setVisibility(View.INVISIBLE);
            card.setVisibility(View.VISIBLE);

            // For the alternative ad its container is hidden at the start of each cycle so only
            // the card shows during the 10-second phase.
            if(!isAdmob){
                fAdContainer.setVisibility(View.GONE);
            }
            // changeTrack calls this on every song switch, so each new song starts again with the
            // card phase.
            adHandler.removeCallbacksAndMessages(null);

            adHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isAdmob){
                        mAdView.setVisibility(View.VISIBLE);
                    }
                    else {
                        fAdContainer.setVisibility(View.VISIBLE);
                    }

                    card.setVisibility(View.INVISIBLE);
                    adHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callAds();
                        }
                    },15000);
                }
            },10000);

        }
    }

    /**
     * Fallback after the Google banner fails: creates a 250-dp-tall rectangle ad view, adds it to
     * facebook_container and loads it. A load sets isAdmob false so callAds toggles this container
     * instead of mAdView; an error leaves isAdLoaded false, so callAds does nothing.
     */
    private void callFacebookAds(){

        fAdView = new AdView(this,"YOUR_PLACEMENT_ID", AdSize.RECTANGLE_HEIGHT_250);

        // Find the Ad Container
        fAdContainer = findViewById(R.id.facebook_container);

        // Add the ad view to your activity layout
        fAdContainer.addView(fAdView);

        // Request an ad
        fAdView.loadAd(
                fAdView.buildLoadAdConfig()
                        .withAdListener(new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                isAdLoaded = false;
                                Log.e("Facebook error",adError.getErrorMessage());
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                isAdLoaded = true;
                                isAdmob = false;
                                callAds();

                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        })
                        .build());

    }

    /**
     * Marks the current song's MediaStore row as ringtone, notification and alarm sound and not
     * music, then makes it the default ringtone. The row is found by matching the DATA column to
     * the song's file path; with no match nothing is updated and no toast appears. Failures of
     * setActualDefaultRingtoneUri, such as lacking permission to write system settings, are caught
     * here; others reach the menu handler.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setRingtone() throws Exception {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String path = listSongsPlayer.get(position).getPath();
        File k = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        // Title is the file name after the last slash: a path ending in /Music/song.mp3 gives
        // song.mp3.
        values.put(MediaStore.MediaColumns.TITLE,  path.substring(path.lastIndexOf("/") + 1));
        values.put(MediaStore.Audio.AudioColumns.DURATION,listSongsPlayer.get(position).getDuration());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, k.length());

        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Cursor cursor = getContentResolver().query(uri, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);   //selecting from database all songs having same path

        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
            String _id = cursor.getString(0);

            getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{path});    //inserting new values to change

            // The row's content URI is the collection URI plus the id read from the cursor's first
            // column.
            Uri newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
            try{
                RingtoneManager.setActualDefaultRingtoneUri(PlayerActivity.this, RingtoneManager.TYPE_RINGTONE, newUri);
                Toast.makeText(PlayerActivity.this, "Ringtone set successfully.", Toast.LENGTH_SHORT).show();
            }
            catch (Throwable e){
                Toast.makeText(PlayerActivity.this, "Error setting ringtone", Toast.LENGTH_SHORT).show();
            }

        }
        // Closed whether or not a row matched.
        if (cursor != null)
            cursor.close();

    }

    /**
     * playbackSpeed is the shared current speed, and 1 shows no label. The highlight moves from the
     * last selected chip to the new one. Exact float comparison works because both values come
     * from the same literals in speeds. When paused, playback is resumed through
     * playPauseBtnClicked first, so the button icon, card scale and notification follow the
     * change.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setSpeed(float speed,TextView speedChip) {
        MainActivity.playbackSpeed = speed;
        String text = "Speed "+String.valueOf(speed)+"x";

        if(speed==1)
            text = "";

        txtUnfocus.setTextColor(getResources().getColor(R.color.white));
        speedChip.setTextColor(getResources().getColor(R.color.colorAccent));
        for(int i=0;i<speeds.length;i++){
            if (speeds[i]==speed)
                txtUnfocus = speedTxtView[i];
        }
        // Without a bound service or media player only the chips and playbackSpeed change; the
        // label and the player stay as they were.
        if(musicService!=null && musicService.mediaPlayer!=null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                if(!musicService.mediaPlayer.isPlaying())
                    playPauseBtnClicked();

                try {
                    speedStatus.setVisibility(View.VISIBLE);
                    speedStatus.setText(text);
                    // Copies the current PlaybackParams and changes only the speed, keeping pitch
                    // and the other settings.
                    musicService.mediaPlayer.setPlaybackParams(musicService.mediaPlayer.getPlaybackParams().setSpeed(speed));

                }
                catch (Exception e){

                    Toast.makeText(musicService, "Error changing speed", Toast.LENGTH_SHORT).show();
                }


            }
            else {
                Toast.makeText(musicService, "Not Supported", Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * Installs the next-button listener. A tap does nothing unless errorNotGen is true, with
     * toPauseMusic set it only shows a toast, and an empty queue is ignored.
     */
    public void nextClicked() {
        nextThread = new Thread() {
            @Override
            public void run() {
                super.run();
                btn_next.setOnClickListener(view -> {
                    if(MainActivity.errorNotGen){
                        if(MainActivity.toPauseMusic){
                            Toast.makeText(musicService, "Restart player to change music", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            if(listSongsPlayer.size()!=0){
                                nextBtnClicked();
                            }
                        }

                    }

                });
            }
        };
        nextThread.start();

    }

    /**
     * Same guards as nextClicked, for the previous button.
     */
    private void previousClicked() {
        previousThread = new Thread() {
            @Override
            public void run() {
                super.run();
                btn_previous.setOnClickListener(view -> {

                    if(MainActivity.errorNotGen){
                        if(MainActivity.toPauseMusic){
                            Toast.makeText(musicService, "Restart player to change music", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            if(listSongsPlayer.size()!=0){
                                prevBtnClicked();
                            }
                        }
                    }

                });
            }
        };
        previousThread.start();

    }

    @Override
    protected void onPause() {


        super.onPause();
        // Pairs with the bind in onResume; the service reference itself is not cleared here.
        unbindService(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the 500 ms poller while the screen isn't visible.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ad rotation steps so they don't run after the activity is gone.
        adHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts the sleep timer from settings kept in MainActivity. With toUseSelector,
     * NUM_SONGS_CLOSE counts songs and the toast uses the singular for 1; otherwise the same value
     * is read as minutes. When toSetTimer is off only a toast appears.
     */
    private void setClosePlayer() {
        if(MainActivity.toSetTimer){

            if(MainActivity.toUseSelector){
                if(MainActivity.NUM_SONGS_CLOSE==1){
                    Toast.makeText(musicService, "Player will stop after playing "
                            +MainActivity.NUM_SONGS_CLOSE+" song", Toast.LENGTH_SHORT).show();

                }
                else{
                    Toast.makeText(musicService, "Player will stop after playing "
                            +MainActivity.NUM_SONGS_CLOSE+" songs", Toast.LENGTH_SHORT).show();

                }

                MusicService.getInstance().timerFun(true);
            }
            else{

                MusicService.getInstance().timerFun(false);
                Toast.makeText(musicService, "Player will stop after "
                        +MainActivity.NUM_SONGS_CLOSE+" minutes", Toast.LENGTH_SHORT).show();
            }

        }
        else{

            Toast.makeText(this, "Set timer is Disabled", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Installs the play/pause listener; toPauseMusic blocks playback with a toast, otherwise
     * playPauseBtnClicked toggles.
     */
    public void playPauseClicked(){
        playThread = new Thread() {
            @Override
            public void run() {
                super.run();
                btn_pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(MainActivity.toPauseMusic){
                            Toast.makeText(musicService, "Restart player to Play music", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            playPauseBtnClicked();
                        }
                    }
                });
            }
        };

        playThread.start();
    }


    /**
     * Installs the heart listener; taps are ignored while no queue is loaded.
     */
    private void fav_btn_clicked(){
        favbtnThread = new Thread() {
            @Override
            public void run() {
                super.run();
                favourite_Btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listSongsPlayer!=null){
                            favBtnMain();
                        }

                    }
                });
            }
        };

        favbtnThread.start();
    }

    /**
     * Toggles the current song in MainActivity.favourites and persists the list. The icon bounces
     * to 1.2x over 100 ms, 0.9x over 160 ms, then back to 1 over 100 ms. A null list is created
     * holding just this song; otherwise a match by id is removed and a new song goes to index 0.
     * favBtn follows the new state, and the notification is refreshed with it and a play or pause
     * icon chosen from isMusicPlaying.
     */
    @Override
    public void favBtnMain() {
        favourite_Btn.animate().setDuration(100).scaleX(1.2f).scaleY(1.2f).withEndAction(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @SuppressLint("NewApi")
            @Override
            public void run() {
                favourite_Btn.animate().setDuration(160).scaleY(0.9f).scaleX(0.9f).withEndAction(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @SuppressLint("NewApi")
                    @Override
                    public void run() {
                        favourite_Btn.animate().setDuration(100).scaleY(1f).scaleX(1f).start();
                    }
                });
            }
        });
        // SONG_ID identifies the current song for the matching below and for loadData and
        // addToRecentlyPlayed.
        MainActivity.SONG_ID = listSongsPlayer.get(position).getId();
        if(MainActivity.favourites==null){
            favBtn = R.drawable.ic_favourite_on;
            favourite_Btn.setImageResource(R.drawable.ic_favourite_on);
            // Toasts are suppressed while toPauseMusic is set.
            if(!MainActivity.toPauseMusic){
                Toast.makeText(PlayerActivity.this, "Selected as Favourite ", Toast.LENGTH_SHORT).show();
            }
            MainActivity.favourites = new ArrayList<>();
            MainActivity.favourites.add(listSongsPlayer.get(position));
        }
        else{

            int TAG_INDEX=-1;
            FAV_TAG = 0;
            // The loop only records the index; removal waits until after it because removing from
            // a list inside its own for-each throws ConcurrentModificationException. With
            // duplicates the last match is the one removed.
            for(MusicFiles list:MainActivity.favourites){
                if (list.getId()==MainActivity.SONG_ID){
                    TAG_INDEX = MainActivity.favourites.indexOf(list);
                    FAV_TAG=1;
                    favBtn = R.drawable.ic_favourite;
                    favourite_Btn.setImageResource(R.drawable.ic_favourite);
                }

            }


            if (FAV_TAG==1){
                MainActivity.favourites.remove(TAG_INDEX);
                if(!MainActivity.toPauseMusic){
                    Toast.makeText(PlayerActivity.this, "Removed from Favourites", Toast.LENGTH_SHORT).show();
                }
            }

            else{
                favBtn = R.drawable.ic_favourite_on;
                favourite_Btn.setImageResource(R.drawable.ic_favourite_on);
                if(!MainActivity.toPauseMusic){
                    Toast.makeText(PlayerActivity.this, "Selected as Favourite ", Toast.LENGTH_SHORT).show();
                }
                MainActivity.favourites.add(0,listSongsPlayer.get(position));
            }
        }
        // Saved as JSON under FAV_SONGS in TASKS after every toggle.
        saveData();
        try{
            int res;
            if(MainActivity.isMusicPlaying)
                res = R.drawable.icon_pause;
            else
                res = R.drawable.icon_play;

            musicService.showNotification(favBtn,res,position);
        }catch (Exception ignored){

        }

    }

    /**
     * Cycles checkStatus from 0 (repeat all) to 1 (repeat one) to 2 (shuffle) and back, with a
     * press animation and toast. Entering shuffle seeds the history with the current position and
     * leaving it drops the history. The up-next preview is recomputed for the new mode, which in
     * shuffle draws a new positionRandom, and the mode is saved as checkStatus in MyPrefsFile.
     */
    private void repeatBtnClicked(){
        repeatBtn.animate().setDuration(100).scaleX(0.9f).scaleY(0.9f).withEndAction(new Runnable() {
            @Override
            public void run() {
                repeatBtn.animate().setDuration(100).scaleY(1f).scaleX(1f).start();
            }
        });
        if(MainActivity.checkStatus==0){
            MainActivity.checkStatus = 1;
            repeatBtn.setImageResource(R.drawable.ic_repeat_one);
            Toast.makeText(PlayerActivity.this, "Repeat One", Toast.LENGTH_SHORT).show();

            if(playedPositions!=null){
                playedPositions.clear();
                playedPositions=null;
            }
        }

        else if(MainActivity.checkStatus==1){
            MainActivity.checkStatus=2;
            addPlayedPosition(position);
            repeatBtn.setImageResource(R.drawable.ic_shuffle);
            Toast.makeText(PlayerActivity.this, "Shuffle", Toast.LENGTH_SHORT).show();
        }

        else{
            MainActivity.checkStatus=0;
            repeatBtn.setImageResource(R.drawable.ic_repeat_all);
            Toast.makeText(PlayerActivity.this, "Repeat All", Toast.LENGTH_SHORT).show();
            if(playedPositions!=null){
                playedPositions.clear();
                playedPositions=null;
            }
        }


        try{
            setNextMusic(position);
        }catch (Exception ignored){

        }

        SharedPreferences.Editor eD = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
        eD.putInt("checkStatus",MainActivity.checkStatus);
        eD.apply();
    }

    /**
     * Shows the icon for the current mode without changing it; in shuffle it also records the
     * current position as the start of the history, as entering shuffle does.
     */
    private void checkRepeatStatus(){
        if(MainActivity.checkStatus==0){
            repeatBtn.setImageResource(R.drawable.ic_repeat_all);
        }

        else if(MainActivity.checkStatus==1){
            repeatBtn.setImageResource(R.drawable.ic_repeat_one);
        }

        else{
            repeatBtn.setImageResource(R.drawable.ic_shuffle);
            addPlayedPosition(position);
        }
    }


    /**
     * Loads the song to show from the launching intent. A pos other than -1 (default 0) starts a
     * new queue from the key extra at 1x speed. -1 reopens the current session: the speed chip and
     * label follow playbackSpeed, and when PATH_TO_FRAG is set the queue and index come from
     * TempMusic and POSITION_PATH_TO_FRAG with toPlay true. Then labels, heart, artwork and
     * preview are filled and playback is set up through the bound service or by starting
     * MusicService.
     */
    private void getIntentMethod() {
        boolean toPlay = false;
        favBtn = R.drawable.ic_favourite;
        Intent intent = getIntent();
         position = intent.getIntExtra("pos", 0);
        if(position!=-1){
            MainActivity.playbackSpeed=1;
            txtUnfocus = speedTxtView[3];
            txtUnfocus.setTextColor(getResources().getColor(R.color.colorAccent));
            // getExtras() is null when the intent has no extras; the resulting
            // NullPointerException reaches the catch in onCreate.
            listSongsPlayer = intent.getExtras().getParcelableArrayList("key");
            btn_pause.setImageResource(R.drawable.icon_play);
            toPlay = false;
            // Highlight flags in the new queue follow SONG_ID, the song selected before; SONG_ID
            // -1 leaves them as delivered.
            if(MainActivity.SONG_ID!=-1){
                for(MusicFiles mF:listSongsPlayer){
                    if(mF.getId()==MainActivity.SONG_ID){
                        mF.setHighlight(true);
                    }
                    else
                        mF.setHighlight(false);
                }
            }

        }
        else {
            // Reopening clears toPauseMusic, so the play controls work again.
            MainActivity.toPauseMusic = false;
            if(MainActivity.playbackSpeed!=1){
                for(int i=0;i<speeds.length;i++){
                    if (speeds[i]==MainActivity.playbackSpeed)
                        txtUnfocus = speedTxtView[i];
                }
                speedStatus.setVisibility(View.VISIBLE);
                speedStatus.setText("Speed "+String.valueOf(MainActivity.playbackSpeed)+"x");
            }
            else {
                speedStatus.setVisibility(View.GONE);
                txtUnfocus = speedTxtView[3];
            }
            txtUnfocus.setTextColor(getResources().getColor(R.color.colorAccent));
            if(MainActivity.PATH_TO_FRAG!= null) {
                position = MainActivity.POSITION_PATH_TO_FRAG;
                listSongsPlayer = MainActivity.TempMusic;
                if(musicService!=null && MainActivity.isMusicPlaying)
                    btn_pause.setImageResource(R.drawable.icon_pause);
                else
                    btn_pause.setImageResource(R.drawable.icon_play);
                toPlay = true;
            }

        }
        // With songs waiting in playNextArray the preview shows the queue message instead of a
        // song.
        try {
            if (MainActivity.playNextArray.size()==0)
                setNextMusic(position);
            else
                setNextMusic(-1);
        }catch (Exception ignored){

        }

        MusicFiles musicFiles;
        // An index past the end falls back to the first song for display; position itself is not
        // changed.
        try{
            musicFiles = listSongsPlayer.get(position);
        }catch (Exception e){
            musicFiles = listSongsPlayer.get(0);
        }
        sname = musicFiles.getTitle();
        songlabel.setText(sname);
        artist_name.setText(musicFiles.getArtist());


        songlabel.setSelected(true);

        // Duration is stored as a millisecond string: 215000 becomes 215 seconds for
        // formattedTime, and a non-numeric value throws NumberFormatException.
        int durationPlayer = Integer.parseInt(musicFiles.getDuration())/ 1000;
        seek_final.setText(Methods.formattedTime(durationPlayer));



        MainActivity.SONG_ID = musicFiles.getId();
        loadData();

        if(listSongsPlayer!=null){
            uri = Uri.parse(musicFiles.getPath());
            metaData(uri);
        }

        // A bound service rebuilds its player at position and starts at once; otherwise the queue,
        // index and toPlay go to MusicService through startService under keyService,
        // ServicePosition and toPlay.
        if(musicService!=null){
            musicService.stop();
            musicService.release();
            try{
                musicService.createMediaPlayer(position,false);
                musicService.start();
                songseekbar.setMax(musicService.getDuration()/1000);

                musicService.onCompleted();
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this, "Song can't be played", Toast.LENGTH_SHORT).show();
            }


        }

        else{
            try{
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("keyService",listSongsPlayer);
                Intent serviceIntent = new Intent(this,MusicService.class);
                bundle.putInt("ServicePosition",position);
                bundle.putBoolean("toPlay",toPlay);
                serviceIntent.putExtras(bundle);
                startService(serviceIntent);

            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this, "Song can't be played", Toast.LENGTH_SHORT).show();
            }


        }
        checkRepeatStatus();


        // Both branches add the song; the first also creates the list.
        if(MainActivity.recentlyPlayed==null){
            MainActivity.recentlyPlayed = new ArrayList<>();
            addToRecentlyPlayed(position);
        }
        else {
            addToRecentlyPlayed(position);
        }



    }
    /**
     * Moves the current song to the front of MainActivity.recentlyPlayed on a background thread.
     * The old entry is found by SONG_ID while the inserted song is taken from position, so callers
     * set SONG_ID first. The song's playlist field is cleared before insertion, and an invalid
     * position resets POSITION_PATH_TO_FRAG to 0.
     */
    private void addToRecentlyPlayed(int position) {
        new Thread(()->{
            FAV_TAG = -1;
            if(MainActivity.recentlyPlayed != null){
                for(MusicFiles list: MainActivity.recentlyPlayed){
                    if (list.getId()==MainActivity.SONG_ID){
                        FAV_TAG = MainActivity.recentlyPlayed.indexOf(list);
                        break;
                    }

                }


                if (FAV_TAG!=-1)
                    MainActivity.recentlyPlayed.remove(FAV_TAG);
                try{

                    listSongsPlayer.get(position).setPlaylist(null);
                    MainActivity.recentlyPlayed.add(0,listSongsPlayer.get(position));
                }catch (Exception e){
                    MainActivity.POSITION_PATH_TO_FRAG = 0;
                    e.printStackTrace();
                }

                // One song is added per call, so removing index 40 once keeps the size at 40: a
                // list of 40 grows to 41 and drops its oldest entry.
                if( MainActivity.recentlyPlayed.size()> 40)
                    MainActivity.recentlyPlayed.remove(40);


            }
        }).start();


    }


    /**
     * Toggles playback when errorNotGen allows it and a service is bound. Pausing shrinks the card
     * to ZOOM_VALUE and playing restores 1, both over 170 ms, and the button and notification show
     * the action now available: play after pausing, pause after starting.
     */
    @Override
    public void playPauseBtnClicked() {
        if(MainActivity.errorNotGen){
            if(musicService!=null){
                // Refreshes the seek range from the player duration in ms, e.g. 215000 gives 215.
                songseekbar.setMax(musicService.getDuration()/1000);
                musicService.onCompleted();
                if(musicService.isPlaying()){
                    btn_pause.setImageResource(R.drawable.icon_play);
                    musicService.pause(true);
                    card.animate().setDuration(170).scaleX(ZOOM_VALUE).scaleY(ZOOM_VALUE);
                    try{
                        musicService.showNotification(favBtn,R.drawable.icon_play,position);
                    }catch (Exception ignored){

                    }
                }

                else{
                    btn_pause.setImageResource(R.drawable.icon_pause);
                    musicService.start();
                    card.animate().setDuration(170).scaleX(1f).scaleY(1f);
                    try{
                        musicService.showNotification(favBtn,R.drawable.icon_pause,position);
                    }catch (Exception ignored){

                    }
                }
            }
        }
    }

    /**
     * Pause-only counterpart, driven by MainActivity.isMusicPlaying instead of the player; it
     * never starts playback, so a second call while paused does nothing.
     */
    @Override
    public void pauseBtnClicked() {
        if(musicService!=null){
            if(MainActivity.isMusicPlaying){
                btn_pause.setImageResource(R.drawable.icon_play);
                musicService.pause(false);
                try{
                    musicService.showNotification(favBtn,R.drawable.icon_play,position);
                    card.animate().setDuration(170).scaleX(ZOOM_VALUE).scaleY(ZOOM_VALUE);
                }catch (Exception ignored){

                }
            }
        }
    }

    /**
     * Resets the speed chips and label to 1x. It is called on every track change in changeTrack.
     */
    private void colourSpeedTag(){
        MainActivity.playbackSpeed=1;
        speedStatus.setVisibility(View.GONE);
        txtUnfocus.setTextColor(getResources().getColor(R.color.white));
        txtUnfocus = speedTxtView[3];
        txtUnfocus.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Manual skip. In repeat all and repeat one the index advances and wraps: with 5 songs, 4 goes
     * to 0, and an empty queue leaves it unchanged. In shuffle it plays positionRandom, the song
     * the preview shows, and pushes it onto the history.
     */
    @Override
    public void nextBtnClicked(){

        if(MainActivity.checkStatus==0 || MainActivity.checkStatus==1){
            if(listSongsPlayer.size()!=0){
                position=((position+1)%listSongsPlayer.size());
            }

        }
        else {
            position = positionRandom;
            addPlayedPosition(position);
        }

        changeTrack(position);


    }

    /**
     * Inserting at the front keeps the latest position at index 0; prevBtnClicked reads index 1 as
     * the song before it.
     */
    private void addPlayedPosition(int position){
        if(playedPositions == null)
            playedPositions = new ArrayList<>();
        playedPositions.add(0,position);
    }

    /**
     * Chooses what plays after a song ends. Repeat all plays the head of playNextArray if any,
     * else the next index with wrap. Repeat one leaves position alone, so changeTrack replays the
     * same song and the queue waits. Shuffle also prefers the queue, else positionRandom. Then any
     * open playlist sheet is closed.
     */
    @Override
    public void nextBtnClickedAuto() {
        if(MainActivity.checkStatus==0){
            if(MainActivity.playNextArray.size()!=0){
                upNextSong();
            }
            else {
                try{
                    // An empty list makes % divide by zero; the ArithmeticException is caught and
                    // position stays.
                    position=((position+1)%listSongsPlayer.size());
                }catch (ArithmeticException ignored){

                }
            }

        }

        else if(MainActivity.checkStatus !=1){
            if(MainActivity.playNextArray.size()!=0)
                upNextSong();

            else{
                position = positionRandom;
                addPlayedPosition(position);
            }

        }

        changeTrack(position);
        try{
            if(bottomSheetPlaylist!=null)
                bottomSheetPlaylist.dismiss();
        }catch (Exception ignored){

        }

    }

    /**
     * Shared path for switching songs: tears down the player, resets speed to 1x, restarts the ad
     * rotation, updates labels, heart, artwork, preview and notification, builds and starts the
     * new player, and records the song as recently played. It does nothing without a bound
     * service.
     */
    private void changeTrack(int position){
        if(musicService!=null){
            musicService.stop();
            musicService.release();
            colourSpeedTag();
            callAds();
            MusicFiles musicFiles;
            // An out-of-range index falls back to song 0; the assignment changes only this
            // parameter, so the field keeps the old index.
            try{
                musicFiles = listSongsPlayer.get(position);
            }catch (Exception e){
                musicFiles = listSongsPlayer.get(0);
                position = 0;
            }
            sname = musicFiles.getTitle();
            MainActivity.SONG_ID = musicFiles.getId();
            // SONG_ID has to be set before loadData, which compares favourites against it.
            loadData();
            try {
                setNextMusic(position);
                musicService.showNotification(favBtn,R.drawable.icon_pause,position);
            }catch (Exception e){
                e.printStackTrace();
            }
            int durationPlayer = Integer.parseInt(musicFiles.getDuration())/ 1000;
            seek_final.setText(Methods.formattedTime(durationPlayer));
            uri = Uri.parse(musicFiles.getPath());
            try{
                // Errors from building the player are ignored here.
                musicService.createMediaPlayer(position,false);
            }catch (Exception ignored){

            }

            artist_name.setText(musicFiles.getArtist());
            songlabel.setText(sname);
            btn_pause.setImageResource(R.drawable.icon_pause);
            metaData(uri);
            songseekbar.setMax(musicService.getDuration()/1000);
            musicService.start();
            musicService.onCompleted();

            addToRecentlyPlayed(position);

        }
    }

    /**
     * Takes the head of playNextArray. If a queued song's title contains its title, position jumps
     * there; with several matches the last wins since the loop doesn't break. Otherwise the song
     * is inserted right after the current one and position moves to it: from 3 it goes in at 4.
     * TempMusic then points at the changed list and MusicService.updateArray is called. The head
     * is removed either way.
     */
    private void upNextSong(){
        boolean toChange = false;
        String temp = MainActivity.playNextArray.get(0).getTitle();
        for(int i=0;i<listSongsPlayer.size();i++){
            if(listSongsPlayer.get(i).getTitle().contains((temp)) ){
                position = i;
                toChange = true;
            }

        }
        if(!toChange){
            position++;
            listSongsPlayer.add(position,MainActivity.playNextArray.get(0)); //adding element
            MainActivity.TempMusic = listSongsPlayer;
            MusicService.updateArray();

        }

        MainActivity.playNextArray.remove(0);
    }



    /**
     * In modes 0 and 1, stepping back from position 0 wraps to size-1. In shuffle, playedPositions
     * holds visited positions with the newest at index 0. Index 1 is the song before the current
     * one, and dropping index 0 makes it the new head. With fewer than two entries there is no
     * history, so a random position is picked.
     */
    @Override
    public void prevBtnClicked() {

        if(MainActivity.checkStatus==0 || MainActivity.checkStatus==1){
            // From index 0 with 5 songs, position becomes 5 and then 4, the last song.
            if (position-1<0)
                position = listSongsPlayer.size();

            position = position - 1;
        }
        else{
            // History [7, 2, 9]: index 1 gives 2, and removing 7 leaves [2, 9] with 2 as the
            // current song.
            if(playedPositions==null || playedPositions.size()==0){
                position = getRandom(listSongsPlayer.size()-1);
            }
            else if(playedPositions.size()>=2){
                position = playedPositions.get(1);
                playedPositions.remove(0);
            } else{
                position = getRandom(listSongsPlayer.size()-1);
            }
        }

        changeTrack(position);
    }

    /**
     * Looks up all views and loads shortcut settings from TASKS with defaults: a 10-second skip,
     * with skip buttons, add-to-playlist, song info and off timer shown, and share and speed
     * hidden. The keys match savePreferences; visibility is applied at the end.
     */
    private void initViews(){
        card = findViewById(R.id.card);
        btn_next = findViewById(R.id.next);
        btn_pause = findViewById(R.id.pause);
        btn_previous= findViewById(R.id.previous);
        song_icon = findViewById(R.id.song_icon);
        songseekbar = findViewById(R.id.seekbar);
        songlabel = findViewById(R.id.songlabel);
        seek_start = findViewById(R.id.seek_start);
        seek_final = findViewById(R.id.seek_end);
        artist_name = findViewById(R.id.song_Artist);
        back_btn = findViewById(R.id.back_btn_player);
        favourite_Btn = findViewById(R.id.favourite);
        repeatBtn = findViewById(R.id.repeat_one);
        playlist_addBtn = findViewById(R.id.playlist_add);
        more_details = findViewById(R.id.more_details);
        nextSongThumb = findViewById(R.id.next_song_thumb);
        nextTitle = findViewById(R.id.next_song_title);
        nextArtist = findViewById(R.id.next_artist_name);
        speedStatus = findViewById(R.id.speed_status);
        addToPlaylist = findViewById(R.id.p_playlist);
        btn_forward = findViewById(R.id.forward);
        btn_rewind = findViewById(R.id.rewind);
        btn_volume = findViewById(R.id.p_volume);
        btn_song_info = findViewById(R.id.p_song_info);
        btn_off_timer = findViewById(R.id.p_off_timer);
        btn_speed = findViewById(R.id.p_speed_short);
        btn_share = findViewById(R.id.p_share_shortcut);
        linearPlayer = findViewById(R.id.linerPlayer);


        SharedPreferences sP = getSharedPreferences("TASKS",MODE_PRIVATE);
        FAST_DURATION = sP.getInt("Time",10);
        FAST_FORWARD_ENABLED = sP.getBoolean("FAST_SKIP",true);
        ATP_SHORT_ENABLED = sP.getBoolean("ATP",true);
        SONG_INFO_ENABLED = sP.getBoolean("SI",true);
        SHARE_ENABLED = sP.getBoolean("SHARE",false);
        PLAY_SPEED_ENABLED = sP.getBoolean("SPEED",false);
        OFF_TIMER_ENABLED = sP.getBoolean("OFF",true);

        updateShortcutKeys();

    }


    /**
     * Maps each flag to its button: true shows it, false removes it from the layout with GONE. One
     * flag covers both forward and rewind.
     */
    private void updateShortcutKeys(){
        if(FAST_FORWARD_ENABLED){
            btn_rewind.setVisibility(View.VISIBLE);
            btn_forward.setVisibility(View.VISIBLE);
        }
        else {
            btn_rewind.setVisibility(View.GONE);
            btn_forward.setVisibility(View.GONE);
        }
        if(ATP_SHORT_ENABLED){
            addToPlaylist.setVisibility(View.VISIBLE);
        }
        else {
            addToPlaylist.setVisibility(View.GONE);
        }
        if(SONG_INFO_ENABLED){
            btn_song_info.setVisibility(View.VISIBLE);
        }
        else {
            btn_song_info.setVisibility(View.GONE);
        }
        if(SHARE_ENABLED){
            btn_share.setVisibility(View.VISIBLE);
        }
        else {
            btn_share.setVisibility(View.GONE);
        }
        if(PLAY_SPEED_ENABLED){
            btn_speed.setVisibility(View.VISIBLE);
        }
        else {
            btn_speed.setVisibility(View.GONE);
        }
        if(OFF_TIMER_ENABLED){
            btn_off_timer.setVisibility(View.VISIBLE);
        }
        else {
            btn_off_timer.setVisibility(View.GONE);
        }



    }



    /**
     * Serialises the whole favourites list with Gson and writes it under FAV_SONGS; a null list is
     * written as the JSON text null.
     */
    private void saveData(){
        SharedPreferences.Editor eD = getSharedPreferences("TASKS",MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String json = gson.toJson(MainActivity.favourites);
        eD.putString("FAV_SONGS",json);
        eD.apply();

    }
    /**
     * Sets the heart and favBtn from whether SONG_ID is in favourites. With a null or empty list
     * it returns early and leaves both as they were.
     */
    public void loadData(){
        if(MainActivity.favourites==null || MainActivity.favourites.size()==0)
            return;
        FAV_TAG = 0;

        for(MusicFiles list:MainActivity.favourites){
            if (list.getId()==MainActivity.SONG_ID){
                FAV_TAG=1;
                favBtn = R.drawable.ic_favourite_on;
                favourite_Btn.setImageResource(R.drawable.ic_favourite_on);
                break;
            }

        }
        if(FAV_TAG==0){
            favBtn = R.drawable.ic_favourite;
            favourite_Btn.setImageResource(R.drawable.ic_favourite);
        }

    }


    /**
     * Reads embedded artwork on a new thread. A picture fades in through ImageAnimation on the
     * main thread, and Palette's dominant swatch colours the back and menu icons and a
     * top-to-black gradient; without a swatch those stay unchanged. No picture, or any error,
     * shows the default art through setRawImage.
     */
    public void metaData(Uri uri){
        Thread metaDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(uri.toString());
                    byte[] art = retriever.getEmbeddedPicture();
                    Bitmap bitmap1;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A file without embedded art gives null here and art.length throws, which
                    // sends it to the catch and setRawImage.
                    bitmap1 = BitmapFactory.decodeByteArray(art, 0, art.length, options);
                    if (bitmap1 != null) {
                        runOnUiThread(() -> ImageAnimation(PlayerActivity.this,song_icon,bitmap1));
                        // generate with a listener works asynchronously and delivers the palette
                        // on the main thread, where the views can be changed.
                        Palette.from(bitmap1).generate(palette -> {
                            Palette.Swatch swatch = palette.getDominantSwatch();
                            if(swatch!=null){
                                back_btn.setColorFilter(swatch.getBodyTextColor());
                                more_details.setColorFilter(swatch.getBodyTextColor());
                                ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
                                // Vertical gradient from the swatch colour at y 0 to black at
                                // BLUR_CLR_HEIGHT; CLAMP keeps the area below black.
                                shapeDrawable.getPaint().setShader(new LinearGradient(0,0,0,
                                        BLUR_CLR_HEIGHT,swatch.getRgb(),getResources().getColor(R.color.black),
                                        Shader.TileMode.CLAMP));
                                linearPlayer.setBackground(shapeDrawable);
                            }

                        });

                    }
                    else{
                        setRawImage();
                    }

                } catch (Exception e) {
                    setRawImage();
                } finally {
                    try{
                        // Released in finally so the retriever is freed on every path.
                        retriever.release();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
            }
        });
        metaDataThread.start();

    }

    /**
     * Default art and a colorArtist-to-black gradient, posted to the main thread because metaData
     * calls this from its worker thread.
     */
    private void setRawImage(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                song_icon.setImageResource(R.drawable.base);
                back_btn.setColorFilter(getResources().getColor(R.color.white));
                more_details.setColorFilter(getResources().getColor(R.color.white));
                ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
                shapeDrawable.getPaint().setShader(new LinearGradient(0,0,0,
                        PlayerActivity.BLUR_CLR_HEIGHT,
                        getResources().getColor(R.color.colorArtist),
                        getResources().getColor(R.color.black),
                        Shader.TileMode.CLAMP));
                linearPlayer.setBackground(shapeDrawable);
            }
        });
    }

    /**
     * Returns the activity set in onCreate; it is null before the first creation.
     */
    public static PlayerActivity getInstance() {
        return PlayerActivity.instance;
    }

    /**
     * Plays an index chosen elsewhere from MainActivity.TempMusic, which replaces the queue. The
     * player is stopped and released only if playing, then rebuilt; errors in lookup or creation
     * are ignored, leaving duration 0 and title and artist Unknown. When dismiss is true the
     * playlist sheet closes even if nothing played.
     */
    public void playAtPosition(int pos, boolean dismiss){

        if (musicService!=null && MainActivity.errorNotGen ){

            if(musicService.isPlaying()){
                musicService.stop();
                musicService.release();
            }

            listSongsPlayer = MainActivity.TempMusic;
            position = pos;

            int durationPlayer = 0;

            try {
                setNextMusic(position);
                musicService.showNotification(favBtn,R.drawable.icon_pause,position);
                durationPlayer = Integer.parseInt(listSongsPlayer.get(position).getDuration()) / 1000;
                uri = Uri.parse(listSongsPlayer.get(position).getPath());

                musicService.createMediaPlayer(position,false);
            } catch (Exception ignored) {

            }
            metaData(uri);
            seek_final.setText(Methods.formattedTime(durationPlayer));

            String sArtist;
            try{
                sname = listSongsPlayer.get(position).getTitle();
                sArtist = listSongsPlayer.get(position).getArtist();
                MainActivity.SONG_ID=listSongsPlayer.get(position).getId();
                loadData();
            }catch (Exception e){
                sArtist = "Unknown";
                sname = "Unknown";
            }

            songlabel.setText(sname);
            artist_name.setText(sArtist);

            btn_pause.setImageResource(R.drawable.icon_pause);

            songseekbar.setMax(musicService.getDuration()/1000);
            musicService.start();
            musicService.onCompleted();

            addToRecentlyPlayed(position);
        }

        if(dismiss){
            if(bottomSheetPlaylist!=null)
                bottomSheetPlaylist.dismiss();
        }
    }


    /**
     * Fades the view out, swaps in the bitmap with Glide when the fade-out ends, then fades it in;
     * metaData posts the call to the main thread.
     */
    public void ImageAnimation(final Context context, final ImageView imageView, final Bitmap bitmap) {
        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        final Animation fadeIn = AnimationUtils.loadAnimation(context,android.R.anim.fade_in);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Glide.with(context).load(bitmap).into(imageView);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                imageView.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageView.startAnimation(fadeOut);
    }



    /**
     * Returns a value from 0 to i inclusive, so getRandom(size-1) covers every index, e.g. 0 to 4
     * for 5 songs. An empty list passes -1, giving nextInt(0), which throws
     * IllegalArgumentException.
     */
    private int getRandom(int i){
        Random random = new Random();
        return random.nextInt(i+1);
    }



    /**
     * Stores the bound service, syncs the seek range and play icon, refreshes the notification
     * while playing, and registers this activity with setCallBack. A duration of -1 skips the
     * range update.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        MusicService.MyBinder binder = (MusicService.MyBinder) iBinder;
        musicService = binder.getService();
        if(musicService.getDuration()!=-1){
            songseekbar.setMax(musicService.getDuration()/1000);
        }
        if(musicService.isPlaying()){
            btn_pause.setImageResource(R.drawable.icon_pause);

            if(!miniFlag){
                try{
                    musicService.showNotification(favBtn,R.drawable.icon_pause,position);
                }catch (Exception e){
                    Toast.makeText(musicService, "Error Playing audio", Toast.LENGTH_SHORT).show();
                }

            }

        }
        musicService.onCompleted();
        musicService.setCallBack(PlayerActivity.this);

    }

    /**
     * Android calls this when the service's process ends unexpectedly, not after unbindService, so
     * onPause leaves the reference set.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        musicService = null;
    }

    /**
     * Fills the up-next preview. -1 shows a queue message. Repeat all shows pos+1 wrapped: 4 of 5
     * gives 0. Repeat one shows pos itself. Shuffle draws a random index, saves it in
     * positionRandom for nextBtnClicked and nextBtnClickedAuto, and shows that. An empty list
     * throws, which callers catch.
     */
    private void setNextMusic(int pos) throws Exception {

        if(pos==-1){
            nextTitle.setText("Playing songs from Queue");
            nextArtist.setText("Tap on Repeat or Shuffle");
            try{
                Glide.with(this).asBitmap().load(R.drawable.base)
                        .into(nextSongThumb);
            }catch (Exception ignored){

            }
        }
        else {
            int nextMusic=pos; //to store value of next pos
            boolean toSet = true;
            if(MainActivity.checkStatus==0){

                nextMusic = pos +1;
                nextMusic = nextMusic % listSongsPlayer.size(); //so no error for last song, like not existing next and then
                                                       //no thumbnail.
            }
            else if(MainActivity.checkStatus !=1){

                nextMusic = getRandom(listSongsPlayer.size()-1);
                positionRandom = nextMusic;
                toSet = false;
                getImage(Uri.parse(listSongsPlayer.get(nextMusic).getPath()));
                nextTitle.setText(listSongsPlayer.get(positionRandom).getTitle());
                nextArtist.setText(listSongsPlayer.get(positionRandom).getArtist());
            }

            if(toSet){
                getImage(Uri.parse(listSongsPlayer.get(nextMusic).getPath()));
                nextTitle.setText(listSongsPlayer.get(nextMusic).getTitle());
                nextArtist.setText(listSongsPlayer.get(nextMusic).getArtist());
            }
        }



    }

    /**
     * Loads embedded artwork into the preview thumbnail, or the base drawable when there is none
     * or reading fails; the retriever runs on the calling thread and Glide decodes the bytes.
     */
    private void getImage(Uri path){
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        try{
            mediaMetadataRetriever.setDataSource(path.toString());
            byte[] art = mediaMetadataRetriever.getEmbeddedPicture();

            if(art!=null){
                Glide.with(this)
                        .asBitmap()
                        .load(art)
                        .into(nextSongThumb);
            }

            else{
                Glide.with(this)
                        .load(R.drawable.base)
                        .into(nextSongThumb);

            }
        }catch (Exception e){
            e.printStackTrace();
            try{

                Glide.with(this)
                        .load(R.drawable.base)
                        .into(nextSongThumb);
            }catch (Exception ignored){

            }
        }finally {
            try {
                mediaMetadataRetriever.release();
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }
    }

    /**
     * Refills the list in place, so holders of the same list object see the new contents, and
     * moves the player to the playing song's index. Any exception, such as a null list, is ignored.
     */
    public static void upDateArray(){
        try{
            ArrayList<MusicFiles> songs = new ArrayList<>(MainActivity.TempMusic);
            listSongsPlayer.clear();
            listSongsPlayer.addAll(songs);
            if (instance != null) instance.position = MainActivity.POSITION_PATH_TO_FRAG;
        }catch (Exception ignored){

        }

    }

    /**
     * Callback from the skip-length dialog: saves the value as FAST_DURATION along with the
     * current shortcut flags.
     */
    @Override
    public void onValueChange(int value) {
        savePreferences(value);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
