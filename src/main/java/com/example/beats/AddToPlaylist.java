/*
 * Adds songs to a playlist, to the play queue or to favourites, picking its mode from the
 * "position" extra. With -1 it lists library songs not yet in the playlist at "playlistIndex" for
 * multi-selection, and the done button commits the picks. With -2 it lists playlist groups and
 * offers to append library or favourite songs to the queue in MainActivity.TempMusic. Any other
 * value lists playlist groups for the passed "Music" song and offers to create a playlist or
 * favourite it. Handlers change static MainActivity lists directly; favourites are saved on each
 * change and the queue is saved on leaving.
 */
package com.example.beats;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AddToPlaylist extends AppCompatActivity {
    static Button done;
    static TextView selectAll;
    /**
     * Whether Select All is currently applied; the selectAll handler flips it and onCreate resets
     * it to false for each new screen.
     */
    public static boolean ticked = false;
    /**
     * Static together with adapterAddView so the static addArray can reach them; initViews and
     * onCreate reassign them on every creation.
     */
    private static RelativeLayout createdPlaylist;
    private TextView TextHint;
    private TextView addNew;
    private TextView addFav;
    private RecyclerView recyclerView;
    private FastScroller fastScroller;
    private ImageView backBtn;
    private MusicFiles music;
    /**
     * Mode selector from the intent: -1 is playlist selection, -2 is queue, anything else
     * (including the default 0) is add-song mode.
     */
    private int position;
    /**
     * Index into MainActivity.playlistGroups, used by the -1 mode; defaults to 0 when the extra is
     * absent.
     */
    private int playIndex;
    private SharedPreferences.Editor editor;
    private LinearLayout linearLayoutAnim;
    private adapterSelection adapterSelection;
    private static adapterView adapterAddView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_playlist);
        // Views are bound first because every branch below dereferences them.
        initViews();
        getData();
        // Hidden until the mode branch below decides to show them. Nothing is selected yet.
        createdPlaylist.setVisibility(View.GONE);
        done.setVisibility(View.GONE);
        ticked = false;
        // Playlist-selection mode: the candidates are every library song minus those already in
        // the target playlist, so a song already there is never offered again.
        if (position == -1) {
            addNew.setVisibility(View.GONE);
            addFav.setVisibility(View.GONE);
            MainActivity.playStore = new ArrayList<>();
            try {
                MainActivity.playStore.addAll(sortFiles(MainActivity.playlistGroups.get(playIndex).getSongs(), MainActivity.musicFiles));
            } catch (Exception e) {
                // playlist may be missing or empty; show nothing to add
            }
            // The empty-state animation shows only when nothing is left to add.
            if (MainActivity.playStore.size() != 0) {
                // String.compareTo makes the order case-sensitive, so "Zebra" sorts before
                // "apple".
                Collections.sort(MainActivity.playStore, new Comparator<MusicFiles>() {
                    @Override
                    public int compare(MusicFiles o1, MusicFiles o2) {
                        return o1.getTitle().compareTo(o2.getTitle());
                    }
                });
                // playStore holds the same MusicFiles objects as the library list, so selection
                // flags left over from an earlier visit are cleared here.
                for (MusicFiles files : MainActivity.playStore) {
                    files.setSelectTemp(false);
                }
                linearLayoutAnim.setVisibility(View.GONE);
            } else linearLayoutAnim.setVisibility(View.VISIBLE);
            adapterSelection = new adapterSelection(this);
            adapterSelection.setData(MainActivity.playStore);
            adapterSelection.setForHistory(false, false);
            recyclerView.setAdapter(adapterSelection);
            fastScroller.setRecyclerView(recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        } else {
            // The playlist-group modes use neither the Select All control nor the empty animation.
            selectAll.setVisibility(View.GONE);
            linearLayoutAnim.setVisibility(View.GONE);
            adapterAddView = new adapterView(this, true);
            // -2 is the queue mode, which BottomSheetPlaylist opens; the two modes differ only in
            // the button label, the hint and the flag given to setPlaylistGroup.
            if (position == -2) {
                addNew.setText("Local Songs");
                adapterAddView.setPlaylistGroup(MainActivity.playlistGroups, true);
                TextHint.setText("Tap on playlists to add its songs to queue");
            } else {
                addNew.setText("New Playlist");
                adapterAddView.setPlaylistGroup(MainActivity.playlistGroups, false);
                TextHint.setText("Tap on playlists to add song");
            }
            adapterAddView.setPosition(position, music);
            recyclerView.setAdapter(adapterAddView);
            fastScroller.setRecyclerView(recyclerView);
            fastScroller.setVisibility(View.GONE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The created-playlists panel appears only when at least one playlist exists; addArray
            // reveals it later when one is added.
            if (MainActivity.playlistGroups.size() != 0) {
                createdPlaylist.setVisibility(View.VISIBLE);
            }
        }

        addNew.setOnClickListener(v -> {
            // Queue mode appends every library song not already queued, e.g. queue [A, B] and
            // library [A, B, C] give [A, B, C]; then every queue entry, old and new, is tagged
            // "Queue".
            if (position == -2) {
                if (MainActivity.musicFiles != null) {
                    MainActivity.TempMusic.addAll(sortFiles(MainActivity.TempMusic, MainActivity.musicFiles));
                    for (MusicFiles m : MainActivity.TempMusic) {
                        m.setPlaylist("Queue");
                    }
                    PlayerActivity.upDateArray();
                    MusicService.updateArray();
                    Toast.makeText(this, "Local songs added to Queue", Toast.LENGTH_SHORT).show();
                }
            } else {
                CustomDialog dialog = new CustomDialog(this, false);
                if (MainActivity.playlistGroups != null) {
                    // At most 8 playlists: with 8 already present creation is refused with a
                    // toast, while a null list has no cap.
                    if (MainActivity.playlistGroups.size() < 8) {
                        // A transparent window background leaves only the dialog's own layout
                        // visible.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                        if (adapterAddView != null)
                            adapterAddView.notifyDataSetChanged();
                    } else
                        Toast.makeText(this, "Oops! Can't create more playlist", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                    if (adapterAddView != null) adapterAddView.notifyDataSetChanged();
                }
            }
        });

        selectAll.setOnClickListener(view -> {
            // Toggles between selecting every candidate and clearing all. selectFiles is cleared
            // first either way, so Select All never adds duplicates. Done is shown only while a
            // selection exists, e.g. 12 candidates give "Add 12 Songs".
            if (ticked) {
                ticked = false;
                selectAll.setText("Select All");
                for (MusicFiles file : MainActivity.playStore) {
                    file.setSelectTemp(false);
                }
                MainActivity.selectFiles.clear();
                done.setVisibility(View.GONE);
            } else {
                ticked = true;
                selectAll.setText("Undo");
                for (MusicFiles file : MainActivity.playStore) {
                    file.setSelectTemp(true);
                }
                MainActivity.selectFiles.clear();
                MainActivity.selectFiles.addAll(MainActivity.playStore);
                done.setVisibility(View.VISIBLE);
                done.setText("Add " + MainActivity.selectFiles.size() + " Songs");
            }
            // adapterSelection exists only in -1 mode, the one mode where this button is visible.
            adapterSelection.notifyDataSetChanged();
        });

        backBtn.setOnClickListener(view -> onBackPressed());
        addFav.setOnClickListener(view -> {
            // Queue mode appends favourites that are not already queued, but only when the queue
            // is non-empty; with an empty queue nothing happens and no toast appears. Null or
            // empty favourites give "Favourites is Empty" instead.
            if (position == -2) {
                if (MainActivity.favourites != null && MainActivity.favourites.size() != 0) {
                    if (MainActivity.TempMusic.size() != 0) {
                        MainActivity.TempMusic.addAll(sortFiles(MainActivity.TempMusic, MainActivity.favourites));
                        for (MusicFiles m : MainActivity.TempMusic) {
                            m.setPlaylist("Queue");
                        }
                        PlayerActivity.upDateArray();
                        MusicService.updateArray();
                        Toast.makeText(this, "Favourite songs added to Queue", Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(this, "Favourites is Empty", Toast.LENGTH_SHORT).show();
            } else {
                // The other modes favourite the song passed in the intent.
                addToFav();
            }
        });

        done.setOnClickListener(view -> {
            // Needs at least one selected song. For example, 3 picks give "3 songs added to
            // <name>" and 1 pick gives the singular wording; then the screen closes through
            // onBackPressed.
            if (MainActivity.selectFiles != null && MainActivity.selectFiles.size() != 0) {
                MainActivity.playlistGroups.get(playIndex).setSongs(MainActivity.selectFiles);
                if (MainActivity.selectFiles.size() == 1)
                    Toast.makeText(this, MainActivity.selectFiles.size() + " song added to " + MainActivity.playlistGroups.get(playIndex).getName(), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this, MainActivity.selectFiles.size() + " songs added to " + MainActivity.playlistGroups.get(playIndex).getName(), Toast.LENGTH_SHORT).show();
                onBackPressed();
            } else {
                Toast.makeText(this, "No song selected", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Returns a copy of "all" without the songs whose title contains a title from "songs"
    public static ArrayList<MusicFiles> sortFiles(ArrayList<MusicFiles> songs, ArrayList<MusicFiles> all) {
        // Works on a copy, so "all" is left untouched. Matching is by substring, so a title "Rain"
        // also removes "Rain Dance": songs [Rain] and all [Rain, Rain Dance, Sun] give [Sun].
        ArrayList<MusicFiles> files = new ArrayList<>();
        files.addAll(all);
        if (songs.size() != 0) {
            for (int i = 0; i < songs.size(); i++) {
                String title = songs.get(i).getTitle();
                for (int j = 0; j < files.size(); j++) {
                    if (files.get(j).getTitle().contains(title)) {
                        files.remove(j);
                        // Step back after a removal so the element that shifted into slot j is
                        // also checked.
                        j--;
                    }
                }
            }
        }
        return files;
    }

    private void getData() {
        Intent intent = getIntent();
        music = intent.getParcelableExtra("Music");
        // Missing extras fall back to 0, which means add-song mode and the first playlist.
        position = intent.getIntExtra("position", 0);
        playIndex = intent.getIntExtra("playlistIndex", 0);
    }

    private void addToFav() {
        // Duplicates are found by song id, not title. New favourites go to index 0, so the list is
        // newest first. Every addition is saved at once, and the first one creates the list.
        int id = music.getId();
        boolean favourite = false;
        if (MainActivity.favourites != null) {
            for (MusicFiles e : MainActivity.favourites) {
                if (e.getId() == id) {
                    favourite = true;
                    break;
                }
            }
            if (favourite) {
                Toast.makeText(this, "Already exists", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this, "Added to Favourites", Toast.LENGTH_SHORT).show();
            MainActivity.favourites.add(0, music);
            saveData();
        } else {
            Toast.makeText(this, "Added to Favourite", Toast.LENGTH_SHORT).show();
            MainActivity.favourites = new ArrayList<>();
            MainActivity.favourites.add(music);
            saveData();
        }
    }


    @Override
    public void onBackPressed() {
        // The done and back buttons both leave through here. After the default back handling, this
        // drops the shared temporary candidate and selection lists and saves the queue, so each
        // exit persists it.
        super.onBackPressed();
        if (MainActivity.playStore != null)
            MainActivity.playStore.clear();
        if (MainActivity.selectFiles != null && MainActivity.selectFiles.size() != 0)
            MainActivity.selectFiles.clear();
        if (recyclerView != null)
            recyclerView.stopScroll();
        saveTemp();
    }

    /**
     * Static hook for after a playlist group is inserted at index 0. It notifies the insertion,
     * then rebinds every row up to the list size because existing positions shift by one, and
     * shows the created-playlists panel. The null checks cover the case where no screen has set
     * these statics.
     */
    public static void addArray() {
        if (adapterAddView != null) {
            adapterAddView.notifyItemInserted(0);
            adapterAddView.notifyItemRangeChanged(0, MainActivity.playlistGroups.size());
        }
        if (createdPlaylist != null)
            createdPlaylist.setVisibility(View.VISIBLE);
    }

    private void saveTemp() {
        // The queue is stored as Gson JSON under LAST_PLAYED/"playlist" using apply(), which
        // writes asynchronously.
        editor = getSharedPreferences("LAST_PLAYED", MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String json = gson.toJson(MainActivity.TempMusic);
        editor.putString("playlist", json);
        editor.apply();
    }

    private void saveData() {
        // Favourites go to TASKS/"FAV_SONGS" using commit(), which writes synchronously before
        // returning.
        SharedPreferences.Editor editor = getSharedPreferences("TASKS", MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String json = gson.toJson(MainActivity.favourites);
        editor.putString("FAV_SONGS", json);
        editor.commit();
    }

    private void initViews() {
        // This also rebinds the static done, selectAll and createdPlaylist references to this
        // instance's views.
        createdPlaylist = findViewById(R.id.create_playlist);
        backBtn = findViewById(R.id.back_btn_Playlist);
        addFav = findViewById(R.id.add_favourites);
        addNew = findViewById(R.id.add_playlist);
        recyclerView = findViewById(R.id.playlist_group);
        fastScroller = findViewById(R.id.fast_scroll);
        done = findViewById(R.id.add_done);
        selectAll = findViewById(R.id.select_all);
        linearLayoutAnim = findViewById(R.id.animationView_add_playlist);
        TextHint = findViewById(R.id.Text_Suggestion);
    }
}
