/*
 * Bottom sheet that shows the current play queue (MainActivity.TempMusic), with the playing song
 * highlighted, its place as "n/total", and the playlist it plays from. onCreateView marks the
 * queue entry whose id equals MainActivity.SONG_ID and uses its index for the counter and the
 * first scroll. It then binds the queue to an adapterSelection. The add button opens AddToPlaylist
 * in queue mode (-2).
 */
package com.example.beats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetPlaylist extends BottomSheetDialogFragment {
    private RecyclerView recyclerView;
    private ImageView addSongs;
    private adapterSelection adapter;
    /**
     * Index of the playing song in the queue; stays 0 when SONG_ID is -1 or matches no entry.
     */
    private int pos;
    /**
     * Public static and reassigned on each onCreateView, so they refer to the most recently
     * created sheet.
     */
    public static TextView txtSongCount, txtSongPlaylist;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is built, for the custom sheet theme to apply.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_add_to, container, false);
        recyclerView = view.findViewById(R.id.add_to_recycler);
        addSongs = view.findViewById(R.id.add_songs_bottom);
        txtSongCount = view.findViewById(R.id.text_number);
        txtSongPlaylist = view.findViewById(R.id.text_playlist);
        addSongs.setOnClickListener(view1 -> startActivity(new Intent(getContext(), AddToPlaylist.class).putExtra("position", -2)));
        adapter = new adapterSelection(getContext());
        if (MainActivity.SONG_ID != -1) {
            // Highlights the matching song and clears the flag on every other one, so a highlight
            // left from an earlier song is removed.
            for (MusicFiles m : MainActivity.TempMusic) {
                if (m.getId() == MainActivity.SONG_ID) {
                    m.setHighlight(true);
                    pos = MainActivity.TempMusic.indexOf(m);
                } else m.setHighlight(false);
            }
        }
        if (MainActivity.TempMusic.get(pos).getPlaylist() != null) {
            txtSongPlaylist.setVisibility(View.VISIBLE);
            String string = "Playing from  " + MainActivity.TempMusic.get(pos).getPlaylist();
            Spannable spannable = new SpannableString(string);
            // The span 0 to 12 covers exactly "Playing from", greying the prefix while the
            // playlist name keeps the default colour, e.g. "Playing from  Queue".
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)), 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtSongPlaylist.setText(spannable, TextView.BufferType.SPANNABLE);
        } else {
            txtSongPlaylist.setVisibility(View.GONE);
        }
        if (MainActivity.TempMusic != null) {
            // The counter is one-based: pos 4 in a 20-song queue shows "•  5/20".
            txtSongCount.setText("•  " + (pos + 1) + "/" + MainActivity.TempMusic.size());
            adapter.setData(MainActivity.TempMusic);
            adapter.setForHistory(false, true);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Opens the list scrolled to the playing song.
        recyclerView.scrollToPosition(pos);
        return view;
    }


    class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("TAG", "meet a IOOBE in RecyclerView");
            }
        }
    }


}
