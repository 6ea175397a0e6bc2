/*
 * Shows a bottom sheet of actions for one song and carries out the chosen one: queue it to play
 * next, add it to a playlist, open its info, share its file, browse its parent folder, or delete
 * or remove it. The opening screen passes the context, the song, its position in the list and the
 * adapter that shows that list. toRemove and playIndex decide whether delete takes the song out of
 * an in-memory list (favourites or a playlist group) or hands the position to the AdapterCallback
 * given through setAdapterCallback. Each click on a row runs its action, then closes the sheet.
 */
package com.example.beats.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beats.AddToPlaylist;
import com.example.beats.Interfaces.AdapterCallback;
import com.example.beats.MainActivity;
import com.example.beats.Methods;
import com.example.beats.MusicFiles;
import com.example.beats.Playlist_info;
import com.example.beats.R;
import com.example.beats.SongInfo;
import com.example.beats.adapterView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class BottomSheetMenu extends BottomSheetDialogFragment implements View.OnClickListener {

    private Context mContext;
    private MusicFiles music;
    private TextView songTitle, deleteText;
    private LinearLayout playNext, addPlaylist, songInfo, delete, share, browse_parent;
    private ImageView imageView;
    /**
     * Index of the song in the list the adapter shows; used both to remove it from the backing
     * list and to notify the adapter.
     */
    private int position;
    /**
     * When 1, the delete row removes the song from a list chosen by playIndex instead of deleting
     * the file.
     */
    private int toRemove;
    private int playIndex;
    private AdapterCallback adapterCallback;
    private adapterView adapter;

    /**
     * Must be set before the delete row is tapped, because deleteFile does nothing without a
     * callback.
     */
    public void setAdapterCallback(AdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    /**
     * The system recreates a showing sheet through this constructor after a rotation or a process
     * restore. Such a sheet has no song, and it closes.
     */
    public BottomSheetMenu() {
    }

    public BottomSheetMenu(Context mContext, MusicFiles music, int position,int toRemove,int playIndex,adapterView adapter) {
        this.mContext = mContext;
        this.music = music;
        this.position = position;
        this.toRemove = toRemove;
        this.playIndex = playIndex;
        this.adapter = adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
        // Checked here because onCreateView reads music.getPath() and music.getTitle() right away.
        if (music == null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_menu_adapter, container, false);

        songTitle = v.findViewById(R.id.bottom_title);
        playNext = v.findViewById(R.id.play_next);
        addPlaylist = v.findViewById(R.id.addto);
        songInfo = v.findViewById(R.id.songinfo);
        delete = v.findViewById(R.id.delete);
        share = v.findViewById(R.id.share);
        browse_parent = v.findViewById(R.id.parent_folder);
        deleteText = v.findViewById(R.id.bottom_delete_txt);
        imageView = v.findViewById(R.id.thumb_bottom_menu);

        // Casts mContext to Activity, so the sheet must be built with an Activity context.
        Methods.getImage(Uri.parse(music.getPath()), ((Activity) mContext),imageView);
        songTitle.setText(music.getTitle());
        // Only list-removal sheets change the delete row: the label becomes "Remove" unless
        // playIndex is 40, and the row is hidden entirely when playIndex is 20.
        if(toRemove == 1) {

            if(playIndex != 40)
            deleteText.setText("Remove");

            if(playIndex == 20)
                delete.setVisibility(View.GONE);

        }

        playNext.setOnClickListener(this);
        addPlaylist.setOnClickListener(this);
        songInfo.setOnClickListener(this);
        delete.setOnClickListener(this);
        share.setOnClickListener(this);
        browse_parent.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addto:
                Intent addto = new Intent(mContext, AddToPlaylist.class)
                    .putExtra("position",position)
                    .putExtra("Music",music);
                mContext.startActivity(addto);
                break;

            case R.id.delete:
                if(toRemove == 1) {
                    ArrayList<MusicFiles> arrayList;
                    boolean done = false;

                    // playIndex picks the list: 30 means MainActivity.favourites, 40 means no list
                    // (the file path below), and any other value is an index into
                    // MainActivity.playlistGroups. Only that last case sets done, so only playlist
                    // removals update the Playlist_info song count.
                    if(playIndex == 30)
                        arrayList = MainActivity.favourites;
                     else if(playIndex == 40)
                            arrayList = null;
                        else {
                            arrayList = MainActivity.playlistGroups.get(playIndex).getSongs();
                            done = true;
                        }

                    if(playIndex != 40) {
                        arrayList.remove(position);
                        adapter.notifyItemRemoved(position);
                        // Rebinds the rows from the removed position onward so their stored
                        // positions stay current. For example, removing index 2 from five songs
                        // leaves four, and the rebind starts at 2 with a count of 4.
                        adapter.notifyItemRangeChanged(position,arrayList.size());
                    }

                    else
                        deleteFile();

                    if(done){
                        // The count label follows the list size after removal: 0 shows the no-song
                        // text and hides the layout, 1 shows "1 Song", and any larger size shows
                        // the group's getSize() followed by " Songs".
                        if(arrayList.size() == 0) {
                            Playlist_info.songNum.setText(R.string.no_song);
                            Playlist_info.hideLayout(true);
                        }
                        else if(arrayList.size() == 1)
                            Playlist_info.songNum.setText("1 Song");
                        else {
                            Playlist_info.songNum.setText(MainActivity.playlistGroups.get(playIndex).getSize() + " Songs");
                        }
                    }
                }
                else
                    deleteFile();
                break;

            case R.id.play_next:
                // Appends to the shared MainActivity.playNextArray, so repeated taps queue the
                // same song more than once.
                MainActivity.playNextArray.add(music);
                Toast.makeText(mContext,"Song added to Queue",Toast.LENGTH_SHORT).show();
                break;

            case R.id.songinfo:
                Intent songinfo = new Intent(mContext,SongInfo.class)
                        .putExtra("Music",music);
                mContext.startActivity(songinfo);
                break;

            case R.id.share:
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("audio/*");
                Uri uri = Uri.parse(music.getPath());
                if (uri != null) {
                    intentShare.putExtra(Intent.EXTRA_STREAM, uri);
                }
                mContext.startActivity(Intent.createChooser(intentShare,"Share Sound File"));
                break;

            case R.id.parent_folder:
                // Reuses the Playlist_info screen with playlistPosition 40 and browseParent set,
                // passing the song under "Folder" so that screen can find its folder.
                Intent neededFolder = new Intent(mContext,Playlist_info.class)
                        .putExtra("playlistPosition",40)
                        .putExtra("browseParent",true)
                        .putExtra("Folder",music);

                mContext.startActivity(neededFolder);
                break;
        }
        // Runs after every branch, including an id that matches no case, so the sheet never stays
        // open after a click.
        dismiss();
    }

    private void deleteFile() {
        if (adapterCallback != null) {
            adapterCallback.onDelete(
                    position
            );
        }
    }
}
