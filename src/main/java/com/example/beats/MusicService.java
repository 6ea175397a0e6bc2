/*
 * Plays a song list as a bound and started Android service. onStartCommand takes the list, a start
 * index and optional action names, builds a MediaPlayer through playMedia and createMediaPlayer,
 * and sends transport actions to the ActionPlaying callback set by setCallBack. audioPermission
 * requests audio focus, and afChangeListener pauses and resumes through the same callback while
 * counting short losses in counter. Two Handlers schedule delayed work: one stops the service a
 * minute after a pause or a focus loss, the other resets counter. The list, index, file URI and
 * playback position go to shared preferences through the static editor, and showNotification posts
 * a media-style foreground notification tied to mediaSession.
 */
package com.example.beats;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;

import com.example.beats.fragments.songsLibrary;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MusicService extends Service implements MediaPlayer.OnCompletionListener {
    /**
     * Preference key under which savePlaylist stores the current index.
     */
    public static final String POSITION = "position";
    /**
     * Name of the shared preferences file that createMediaPlayer opens to obtain editor.
     */
    public static final String MUSIC_FILE_PLAYED = "LAST_PLAYED";
    /**
     * Key holding the URI string of the file last loaded by createMediaPlayer.
     */
    public static final String MUSIC_FILE = "STORED_MUSIC";
    /**
     * Id shared by startForeground in showNotification and cancel in removeNotification, so both
     * act on the same notification.
     */
    public static final int NOTIFICATION_ID = 121;
    IBinder mBinder = new MyBinder();
    /**
     * Replaced by each createMediaPlayer call and set to null by onDestroy and the sleep timer, so
     * most methods check for null or catch exceptions before touching it.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Stays -1 until playMedia or createMediaPlayer records the index of the loaded song.
     */
    private int position = -1;
    ActionPlaying actionPlaying;
    MediaSession mediaSession;
    Uri uri;
    /**
     * Static so the static savePlaylist and updateArray can read it; onStartCommand overwrites it
     * with whatever list the intent carries, which is null when the extra is absent.
     */
    private static ArrayList<MusicFiles> listSongs = new ArrayList<>();
    /**
     * result keeps the last focus request outcome, which start checks; counter counts short focus
     * losses, capped at 5; musicCounter counts finished songs while the sleep counter is on.
     */
    private int result, counter, musicCounter;
    private String actionName;
    AudioManager audioManager;
    /**
     * Guards resumeOnFocusGain and playbackDelayed in the focus listener.
     */
    private final Object focusLock = new Object();
    /**
     * resumeOnFocusGain records whether a short focus loss interrupted playing music; toPlay,
     * taken from the start intent, means load and seek the song without starting it.
     */
    private boolean resumeOnFocusGain, toPlay = false;
    /**
     * enableCounter is set by timerFun(true), and onCompletion advances musicCounter only while it
     * is on.
     */
    private boolean playbackDelayed, enableCounter = false;
    private TelephonyManager telephonyManager;
    private boolean ongoingCall;
    public AudioFocusRequest focusRequest;
    private NotificationReceiver receiver;
    /**
     * handler runs delayedStopRunnable and also delivers focus changes on Android O and later;
     * handlerStart runs only goToStart.
     */
    private Handler handler;
    private Handler handlerStart;
    /**
     * Released and recreated for each new player in setEquilizer.
     */
    private Equalizer mEqualizer;
    /**
     * Set in onCreate so static callers such as NotificationReceiver can query the running service
     * through getInstance.
     */
    private static MusicService instance;
    /**
     * Null until the first createMediaPlayer call; putBoolean skips its work while it is null, and
     * savePlaylist uses it directly.
     */
    private static SharedPreferences.Editor editor;

    AudioManager.OnAudioFocusChangeListener afChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        // Resumes only when a short loss paused music that was playing and fewer
                        // than 5 such losses have been counted; the resume goes through the
                        // play/pause toggle.
                        case AudioManager.AUDIOFOCUS_GAIN:
                            if (playbackDelayed || resumeOnFocusGain) {
                                synchronized (focusLock) {
                                    if (MainActivity.isMusicPlaying && counter < 5) {
                                        playbackDelayed = false;
                                        resumeOnFocusGain = false;
                                        if (actionPlaying != null)
                                            actionPlaying.playPauseBtnClicked();
                                        // If no further short loss follows within 40000 ms (40 s),
                                        // goToStart sets counter back to 0.
                                        handlerStart.postDelayed(goToStart, 40000);
                                    }
                                }
                            }
                            break;

                        // A permanent loss clears both flags, so a later gain cannot resume
                        // playback.
                        case AudioManager.AUDIOFOCUS_LOSS:
                            synchronized (focusLock) {
                                resumeOnFocusGain = false;
                                playbackDelayed = false;
                            }
                            if (actionPlaying != null)
                                actionPlaying.pauseBtnClicked();
                            //pause player, delayedstop, dont release resources
                            if (MainActivity.toPauseMusic)
                                handler.postDelayed(delayedStopRunnable, 60000);
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            synchronized (focusLock) {
                                if (null != mediaPlayer) {
                                    // Records whether the player was playing, so the next gain
                                    // resumes only music that this loss paused.
                                    resumeOnFocusGain = mediaPlayer.isPlaying();
                                    playbackDelayed = false;
                                }
                            }
                            // Cancels any pending counter reset, so losses within 40 seconds of
                            // each other keep counting; five in a row leave counter at 5 and the
                            // next gain does not resume.
                            handlerStart.removeCallbacks(goToStart);
                            if (actionPlaying != null)
                                actionPlaying.pauseBtnClicked();
                            // At the cap of 5, gains stop resuming playback. isMusicPlaying is set
                            // back to whether music was playing, so the gain case passes its check
                            // only for music that this loss paused.
                            if (counter < 5) {
                                counter++;
                                MainActivity.isMusicPlaying = resumeOnFocusGain;
                            }
                            break;
                    }
                }
            };

    /**
     * Takes down the foreground notification and ends the service; called after a delay on focus
     * loss or pause, and directly for the stopPlayer action.
     */
    private Runnable delayedStopRunnable = new Runnable() {
        @Override
        public void run() {
            stopForeground(true);
            stopSelf();
        }
    };

    /**
     * Clears the short-loss count, so later focus gains can resume playback again.
     */
    private Runnable goToStart = new Runnable() {
        @Override
        public void run() {
            counter = 0;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // On Android O and later, showNotification can post only to a channel that exists, so
        // "channel2" is created here first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("channel2", "Playback", NotificationManager.IMPORTANCE_LOW));
        mediaSession = new MediaSession(getBaseContext(), "My Audio");
        // With these flags set, media buttons and transport controls reach callback, which
        // forwards them to actionPlaying.
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(callback);
        // Both Handlers are bound to the looper of the thread running onCreate, so delayed
        // runnables run on that thread.
        handler = new Handler();
        handlerStart = new Handler();
        receiver = new NotificationReceiver();
        // Fires when audio output is about to switch to the speaker; NotificationReceiver turns it
        // into a pause. The registration is undone in onDestroy.
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(receiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // -1 means the intent asks for no song; after a sticky restart the intent is null and only
        // the focus manager is fetched.
        int myPosition = -1;
        actionName = null;

        if (intent != null && intent.getExtras() != null) {
            myPosition = intent.getExtras().getInt("ServicePosition", -1);
            listSongs = intent.getExtras().getParcelableArrayList("keyService");
            toPlay = intent.getExtras().getBoolean("toPlay", false);
            actionName = intent.getStringExtra("ActionName");
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Without toPlay, the song starts at once and focus is requested. With toPlay, the song is
        // only loaded and seeked, and only while nothing is playing.
        if (myPosition != -1) {
            if (!toPlay) {
                playMedia(myPosition);
                audioPermission();
            } else {
                try {
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        playMedia(myPosition);
                        position = myPosition;
                    }
                } catch (Exception ignore) {
                }
            }
        }
        // Action names arrive from NotificationReceiver, which maps notification buttons and
        // noisy-audio broadcasts to these strings.
        if (actionName != null) {
            switch (actionName) {
                case "playPause":
                    if (actionPlaying != null)
                        actionPlaying.playPauseBtnClicked();
                    break;
                case "next":
                    if (actionPlaying != null)
                        actionPlaying.nextBtnClicked();
                    break;
                case "previous":
                    if (actionPlaying != null)
                        actionPlaying.prevBtnClicked();
                    break;
                // Stops playing audio, releases the player when toPauseMusic is set, then forces
                // toPauseMusic true and runs delayedStopRunnable at once to end the service.
                case "stopPlayer":
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            actionPlaying.playPauseBtnClicked();
                            mediaPlayer.stop();
                            if (MainActivity.toPauseMusic)
                                mediaPlayer.release();
                        }
                    }
                    MainActivity.toPauseMusic = true;
                    delayedStopRunnable.run();
                    break;
                case "favourite":
                    if (actionPlaying != null)
                        actionPlaying.favBtnMain();
                    break;
            }
        }

        // START_STICKY lets the system recreate the service with a null intent, which the null
        // check above tolerates.
        return START_STICKY;
    }

    public void playPause() {
        if (actionPlaying != null)
            actionPlaying.playPauseBtnClicked();
    }

    /**
     * Requests exclusive media focus and stores the outcome in result for start. On Android O and
     * later, the request accepts a delayed gain and is kept in focusRequest so onDestroy can
     * abandon it.
     */
    void audioPermission() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The listener runs on handler's thread.
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(afChangeListener, handler)
                    .build();
        }
        // requesting audio focus; older versions ask for the music stream with the same listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            result = audioManager.requestAudioFocus(focusRequest);
        else
            result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        synchronized (focusLock) {
        }
    }

    /**
     * Swiping the app away from recent tasks stops the service immediately, and later pauses are
     * set to stop the service too.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        MainActivity.toPauseMusic = true;
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wrapped because focusRequest is still null when audioPermission never ran.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                audioManager.abandonAudioFocusRequest(focusRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Nulling the field lets later calls, such as a pending timer, see that no player exists.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaSession != null)
            mediaSession.release();
        unregisterReceiver(receiver);
    }

    /**
     * Frees the previous player before createMediaPlayer builds a new one. The success flag is
     * published as MainActivity.errorNotGen, which stop checks. Playback starts only when toPlay
     * is false, and the short-loss count starts over for the new song.
     */
    private void playMedia(int startPosition) {
        position = startPosition;
        if (mediaPlayer != null) {
            try {
                // The old player may already be released, in which case stop throws and the
                // exception is ignored.
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ignore) {
            }
        }
        if (listSongs != null) {
            MainActivity.errorNotGen = createMediaPlayer(position, true);
            if (MainActivity.errorNotGen) {
                if (!toPlay)
                    try {
                        mediaPlayer.start();
                        MainActivity.isMusicPlaying = true;
                    } catch (Exception ignore) {
                    }
            } else
                MainActivity.isMusicPlaying = false;
        }
        counter = 0;
    }

    /**
     * Saves the playback position in milliseconds to the currentPosition key and to
     * CURRENT_PATH_TO_FRAG, which createMediaPlayer seeks to when a session is restored with
     * toPlay.
     */
    void putBoolean() {
        if (editor != null && mediaPlayer != null) {
            MainActivity.CURRENT_PATH_TO_FRAG = mediaPlayer.getCurrentPosition();
            editor.putInt("currentPosition", MainActivity.CURRENT_PATH_TO_FRAG);
            editor.apply();
        }
    }

    /**
     * With true, the sleep timer counts songs: musicCounter starts at 1, and with NUM_SONGS_CLOSE
     * set to 3 onCompletion stops after the third song ends. With false, it stops after
     * NUM_SONGS_CLOSE minutes, for example 15 × 60000 = 900000 ms.
     */
    public void timerFun(boolean toReset) {
        if (toReset) {
            enableCounter = true;
            musicCounter = 1;
        } else {
            // When the time is up, music that is playing is paused through the toggle. The player
            // is released and the service stopped only when toPauseMusic is set, and Bluetooth
            // handling follows.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (actionPlaying != null && MainActivity.isMusicPlaying)
                        actionPlaying.playPauseBtnClicked();
                    if (MainActivity.toPauseMusic && mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                        stopForeground(true);
                        stopSelf();
                    }
                    disableBluetooth();
                }
            }, MainActivity.NUM_SONGS_CLOSE * 60000);
        }
    }

    /**
     * Ten seconds later, and only when toDisableBluetooth is set and the adapter is on, turns
     * Bluetooth off. If toPauseMusic is false it also presses the play/pause toggle. Any exception
     * from the adapter is swallowed.
     */
    private void disableBluetooth() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.toDisableBluetooth) {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    try {
                        if (mBluetoothAdapter.isEnabled()) {
                            mBluetoothAdapter.disable();
                            if (!MainActivity.toPauseMusic)
                                actionPlaying.playPauseBtnClicked();
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
        }, 10000);
    }

    /**
     * Asks for focus on every start and plays only if it is granted. It then makes the session
     * active, resets counter once it has reached the cap of 5, and cancels any pending delayed
     * stop.
     */
    void start() {
        audioPermission();
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED && mediaPlayer != null) {
            mediaSession.setActive(true);
            try {
                mediaPlayer.start();
                MainActivity.isMusicPlaying = true;
            } catch (Exception ignore) {
            }
            if (counter == 5)
                counter = 0;

            handler.removeCallbacks(delayedStopRunnable);
            // false is passed to the list refreshes while playing; stop passes true.
            songsLibrary.renewData(false);
            Playlist_info.renewPlayData(false);
        }
    }

    /**
     * Reports false when there is no player or when the player throws in its current state.
     */
    public boolean isPlaying() {
        boolean mediaPlayerIsPlaying = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayerIsPlaying = mediaPlayer.isPlaying();
            } catch (Exception ignore) {
            }
        }
        return mediaPlayerIsPlaying;
    }

    /**
     * Acts only when the last createMediaPlayer call succeeded, as recorded in
     * MainActivity.errorNotGen by playMedia.
     */
    void stop() {
        if (MainActivity.errorNotGen) {
            try {
                mediaPlayer.stop();
                MainActivity.isMusicPlaying = false;
                songsLibrary.renewData(true);
                Playlist_info.renewPlayData(true);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * The field keeps the released object, so later calls on it fall into the callers' catch
     * blocks.
     */
    void release() {
        try {
            mediaPlayer.release();
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns 0 when there is no player or it cannot report a duration.
     */
    int getDuration() {
        int mediaDuration = 0;
        if (mediaPlayer != null) {
            try {
                mediaDuration = mediaPlayer.getDuration();
            } catch (Exception ignore) {
            }
        }
        return mediaDuration;
    }

    /**
     * Position is in milliseconds; any failure is ignored.
     */
    void seekTo(int position) {
        try {
            mediaPlayer.seekTo(position);
        } catch (Exception ignore) {
        }
    }

    public int getCurrentPosition() {
        int currentPosition = 0;
        if (mediaPlayer != null)
            currentPosition = mediaPlayer.getCurrentPosition();
        return currentPosition;
    }

    /**
     * position must be a valid index into listSongs. The method records the index and song id in
     * MainActivity, saves the file URI, then builds a prepared player through MediaPlayer.create.
     * If that throws, it sets the path on the player directly and prepares it synchronously. Only
     * a completed path returns true.
     */
    boolean createMediaPlayer(int position, boolean toStart) {
        this.position = position;
        boolean isCreated = false;
        if (listSongs != null) {
            uri = Uri.parse(listSongs.get(position).getPath());
            //Save important stuff
            MainActivity.POSITION_PATH_TO_FRAG = this.position;
            MainActivity.SONG_ID = listSongs.get(this.position).getId();
            editor = getSharedPreferences(MUSIC_FILE_PLAYED, MODE_PRIVATE).edit();
            editor.putString(MUSIC_FILE, uri.toString());
            editor.apply();
            try {
                mediaPlayer = MediaPlayer.create(getBaseContext(), uri);//Use service element to set the context
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                setEquilizer(mediaPlayer);
                // Restoring a session resumes at the saved position, for example 83000 ms, written
                // earlier by putBoolean.
                if (toPlay && toStart) {
                    mediaPlayer.seekTo(MainActivity.CURRENT_PATH_TO_FRAG);
                }
                isCreated = true;
            } catch (Exception e) {
                try {
                    mediaPlayer.setDataSource(listSongs.get(this.position).getPath());
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    setEquilizer(mediaPlayer);
                    mediaPlayer.prepare();
                    if (toPlay && toStart)
                        mediaPlayer.seekTo(MainActivity.CURRENT_PATH_TO_FRAG);
                    isCreated = true;
                } catch (Exception ignore) {
                }
            }
            // This copy is what setMediaState, showNotification and updateArray fall back to.
            MainActivity.TempMusic = new ArrayList<>();
            MainActivity.TempMusic.addAll(listSongs);
            savePlaylist();
        }
        return isCreated;
    }

    /**
     * Releases the previous equalizer and attaches a new one, at priority 0, to this player's
     * audio session. It then enables it and applies its current preset again; any failure is
     * ignored.
     */
    private void setEquilizer(MediaPlayer player) {
        if (player != null) {
            try {
                if (mEqualizer != null)
                    mEqualizer.release();
                mEqualizer = new Equalizer(0, player.getAudioSessionId());
                mEqualizer.setEnabled(true);
                short numberBands = mEqualizer.getNumberOfBands();
                short presets = mEqualizer.getNumberOfPresets();
                String[] presetNames = new String[presets];
                for (short j = 0; j < presetNames.length; j++) {
                    presetNames[j] = mEqualizer.getPresetName(j);
                }
                mEqualizer.usePreset(mEqualizer.getCurrentPreset());
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Serialises a copy of the list as JSON under playlist, together with the current index, off
     * the main thread. This relies on editor, which createMediaPlayer sets.
     */
    private static void savePlaylist() {
        // The copy is taken on the calling thread, so the background thread serialises a snapshot
        // that a later clear in updateArray cannot change.
        ArrayList<MusicFiles> songs = new ArrayList<>(listSongs);
        new Thread(() -> {
            editor.putInt(POSITION, MainActivity.POSITION_PATH_TO_FRAG);
            Gson gson = new Gson();
            String json = gson.toJson(songs);
            editor.putString("playlist", json);
            editor.apply();
        }).start();
    }

    /**
     * Publishes the song at myPosition to the media session along with the transport actions it
     * accepts. An empty list is swapped for MainActivity.TempMusic first. The song path serves as
     * the album-art URI, and the duration string is parsed as a long, so a non-numeric value
     * throws to showNotification, which prints it.
     */
    private void setMediaState(int myPosition) {
        MediaMetadata.Builder metaData = new MediaMetadata.Builder();
        if (listSongs != null) {
            if (listSongs.size() == 0) {
                listSongs = MainActivity.TempMusic;
            }
            metaData.putString(MediaMetadata.METADATA_KEY_TITLE, listSongs.get(myPosition).getTitle());
            metaData.putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, listSongs.get(myPosition).getPath());
            metaData.putLong(MediaMetadata.METADATA_KEY_DURATION, Long.parseLong(listSongs.get(myPosition).getDuration()));
        }
        mediaSession.setMetadata(metaData.build());
        PlaybackState.Builder playBackStateBuilder = new PlaybackState.Builder();
        playBackStateBuilder.setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_PLAY_PAUSE);
        try {
            // A player in an illegal state makes these calls throw, and the session then reports
            // playing at position 0.
            playBackStateBuilder.setState(mediaPlayer.isPlaying() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, mediaPlayer.getCurrentPosition(), 1.0f);
        } catch (IllegalStateException ignore) {
            playBackStateBuilder.setState(PlaybackState.STATE_PLAYING, 0, 1.0f);
        }
        mediaSession.setPlaybackState(playBackStateBuilder.build());
    }

    /**
     * Pauses and saves the position through putBoolean. When toRemoveMusic and
     * MainActivity.toPauseMusic are both set, the service also stops after one minute unless start
     * runs first.
     */
    void pause(boolean toRemoveMusic) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
                MainActivity.isMusicPlaying = false;
            } catch (Exception ignore) {
            }
            putBoolean();
        }
        if (toRemoveMusic)
            if (MainActivity.toPauseMusic)
                handler.postDelayed(delayedStopRunnable, 60000);
        songsLibrary.renewData(false);
        Playlist_info.renewPlayData(false);
    }

    /**
     * Each createMediaPlayer call makes a new player, so the listener has to be attached again;
     * onCompletion calls this after moving on to the next song.
     */
    void onCompleted() {
        if (mediaPlayer != null)
            mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Advances to the next song until musicCounter reaches MainActivity.NUM_SONGS_CLOSE. Then,
     * when Bluetooth is to be turned off, it only marks music as stopped; otherwise it pauses.
     * When toPauseMusic is set it also releases the finished player and stops the service, and the
     * Bluetooth step is scheduled either way.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (actionPlaying != null) {
            if (musicCounter != MainActivity.NUM_SONGS_CLOSE)
                actionPlaying.nextBtnClickedAuto();
            else {
                if (MainActivity.toDisableBluetooth) {
                    MainActivity.isMusicPlaying = false;
                } else actionPlaying.pauseBtnClicked();
                if (MainActivity.toPauseMusic) {
                    //Release resources and stop the service
                    mp.release();
                    stopForeground(true);
                    stopSelf();
                }
                disableBluetooth();
            }
        }
        // Counting only while the sleep counter is on keeps musicCounter fixed otherwise, so the
        // limit can only be reached with timerFun(true) armed.
        if (enableCounter)
            musicCounter++;
        onCompleted();
    }

    void setCallBack(ActionPlaying actionPlaying) {
        this.actionPlaying = actionPlaying;
    }

    public static MusicService getInstance() {
        return instance;
    }

    /**
     * The content intent opens PlayerActivity with pos -1 on top of its parent stack. Each of the
     * five buttons sends a broadcast to NotificationReceiver. All five share request code 0, but
     * they stay distinct PendingIntents because their actions differ.
     */
    void showNotification(int playPauseBtn, int playBtn, int myPosition) throws Exception {
        Intent intent = new Intent(this, PlayerActivity.class).putExtra("pos", -1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        Intent intentFavorite = new Intent(this, NotificationReceiver.class).setAction("actionFav");
        PendingIntent pendingIntentFavorite = PendingIntent.getBroadcast(this, 0, intentFavorite, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent intentPrevious = new Intent(this, NotificationReceiver.class).setAction("actionPrevious");
        PendingIntent pendingIntentPrevious = PendingIntent.getBroadcast(this, 0, intentPrevious, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent intentNext = new Intent(this, NotificationReceiver.class).setAction("actionNext");
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(this, 0, intentNext, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent intentPlay = new Intent(this, NotificationReceiver.class).setAction("actionPlay");
        PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(this, 0, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent intentStop = new Intent(this, NotificationReceiver.class).setAction("actionStop");
        PendingIntent pendingIntentStop = PendingIntent.getBroadcast(this, 0, intentStop, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // A null list falls back to MainActivity.TempMusic, the copy made in createMediaPlayer.
        if (listSongs == null)
            listSongs = MainActivity.TempMusic;
        Uri getAlbumArt = Uri.parse(listSongs.get(myPosition).getPath());
        byte[] picture = null;
        // Uses the embedded album art when the file has any, otherwise the base_color drawable.
        picture = getImage(getAlbumArt);
        Bitmap thumb;
        if (picture != null)
            thumb = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        else
            thumb = BitmapFactory.decodeResource(getResources(), R.drawable.base_color);
        NotificationCompat.Builder notification;
        // playPauseBtn is the icon of the favourite action, and playBtn is both the small icon and
        // the play action icon. The compact view shows actions 1 to 3: previous, play and next.
        notification = new NotificationCompat.Builder(this, "channel2")
                .setSmallIcon(playBtn)
                .setLargeIcon(thumb)
                .setContentTitle(listSongs.get(myPosition).getTitle())
                .setContentText(listSongs.get(myPosition).getArtist())
                .addAction(playPauseBtn, "Favourite", pendingIntentFavorite).
                        addAction(R.drawable.icon_previous, "Previous", pendingIntentPrevious).
                        addAction(playBtn, "pause", pendingIntentPlay).
                        addAction(R.drawable.icon_next, "Next", pendingIntentNext)
                .addAction(R.drawable.ic_baseline_close, "close", pendingIntentStop)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(1, 2, 3).setShowCancelButton(true)
                        .setMediaSession(MediaSessionCompat.Token.fromToken(mediaSession.getSessionToken())))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true).setContentIntent(contentIntent).setShowWhen(false).setNotificationSilent();
        // Metadata errors are printed rather than thrown, so the notification is still posted.
        try {
            setMediaState(myPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also puts the service in the foreground, which a service started with
        // startForegroundService needs to do.
        startForeground(NOTIFICATION_ID, notification.build());
    }

    public void removeNotification() {
        NotificationManager nmgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nmgr.cancel(NOTIFICATION_ID);
    }


    /**
     * Returns the embedded picture bytes, or null when the file has none or cannot be read; the
     * retriever is released in every case.
     */
    private byte[] getImage(Uri path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path.toString());
            return mmr.getEmbeddedPicture();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Copies TempMusic before clearing listSongs, because setMediaState and showNotification can
     * make listSongs the same list object as TempMusic, and clearing it would then empty the
     * source too.
     */
    public static void updateArray() {
        ArrayList<MusicFiles> songs = new ArrayList<>(MainActivity.TempMusic);
        listSongs.clear();
        listSongs.addAll(songs);
        savePlaylist();
    }

    public class MyBinder extends Binder {
        /**
         * Bound clients call this to reach the running service directly.
         */
        MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Every session command goes to actionPlaying. onPlay and onPause both call the same toggle,
     * so the callback's own state decides whether playback starts or stops.
     */
    MediaSession.Callback callback = new MediaSession.Callback() {
        @Override
        public void onPlay() {
            actionPlaying.playPauseBtnClicked();
        }

        @Override
        public void onPause() {
            super.onPause();
            actionPlaying.playPauseBtnClicked();
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            actionPlaying.nextBtnClicked();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            actionPlaying.prevBtnClicked();
        }
    };
}
