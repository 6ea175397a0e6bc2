/*
 * Lists the folders held in MainActivity.folderLists in a vertical RecyclerView through
 * adapterView. In settings mode it also shows a scrolling hint. It then marks each folder whose
 * getArtist() value equals one of the paths in MainActivity.folderListNotSelected by calling
 * setShowFolder(true) on that shared object. With a null or empty folder list, the recycler is
 * never set up and the animation view stays visible.
 */
package com.example.beats.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.beats.MainActivity;
import com.example.beats.MusicFiles;
import com.example.beats.R;
import com.example.beats.adapterView;

public class FolderFragment extends Fragment {
    private LinearLayout lottieAnimationFolder;
    private RecyclerView myRecyclerForFolder;
    private Context context;
    private TextView suggestionText;
    private adapterView adapter;
    /**
     * Passed to adapterView.setData as its third argument and also turns on the hint and the
     * folder marking.
     */
    private boolean forSettings;

    public FolderFragment(boolean forSettings){
        this.forSettings = forSettings;
    }

    /**
     * The system uses this constructor when it recreates the fragment, which leaves forSettings
     * false.
     */
    public FolderFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built once per fragment instance, before any view exists, and the same
        // adapter is reused when the view is recreated.
        adapter = new adapterView(getContext(),true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_folder, container, false);
        lottieAnimationFolder = view.findViewById(R.id.animationView_folder);
        myRecyclerForFolder = view.findViewById(R.id.folderRecyclerview);
        suggestionText = view.findViewById(R.id.suggestion_text);
        suggestionText.setText("Songs exists in checked folders can only be seen in songs library. After selecting the folders tap back to save changes.");
        // Selecting the TextView is what lets a marquee-style text scroll.
        suggestionText.setSelected(true);

        if(forSettings){
            suggestionText.setVisibility(View.VISIBLE);
            // A folder is marked when its path is one of the excluded paths. Flags are only set to
            // true here, never reset.
            if(MainActivity.folderListNotSelected != null && MainActivity.folderListNotSelected.size() != 0)
                for(MusicFiles folder : MainActivity.folderLists){

                    for(String path : MainActivity.folderListNotSelected){

                        // Compares every folder against every excluded path. The flag is set on
                        // the objects inside MainActivity.folderLists, so the marks are visible to
                        // any other code that reads that list.
                        if (folder.getArtist().equals(path)) {
                            folder.setShowFolder(true);
                        }
                    }
                }
        }

        if(MainActivity.folderLists != null && MainActivity.folderLists.size() != 0) {
            lottieAnimationFolder.setVisibility(View.GONE);

            // The adapter receives the shared list itself, so the marks set above appear in the
            // rows.
            adapter.setData(MainActivity.folderLists,false,forSettings);


            myRecyclerForFolder.setVisibility(View.VISIBLE);
            myRecyclerForFolder.setAdapter(adapter);
            myRecyclerForFolder.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        }
        return view;
    }
}
