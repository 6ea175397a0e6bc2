/*
 * Plays a single audio item that another app hands over through a VIEW intent, using a
 * MediaPlayer. onCreate shows title, artist and art looked up in the media store, or the file's
 * display name if no row matches. It then creates the player, starts it only if audio focus is
 * granted, and wires the play/pause button and a seek bar that counts whole seconds. While the
 * activity is visible, a Handler runnable refreshes the bar and the remaining-time label every
 * second. onStop removes the runnable, gives up audio focus and pauses, onDestroy releases the
 * player, and a button opens an app by package name.
 */
package com.example.beats;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

public class ExoPlayerActivity extends AppCompatActivity {
    /**
     * Scale the art card grows to while playing, and the length of that animation in milliseconds.
     */
    public static final float SCALE_VALUE = 1.07f;
    public static final int DURATION = 170;
    TextView tvSongTitle, tvSongArtist, openApp;
    ImageView playPause, imgSongArt;
    TextView txt_seek;
    private SeekBar seekBar;
    private Runnable runnable;
    AudioManager audioManager;
    MediaPlayer mp;
    boolean ongoingCall = false;
    /**
     * Result of the latest focus request; playback starts only when it equals
     * AUDIOFOCUS_REQUEST_GRANTED.
     */
    private int result;

    private Handler handler = new Handler();

    //-------------------Audio Focus----------------------------------------
    AudioManager.OnAudioFocusChangeListener afChangeListener = focusChange -> {
        // Only a lasting loss of focus pauses playback; transient losses and regained focus are
        // ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            pausePlayer();
        }
    };

    /**
     * Requests lasting focus on the music stream each time playback is about to start and stores
     * the answer in result.
     */
    void audioPermission() {
        // Audio Focus request
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        result = audioManager.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_player);
        tvSongTitle = findViewById(R.id.song_title);
        tvSongArtist = findViewById(R.id.song_artist);
        playPause = findViewById(R.id.play_pause);
        imgSongArt = findViewById(R.id.song_art);
        seekBar = findViewById(R.id.seek_exo);
        openApp = findViewById(R.id.beats_btn);
        txt_seek = findViewById(R.id.seek_timer);
        CardView cardView = findViewById(R.id.card_im);

        //---------This section sets media provided dynamically @Intent-----------------
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Intent intent = getIntent();
            if (intent != null) {
                try {
                    Uri data = intent.getData();
                    // Any failure from here on, such as missing data, a player that could not be
                    // created or a failed query, is caught below and leaves the button showing
                    // play.
                    Log.e("uri ", data.toString());

                    assignSongDetails(data);

                    mp = MediaPlayer.create(this, data);
                    //Permission to access audio
                    audioPermission();
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        mp.start();
                        cardView.animate().setDuration(DURATION).scaleX(SCALE_VALUE).scaleY(SCALE_VALUE);
                        playPause.setImageResource(R.drawable.icon_pause);
                    }
                    // The bar works in whole seconds: a track of 205500 ms gives a maximum of 205.
                    seekBar.setMax(mp.getDuration() / 1000);
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (fromUser) {
                                // Only user drags seek the player, because progress set by the
                                // timer arrives with fromUser false. The label shows the time
                                // left: on a 205 s track, dragging to 60 shows minus the formatted
                                // 145 seconds.
                                mp.seekTo(progress * 1000);
                                int tt = (mp.getDuration() / 1000) - progress;
                                txt_seek.setText("-" + Methods.formattedTime(tt));
                            }

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    // Starts the once-a-second refresh; onResume calls setPlayer again, and it
                    // clears the pending runnable first so two timers do not run side by side.
                    setPlayer();
                } catch (Exception e) {
                    e.printStackTrace();
                    playPause.setImageResource(R.drawable.icon_play);
                }
            }
        }

        //Open this app
        openApp.setOnClickListener(v -> openApp(this, "com.beats.musicplayer10"));

        //                Set PlayerView
        playPause.setOnClickListener(v -> {
            // Pausing also shrinks the art card back to normal size; resuming asks for focus
            // again, because onStop gave it up.
            if (mp != null && mp.isPlaying()) {
                mp.pause();
                playPause.setImageResource(R.drawable.icon_play);
                cardView.animate().setDuration(DURATION).scaleX(1f).scaleY(1f);
            } else if (mp != null) {
                audioPermission();
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mp.start();
                    cardView.animate().setDuration(DURATION).scaleX(SCALE_VALUE).scaleY(SCALE_VALUE);
                    playPause.setImageResource(R.drawable.icon_pause);
                }
            }
        });

        //Set playPause button state when song auto completes
        if (mp != null) {
            // When the track finishes, the button switches back to the play icon.
            mp.setOnCompletionListener(mp -> playPause.setImageResource(R.drawable.icon_play));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setPlayer();
    }

    /**
     * Updates the seek bar and timer right away, then every 1000 ms on the main thread. A new
     * call and onStop remove the runnable held in the field.
     */
    private void setPlayer() {
        handler.removeCallbacks(runnable);
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mp != null) {
                        int currentPosition = mp.getCurrentPosition() / 1000;
                        seekBar.setProgress(currentPosition, true);
                        int tt = (mp.getDuration() / 1000) - currentPosition;
                        txt_seek.setText("-" + Methods.formattedTime(tt));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The repost sits outside the try, so the timer keeps running even when reading
                // the player throws.
                handler.postDelayed(this, 1000);
            }
        };
        runnable.run();
    }

    void assignSongDetails(Uri songUri) {
        // albumArt defaults to the URI's encoded path and is replaced by the DATA column when a
        // row is found, then handed to Methods.getImage.
        String songTitle = null, songArtist = null, albumArt = songUri.getEncodedPath();
        Cursor c = null;
        try {
            // Looks the song up by using the URI's last path segment as the media _ID.
            c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
                    MediaStore.Audio.Media._ID + "=?",
                    new String[]{songUri.getLastPathSegment() + ""},
                    null);
            // When no row matches, songTitle stays null, so the file name is shown instead.
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                songTitle = c.getString(0);
                songArtist = c.getString(1);
                albumArt = c.getString(2);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (songTitle != null) {
            tvSongTitle.setText(songTitle);
            tvSongTitle.setSelected(true);
            tvSongArtist.setText(songArtist);
        } else {
            String fileName = getFileName(songUri);
            tvSongTitle.setText(fileName);
            tvSongArtist.setText("Unknown Artist");
        }
        if (albumArt != null) {
            Methods.getImage(Uri.parse(albumArt), this, imgSongArt);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (audioManager != null) {
            // Leaving the screen gives up focus, stops the timer and pauses; onResume restarts
            // only the timer, not playback.
            audioManager.abandonAudioFocus(afChangeListener);
        }
        handler.removeCallbacks(runnable);
        pausePlayer();
    }

    void pausePlayer() {
        try {
            if (mp != null && mp.isPlaying()) {
                mp.pause();
                playPause.setImageResource(R.drawable.icon_play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's resources once the activity is finished.
        if (mp != null) {
            mp.release();
        }
    }

    /**
     * Reads the provider's display-name column for the URI; it is used only when the media store
     * has no matching row.
     */
    public String getFileName(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        cursor.moveToFirst();
        String name = cursor.getString(nameIndex);
        cursor.close();
        return name;
    }

    //Open an app by package name
    public static boolean openApp(Context context, String packageName) {
        // Returns false when the package has no launch intent or no activity can handle it;
        // otherwise it starts the app and returns true.
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                return false;
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
