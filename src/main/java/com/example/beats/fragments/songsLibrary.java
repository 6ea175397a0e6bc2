/*
 * Lists the songs in MainActivity.musicFiles in a vertical RecyclerView, replacing the empty-state
 * view with the list once there is at least one song. The adapter, list and empty view are static
 * so that refresh and renewData can be called without a fragment reference. The adapter is built
 * in onCreate, so those calls need a fragment to have been created first. Deletions come back
 * through AdapterCallback: onDelete drops the row from the shared list, and onUriDelete passes the
 * URIs to Methods.onUriDelete.
 */
package com.example.beats.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.beats.Interfaces.AdapterCallback;
import com.example.beats.MainActivity;
import com.example.beats.Methods;
import com.example.beats.R;
import com.example.beats.adapterView;

import java.util.List;

public class songsLibrary extends Fragment implements AdapterCallback {


    public static LinearLayout lottieAnimationSongs;
    private static RecyclerView myRecyclerForSongs;
    private static adapterView adapter;

    public songsLibrary() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView so the static methods and the view setup share one adapter.
        adapter = new adapterView(getContext(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songs_library, container, false);

        lottieAnimationSongs = view.findViewById(R.id.animationView_library);
        myRecyclerForSongs = view.findViewById(R.id.mysongRecyclerview);


        if(MainActivity.musicFiles != null){
            // With a null list the adapter gets no data, and the empty-state view keeps its layout
            // visibility.
            adapter.setData(MainActivity.musicFiles, true, false);
            adapter.setAdapterCallback(this);
            if(MainActivity.musicFiles.size() != 0){
                myRecyclerForSongs.setVisibility(View.VISIBLE);
                lottieAnimationSongs.setVisibility(View.GONE);
            }
        }

        myRecyclerForSongs.setAdapter(adapter);
        // Keeps up to 2000 off-screen rows bound instead of rebinding them on scroll.
        myRecyclerForSongs.setItemViewCacheSize(2000);
        myRecyclerForSongs.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        return view;
    }

    /**
     * highLight returns a row index or -1. After a deletion every row is rebound; otherwise only
     * the highlighted row changes, and -1 skips the update.
     */
    public static void renewData(boolean isSongDeleted) {
        int pos = MainActivity.highLight();
        if(isSongDeleted){
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
        else{
            if(adapter != null){
                if(pos != -1)
                    adapter.notifyItemChanged(pos);
            }
        }

    }
    /**
     * Does nothing until a view has been created. An empty list does not bring back the
     * empty-state view.
     */
    public static void refresh(){
        if(MainActivity.musicFiles != null){
            if(myRecyclerForSongs != null){
                adapter.setData(MainActivity.musicFiles, true, false);
                if(MainActivity.musicFiles.size() != 0){
                    myRecyclerForSongs.setVisibility(View.VISIBLE);
                    lottieAnimationSongs.setVisibility(View.GONE);
                }
                renewData(true);
            }
        }
    }

    @Override
    public void onDelete(int position) {
        if(adapter != null){
            if(MainActivity.musicFiles != null){
                // Removes from the shared list first, then animates the removal and rebinds the
                // rows after it so their positions shift. Deleting index 3 of 10 rebinds from 3
                // onward.
                MainActivity.musicFiles.remove(position);
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, MainActivity.musicFiles.size());
            }
        }
    }

    @Override
    public void onUriDelete(int position, List<Uri> uriList) {
        // Only the first URI is kept in MainActivity.uri; the whole list and this callback go to
        // Methods.onUriDelete.
        MainActivity.uri = uriList.get(0);
        Methods.onUriDelete(getActivity(), uriList, this, position);
    }

}
