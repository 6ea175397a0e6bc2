/*
 * Shows the recently played and favourites cards with their song counts, plus a horizontal list of
 * created playlists taken from MainActivity.playlistGroups. New playlists are started through
 * CustomDialog, up to eight groups. Other code refreshes the list through the static updateArray
 * and addArray, which use the static adapter, list and placeholder stored by the latest
 * onCreateView. On every stop, the playlist count, names and songs are written to two
 * SharedPreferences files.
 */
package com.example.beats.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.beats.CustomDialog;
import com.example.beats.MainActivity;
import com.example.beats.MusicFiles;
import com.example.beats.Playlist_info;
import com.example.beats.R;
import com.example.beats.adapterFavType;
import com.google.gson.Gson;

import java.util.ArrayList;

public class playlistFragment extends Fragment{

    private CardView recently_played, favourites;
    private TextView recentlySongNum, favSongNum;
    /**
     * Static, along with the placeholder and adapter, so the static refresh methods can reach the
     * views of the most recent onCreateView.
     */
    private static RecyclerView recyclerView;
    private ImageView addSign;

    private ImageButton addBtn;
    private CustomDialog customDialog;

    private static LinearLayout tempAddButton;
    private static adapterFavType adapterFavType;

    public playlistFragment(){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);

        recently_played = view.findViewById(R.id.lay_recently);
        favourites = view.findViewById(R.id.lay_fav);
        recentlySongNum = view.findViewById(R.id.recently_songNum);
        favSongNum = view.findViewById(R.id.fav_songNum);
        recyclerView = view.findViewById(R.id.rel_created);
        addBtn = view.findViewById(R.id.add_playlist);
        tempAddButton = view.findViewById(R.id.play_sample);
        addSign = view.findViewById(R.id.play_add);

        addSign.setColorFilter(getResources().getColor(R.color.colorArtist));

        // The placeholder row opens the same creation dialog as the add button.
        tempAddButton.setOnClickListener(v -> addNewPlaylist());

        addBtn.setOnClickListener(v -> {
            // The shrink-and-restore animation is purely visual; addNewPlaylist is called right
            // away, not when the animation ends.
            addBtn.animate()
                    .setDuration(50) // Set the duration of the animation
                    .scaleX(0.9f) // Scale down on the X-axis
                    .scaleY(0.9f) // Scale down on the Y-axis
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // After the animation ends, scale back up
                            addBtn.animate()
                                    .setDuration(50)
                                    .scaleY(1.0f) // Normal Y scale
                                    .scaleX(1.0f) // Normal X scale
                                    .start();
                        }
                    });
            addNewPlaylist();
        });

        adapterFavType = new adapterFavType(getContext());
        adapterFavType.setPlaylistGroup(MainActivity.playlistGroups);
        recyclerView.setAdapter(adapterFavType);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));


        recently_played.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), Playlist_info.class)
                        .putExtra("playlistPosition", 20));
            }
        });

        favourites.setOnClickListener(v -> startActivity(new Intent(getContext(), Playlist_info.class)
                .putExtra("playlistPosition", 30)));
        return view;
    }

    @Override
    public void onResume() {
        // onResume only hides the placeholder; it becomes visible again only through updateArray
        // when the list is empty.
        if(MainActivity.playlistGroups != null && MainActivity.playlistGroups.size() != 0)
            tempAddButton.setVisibility(View.GONE);

        setSongCount(recentlySongNum, MainActivity.recentlyPlayed);
        setSongCount(favSongNum, MainActivity.favourites);
        if(MainActivity.playlistGroups != null){
            // The list is passed again before notifying, so the adapter picks up a list that
            // MainActivity has replaced.
            adapterFavType.setPlaylistGroup(MainActivity.playlistGroups);
            adapterFavType.notifyDataSetChanged();
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving on every stop keeps the stored playlists in step with any edits made while the
        // screen was shown.
        savePlaylist();
    }

    /**
     * Sets singular or plural text from the list size: 1 gives "1 Song", while 0 or 3 give
     * "Songs". A null list shows "0 Songs".
     */
    private void setSongCount(TextView view, ArrayList<MusicFiles> db) {
        if(db != null){
            int sum = db.size();
            if(sum == 1)
                view.setText(sum + " Song");
            else
                view.setText(sum + " Songs");
        }
        else{
            view.setText(0 + " Songs");
        }
    }

    private void savePlaylist() {

        // The count goes under "group" and each name goes under MainActivity.names(i). Keys for
        // indices at or past a smaller new count are not removed; only the count shows the shrink.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("LAST_PLAYED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Playlist count and names
        if(MainActivity.playlistGroups != null){
            editor.putInt("group", MainActivity.playlistGroups.size());
            editor.apply();
            for(int i = 0; i<MainActivity.playlistGroups.size(); i++){
                String name = MainActivity.playlistGroups.get(i).getName();
                editor.putString(MainActivity.names(i),  name);
                editor.commit();
            }
        }


        // Songs of each playlist as JSON
        if(MainActivity.playlistGroups != null){
            SharedPreferences sharedPreferences1 = getContext().getSharedPreferences("TASKS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2 = sharedPreferences1.edit();

            for(int i = 0; i<MainActivity.playlistGroups.size(); i++){
                // Songs are stored as Gson JSON in a separate "TASKS" file under the same names(i)
                // key. Index i therefore links a name in LAST_PLAYED to its songs here.
                String j = new Gson().toJson(MainActivity.playlistGroups.get(i).getSongs());
                editor2.putString(MainActivity.names(i), j);
                editor2.commit();
            }
        }
    }

    /**
     * The dialog opens when the list is null or has 0 to 7 groups; at 8 or more a toast is shown
     * instead.
     */
    private void addNewPlaylist() {
        if(MainActivity.playlistGroups != null){
            if(MainActivity.playlistGroups.size() < 8){
                // The cast requires the fragment to be attached to an Activity.
                customDialog = new CustomDialog((Activity) getContext(), false);
                customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                customDialog.show();
            }
            else{
                Toast.makeText(getContext(), "Oops! Can't create more playlist", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            customDialog = new CustomDialog((Activity) getContext(), false);
            customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customDialog.show();
        }
    }

    /**
     * Relies on addArray or onCreateView having set the static adapter and on playlistGroups being
     * non-null. It rebinds every row and shows the placeholder when no groups remain.
     */
    public static void updateArray() {
        adapterFavType.notifyDataSetChanged();
        if(MainActivity.playlistGroups.size() == 0){
            tempAddButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Treats the new group as inserted at index 0 and rebinds the whole range so later rows
     * refresh. With 3 groups after insertion, row 0 is inserted and rows 0 to 2 are rebound. It
     * then scrolls to the new first row.
     */
    public static void addArray() {
        if(adapterFavType != null){
            adapterFavType.notifyItemInserted(0);
            adapterFavType.notifyItemRangeChanged(0, MainActivity.playlistGroups.size());

            recyclerView.scrollToPosition(0);
            if(MainActivity.playlistGroups.size() != 0){
                tempAddButton.setVisibility(View.GONE);
            }
        }
    }
}
