/*
 * Shows a compact now-playing bar whose title, artist, cover art and progress maximum are filled
 * by onResume and renewPlayer from MainActivity's static song list and position. Play and next
 * taps go to MusicService or PlayerActivity when those instances exist; otherwise they open
 * PlayerActivity. A Handler runnable polls the service once a second and moves the progress bar in
 * whole seconds. threadRun restarts that loop, while pausing, updatePlayBtn and onStop remove it.
 */
package com.example.beats.fragments;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.example.beats.MainActivity;
import com.example.beats.MusicFiles;
import com.example.beats.MusicService;
import com.example.beats.PlayerActivity;
import com.example.beats.R;

/**
 * Compact player bar. It reads playback state from static fields on MainActivity and MusicService.
 * Its most recently created instance is exposed through getInstance, so other screens can refresh
 * it with renewPlayer.
 */
public class MiniPlayerFragment extends Fragment {
    private View view;
    private ImageView notify_next, notify_play, notify_thumb;
    private RelativeLayout rel_notify;
    private TextView notify_name, notify_artist;
    private ProgressBar progressBar;

    /**
     * Assigned in onCreate, so each newly created fragment replaces the previous one here.
     */
    private static MiniPlayerFragment instance;
    /**
     * Built in onCreate with the no-argument constructor, so it posts to the looper of the thread
     * that ran onCreate.
     */
    private Handler handler;
    /**
     * Replaced on every threadRun call; removeCallbacks always targets the latest loop.
     */
    private Runnable runnable;

    public MiniPlayerFragment(){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = MiniPlayerFragment.this;
        handler = new Handler();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mini_player, container,  false);

        rel_notify = view.findViewById(R.id.rel_notify);
        notify_name = view.findViewById(R.id.notify_title);
        notify_artist = view.findViewById(R.id.notify_artist);
        notify_play = view.findViewById(R.id.notify_pause);
        notify_thumb = view.findViewById(R.id.notify_thumb);
        progressBar = view.findViewById(R.id.progressBar);
        notify_next = view.findViewById(R.id.notify_next);

        // Starts with the play icon until onResume or updatePlayBtn sets the real state.
        notify_play.setImageResource(R.drawable.icon_play);

        rel_notify.setOnClickListener(view -> {
            if(MainActivity.TempMusic != null)
                callPlayer();
        });

        notify_play.setOnClickListener(view -> {
            if(MusicService.getInstance()!=null) {
                // The flag is read after playPause returns, so the icon and polling follow the
                // state that call leaves behind.
                MusicService.getInstance().playPause();

                if (MainActivity.isMusicPlaying) {
                    notify_play.setImageResource(R.drawable.icon_pause);
                    threadRun();
                }
                else {
                    notify_play.setImageResource(R.drawable.icon_play);
                    handler.removeCallbacks(runnable);
                }
            }
            else
                callPlayer();
        });
        notify_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                // Skipping is delegated to PlayerActivity only when both it and the service exist.
                // Any exception from nextBtnClicked is caught and discarded.
                if(PlayerActivity.getInstance() != null && MusicService.getInstance() != null){
                    PlayerActivity.getInstance().nextBtnClicked();
                }
                else{
                    callPlayer();
                }}
                catch (Exception e) {}
            }
        });
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // When the flag is set but the list is null or empty, visibility is left as it was.
        if(MainActivity.SHOW_MINI_PLAYER){
            if((MainActivity.TempMusic != null) && (MainActivity.TempMusic.size() != 0)){
                int pos = MainActivity.POSITION_PATH_TO_FRAG;
                rel_notify.setVisibility(View.VISIBLE);
                // PATH_TO_FRAG is only null-checked; every shown value comes from TempMusic at
                // POSITION_PATH_TO_FRAG.
                if(MainActivity.PATH_TO_FRAG != null){
                    try {
                        getImage(MainActivity.TempMusic.get(pos).getPath());
                        notify_name.setText(MainActivity.TempMusic.get(pos).getTitle());
                        notify_name.setSelected(true);
                        notify_artist.setText(MainActivity.TempMusic.get(pos).getArtist());
                        // The duration string is divided by 1000 to match the seconds that
                        // threadRun feeds to setProgress. For example, "215000" gives a max of
                        // 215. A non-numeric or out-of-range value throws, and the catch below
                        // leaves the old max.
                        progressBar.setMax(Integer.parseInt(MainActivity.TempMusic.get(pos).getDuration())/1000);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Both calls run even if the block above threw. If paused, updatePlayBtn
                    // removes the loop that threadRun just started; if playing, it restarts that
                    // loop.
                    threadRun();
                    updatePlayBtn();
                }
            }
        }
        else{
            rel_notify.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the icon and the progress loop in step with MainActivity.isMusicPlaying. It does
     * nothing before onCreateView has bound the button.
     */
    private void updatePlayBtn() {
        if (notify_play != null) {
            if (MainActivity.isMusicPlaying) {
                notify_play.setImageResource(R.drawable.icon_pause);
                threadRun();
            } else {
                notify_play.setImageResource(R.drawable.icon_play);
                handler.removeCallbacks(runnable);
            }
        }
    }

    private void callPlayer() {
        startActivity(new Intent(getContext(), PlayerActivity.class)
                .putExtra("pos", -1));
    }

    /**
     * Clears the pending loop and builds a fresh runnable that reads the position and re-posts
     * itself after 1000 ms. It runs that runnable once immediately, so only one loop is queued at
     * a time.
     */
    private void threadRun() {
        // Stop any previous update loop before starting a new one
        handler.removeCallbacks(runnable);
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if(MusicService.getInstance() != null) {
                        // Milliseconds are turned into seconds, the same unit as setMax; 61500
                        // becomes 61.
                        int mPos = MusicService.getInstance().getCurrentPosition() / 1000;
                        if(mPos != -1)
                            progressBar.setProgress(mPos);
                        else
                            handler.removeCallbacks(this);
                    }
                }catch (Exception e ) {
                    e.printStackTrace();
                }
                // The runnable re-posts on every tick, including after an exception. The loop ends
                // only through removeCallbacks from outside this runnable.
                handler.postDelayed( this, 1000);
            }
        };
        // The first tick runs synchronously on the calling thread; later ticks come through the
        // handler.
        runnable.run();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops polling while the fragment is not visible; onResume starts it again.
        handler.removeCallbacks(runnable);
    }

    public static MiniPlayerFragment getInstance() {
        return instance;
    }

    /**
     * Looks up SONG_ID in TempMusic and stores its index as POSITION_PATH_TO_FRAG. If no entry
     * matches, the old index stays. The loop does not stop at a match, so the last matching
     * entry's indexOf result is kept.
     */
    public void renewPlayer() {
        if((MainActivity.TempMusic != null) && (MainActivity.SONG_ID != -1)){
            for(MusicFiles musicFile : MainActivity.TempMusic){
                if(musicFile.getId() == MainActivity.SONG_ID)
                    MainActivity.POSITION_PATH_TO_FRAG = MainActivity.TempMusic.indexOf(musicFile);
            }
            // When toPauseMusic is set, the text and art are left alone, but the button still
            // refreshes.
            if(!MainActivity.toPauseMusic){
                if(MainActivity.TempMusic.size() != 0){
                    try {
                        getImage(MainActivity.TempMusic.get(MainActivity.POSITION_PATH_TO_FRAG).getPath());
                        notify_name.setText(MainActivity.TempMusic.get(MainActivity.POSITION_PATH_TO_FRAG).getTitle());
                        notify_name.setSelected(true);
                        notify_artist.setText(MainActivity.TempMusic.get(MainActivity.POSITION_PATH_TO_FRAG).getArtist());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            updatePlayBtn();
        }
    }

    /**
     * Loads the file's embedded cover into the thumbnail. It falls back to R.drawable.base when
     * there is no picture or reading fails. The retriever is released in every case.
     */
    private void getImage(String image) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(image);
            byte[] art = retriever.getEmbeddedPicture();

            if (art != null) {
                // The base drawable shows while Glide decodes the embedded bytes.
                Glide.with(getContext())
                        .asBitmap()
                        .placeholder(R.drawable.base)
                        .load(art)
                        .into(notify_thumb);
            } else {

                Glide.with(getContext())
                        .asBitmap()
                        .load(R.drawable.base)
                        .into(notify_thumb);
            }
        }catch (Exception e){
            e.printStackTrace();
            try {
                Glide.with(getContext())
                        .asBitmap()
                        .load(R.drawable.base)
                        .into(notify_thumb);
            }catch (Exception e2) {
                e2.printStackTrace();
            }

        }
        finally {
            // Close the retriever in a finally block to avoid resource leaks
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
