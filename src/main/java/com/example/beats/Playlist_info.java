/*
 * Fills a RecyclerView with one song list and keeps its header, cover and highlight in step with
 * playback. onCreate picks the source: built-in lists and user playlists reuse MainActivity's
 * shared lists and prune them against the library on a background thread, while a folder is loaded
 * by a MediaStore query. Both paths fill tempMusic off the UI thread, then post setAdapter back to
 * it. onResume rebinds the static views and the shown pointer, refreshes the adapter and mini
 * player, and calls updateText, which sets the song count and a cover taken from one song's
 * embedded art. The overflow menu clears the list, opens the rename dialog or toggles list and
 * grid, and the layout choice is saved separately for folders.
 */
package com.example.beats;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.example.beats.Interfaces.AdapterCallback;
import com.example.beats.fragments.MiniPlayerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Shows one song list. The "playlistPosition" extra picks the source: 20, 30 or 40 mean a built-in
 * list, and any other value is an index into MainActivity.playlistGroups. The views are static so
 * other classes and the static helper hideLayout can reach them; they are those of the screen
 * resumed last. Each screen keeps its own list, and renewPlayData marks that screen's list.
 */
public class Playlist_info extends AppCompatActivity implements AdapterCallback {


    private ImageView back_btn;
    public static TextView playlistName;
    private RecyclerView recyclerView;
    private ImageView add_songs;
    public static TextView songNum;
    private ImageView cover_image;
    private static TextView addSongBtn;
    private static TextView textPlay;
    private static LottieAnimationView lottieAnimationView;
    /**
     * The mini player added under the tag "myPlaylistTag", which onBackPressed uses to find it
     * again.
     */
    private Fragment newFragment;
    private View.OnClickListener listener;
    private ImageView more;
    /**
     * This screen's own source, so a second instance of the screen leaves it alone.
     */
    private int position;
    /**
     * The first Uri passed to onUriDelete, kept for onActivityResult.
     */
    private Uri uri;
    /**
     * The "Folder" extra; findSongs reads its artist field as the folder path and its title as the
     * display name.
     */
    private MusicFiles folder;
    private ArrayList<MusicFiles> tempMusic;
    private adapterView adapterView;
    /**
     * The screen resumed last, read by renewPlayData.
     */
    private static Playlist_info shown;
    /**
     * True only once a user playlist has been found; it gates the song-count text and its
     * visibility.
     */
    private boolean isUserPlaylist =false;
    /**
     * True gives a vertical list, false a five-column grid.
     */
    private boolean isSwitchView = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_info);
        initViews();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MainActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        Intent intent = getIntent();
        // A missing extra gives 0, which is treated as the first user playlist.
        position = intent.getIntExtra("playlistPosition", 0);
        folder = intent.getParcelableExtra("Folder");
        newFragment = new MiniPlayerFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.playlist_bottom_player, newFragment, "myPlaylistTag").commit();
        back_btn.setColorFilter(Color.WHITE);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Playlist_info.this.onBackPressed();
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // The layout defaults to a list; folder screens read their own key instead, further down.
        isSwitchView = sharedPreferences.getBoolean("ListView", true);

        // 20: recently played, 30: favourites, 40: folder; anything else is a user playlist index
        if (position == 20 || position == 30 || position == 40) {
            add_songs.setVisibility(View.GONE);
            addSongBtn.setVisibility(View.GONE);
            if(position == 20) {
                playlistName.setText("Recently played");
                songNum.setText("Latest 40 songs are collected in this playlist");
                tempMusic =MainActivity.recentlyPlayed;
                filterSongs();
            }
            else if(position == 30) {
                playlistName.setText("favourites");
                songNum.setText("All your favourite songs are collected in this playlist");
                setPlaylistName(MainActivity.favourites,"Favourites");
                tempMusic = MainActivity.favourites;
                filterSongs();
            }
            else if(position == 40){
                 isSwitchView = sharedPreferences.getBoolean("ListViewFolder", true);
                // Steps up one level from the folder's path. For "/sd/Music/Rock", a points at the
                // last slash, path becomes "/sd/Music" and name becomes "Music". The new folder
                // stores the path in its artist field and the name in its title, matching
                // findSongs.
                if(intent.getBooleanExtra("browseParent",false)){
                    String path = folder.getPath();
                    int a  = path.lastIndexOf("/");
                    path = path.substring(0,a);
                    String name = path.substring(path.lastIndexOf("/") + 1,a);
                    folder = new MusicFiles(null,name,path,null,-1);
                }
                // Shows the folder path as the subtitle.
                songNum.setText(folder.getArtist());
                findSongs();

            }
        } else {
            PlaylistGroup playlistGroup = null;
            // An index outside playlistGroups is caught and leaves playlistGroup null, so no list
            // is loaded.
            try {
                playlistGroup = MainActivity.playlistGroups.get(position);
            }catch (Exception e){

            }
            if(playlistGroup != null && playlistGroup.getSongs() != null) {
                isUserPlaylist = true;
                playlistName.setText(playlistGroup.getName());
                // tempMusic is the group's own Songs list, so removals made on this screen change
                // the playlist itself.
                tempMusic = playlistGroup.Songs;
                filterSongs();
                setPlaylistName(playlistGroup.getSongs(),playlistGroup.getName());
            }
        }
        more.setColorFilter(Color.WHITE);
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AddToPlaylist gets this screen's source index as playlistIndex.
                Intent intent1 = new Intent(Playlist_info.this, AddToPlaylist.class)
                        .putExtra("position", -1)
                        .putExtra("playlistIndex", position);
                startActivity(intent1);
            }
        };
        add_songs.setOnClickListener(listener);
        addSongBtn.setOnClickListener(listener);

        more.setOnClickListener(view -> {
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.getMenuInflater().inflate(R.menu.popup_fav,popupMenu.getMenu());
            popupMenu.show();
            MenuItem changePlaylist = popupMenu.getMenu().findItem(R.id.delete_playlist);
            MenuItem changeView = popupMenu.getMenu().findItem(R.id.change_view);
            MenuItem male = popupMenu.getMenu().findItem(R.id.rename_playlist);
            // Rename and remove-all index into playlistGroups, so they are hidden for the built-in
            // lists.
            if(position == 40 || position == 20 || position == 30) {
                male.setVisible(false);
                changePlaylist.setVisible(false);
            }
            if(isSwitchView){
                changeView.setTitle("Grid view");
            }
            else {
                changeView.setTitle("List view");
            }
            changePlaylist.setTitle("Remove all");
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    switch (item.getItemId()){
                        case R.id.delete_playlist:
                            // Reached only for user playlists, because the item is hidden
                            // otherwise; an empty playlist shows a toast instead of the dialog.
                            if(MainActivity.playlistGroups.get(position).getSize() != 0) {
                                new AlertDialog.Builder(new ContextThemeWrapper(Playlist_info.this, R.style.AlertDialogCustom)).setTitle("Remove All")
                                        .setMessage("Do you want to remove all songs from playlist?")
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).setPositiveButton("Remove", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clearing the group's list also empties tempMusic, which
                                        // is the same object, so the adapter redraws as empty.
                                        MainActivity.playlistGroups.get(position).getSongs().clear();
                                        adapterView.notifyDataSetChanged();
                                        updateText();
                                    }
                                })
                                        .show();
                            }
                            else
                                Toast.makeText(Playlist_info.this,"Empty Playlist", Toast.LENGTH_SHORT).show();
                            break;
            case R.id.change_view:

                            // Flips the layout, stores it under the key for this kind of list,
                            // then rebuilds the adapter with the matching layout manager.
                            isSwitchView = !isSwitchView;
                            saveViewStatus();
                            setAdapter();
                            break;
                        case R.id.rename_playlist:
                            final CustomDialog myCustomAlertDialog = new CustomDialog(Playlist_info.this, true);
                            myCustomAlertDialog.setPosition(position);
                            myCustomAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            myCustomAlertDialog.show();

                            break;

                    }
                    return false;
                }
            });

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        newFragment = null;
        // After super has handled the back press, the mini player is looked up by its tag and
        // detached.
        newFragment = getSupportFragmentManager().findFragmentByTag("myPlaylistTag");
        FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
        ftr.detach(newFragment);
        ftr.commit();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The static views and renewPlayData follow the screen in front.
        initViews();
        shown = this;
        // Redraws rows so that highlight changes made while another screen was in front show here.
        if(adapterView != null)
            adapterView.notifyDataSetChanged();
        if(MiniPlayerFragment.getInstance() != null)
            MiniPlayerFragment.getInstance().renewPlayer();
        updateText();

    }

    // Keeps only songs that still exist in the library and marks the one currently playing
    private void filterSongs() {
        // Runs off the UI thread. It rewrites the highlight flags, and the UI thread then replaces
        // tempMusic's contents in place. The adapter is only set when both lists exist.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<MusicFiles> arrayList = new ArrayList<>();
                // If either list is null, nothing is posted back, so no adapter is set.
                if(MainActivity.musicFiles != null && tempMusic != null) {
                    for(int i=0;i<tempMusic.size();i++) {
                        MusicFiles musicFiles1 = tempMusic.get(i);
                        // Only the song whose id equals SONG_ID is highlighted; all others are
                        // cleared.
                        if(musicFiles1.getId() == MainActivity.SONG_ID)
                            musicFiles1.setHighlight(true);
                        else
                            musicFiles1.setHighlight(false);
                        // A linear scan of the library for each song keeps only ids still present.
                        // For tempMusic ids [5, 9] and library ids [9], arrayList ends as [9].
                        int index = tempMusic.get(i).getId();
                        for (MusicFiles e : MainActivity.musicFiles) {
                            if (e.getId() == index) {
                                arrayList.add(tempMusic.get(i));
                                break;
                            }
                        }
                    }
                    // Clearing and refilling keeps the same list object, so whichever shared list
                    // tempMusic aliases is pruned too. It happens on the UI thread, where the
                    // screen and its adapter read the list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tempMusic.clear();
                            tempMusic.addAll(arrayList);
                            setAdapter();
                        }
                    });
                }
            }
        }).start();
    }

    private void setAdapter(){
        // A fresh adapter replaces this screen's one, so renewPlayData always targets the latest.
        adapterView = new adapterView(this, isSwitchView);
         adapterView.setData(tempMusic, true, false);
        adapterView.setMenuOptions(1, position);
        adapterView.setAdapterCallback(this);
        recyclerView.setAdapter(adapterView);
        recyclerView.setItemViewCacheSize(200000);
        // The layout manager must match the adapter's flag: a vertical list when true, a 5-column
        // grid when false.
        if(isSwitchView)
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        else
            recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
    }
    private void setPlaylistName(ArrayList<MusicFiles> tp,String name) {
        if (tp != null && tp.size() != 0) {
            // The thread tags a copy, as filterSongs refills tp on the UI thread meanwhile.
            ArrayList<MusicFiles> songsToTag = new ArrayList<>(tp);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for(MusicFiles songs : songsToTag) {
                        songs.setPlaylist(name);
                    }
                }
            }).start();

        }
    }


    /**
     * With redrawAll true, every row is redrawn. Otherwise only the playing row is redrawn, and nothing
     * is redrawn when SONG_ID is -1 or not in the list.
     */
    public static void renewPlayData(boolean redrawAll) {
        if (shown == null)
            return;
        // Works on the shown screen's list and adapter, whichever screen called it.
        ArrayList<MusicFiles> tempMusic = shown.tempMusic;
        adapterView adapterView = shown.adapterView;
        int index = -1;
        if(tempMusic != null && MainActivity.SONG_ID !=-1){
            // The loop stops at the first match. With SONG_ID 7 and ids [3, 7, 9], row 0 is
            // cleared, row 1 is highlighted and index becomes 1, while row 2 keeps its old flag.
            for (MusicFiles musicFiles : tempMusic) {
                if (musicFiles.getId() == MainActivity.SONG_ID) {
                    musicFiles.setHighlight(true);
                    index = tempMusic.indexOf(musicFiles);
                    break;
                }
                else musicFiles.setHighlight(false);
            }

        }
        if(redrawAll){
            if(adapterView != null)
                adapterView.notifyDataSetChanged();
        }else {
            if(adapterView != null && index != -1)
                adapterView.notifyItemChanged(index);
        }
    }

    private void saveViewStatus(){
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Folder screens keep their layout under a separate key from the other lists.
        if(position == 40)
            editor.putBoolean("ListViewFolder",isSwitchView);
        else
            editor.putBoolean("ListView",isSwitchView);
        // commit writes synchronously, before the adapter is rebuilt.
        editor.commit();
    }

    private void findSongs() {
        // A fresh empty list is set before the query starts, so updateText during onResume sees
        // zero songs until the query is done.
        tempMusic = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Newest additions come first.
                String order = MediaStore.Audio.Media.DATE_ADDED + " DESC";
                String [] proj ={MediaStore.Audio.Media.TITLE,MediaStore.Audio.Media.DURATION,MediaStore.Audio.Media.DATA,MediaStore.Audio.Media.ARTIST
                ,MediaStore.Audio.Media._ID};
                String select = MediaStore.Audio.Media.DATA + " like?";
                // LIKE with the path wrapped in % matches any file path containing the folder
                // path, subfolders included; the check below narrows this.
                Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,proj,select,new String[]{"%"+folder.getArtist()+"%"},order);
                if(cursor != null) {
                    while (cursor.moveToNext()) {
                        String title = cursor.getString(0);
                        String duration = cursor.getString(1);
                        String path = cursor.getString(2);
                        String artist = cursor.getString(3);
                        int id = cursor.getInt(4);
                        // A null artist is left unchanged.
                        if(artist != null && artist.contains("<unknown>"))
                            artist = "Unknown Artist";
                        MusicFiles musicFiles = new MusicFiles(path,title,artist,duration,id);
                        musicFiles.setPlaylist(folder.getTitle());
                        // Keeps only files whose parent directory occurs in the folder path. For
                        // folder "/sd/Music", "/sd/Music/a.mp3" gives "/sd/Music" and is kept,
                        // while "/sd/Music/Rock/b.mp3" gives "/sd/Music/Rock" and is skipped.
                        String folder1 = path.substring(0,path.lastIndexOf("/"));
                        if(folder.getArtist().contains(folder1))
                            try {
                                // skip clips of 30 seconds or less
                                int seconds = Integer.parseInt(duration) / 1000;
                                if (seconds > 30)
                                    tempMusic.add(musicFiles);
                            }catch (NumberFormatException e){

                            }
                    }
                    cursor.close();
                }
                // tempMusic is filled on the worker thread, and it is only read here, after the
                // query has finished.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                            setAdapter();
                            // The title gets the count, as in "Rock (12)".
                            playlistName.setText(folder.getTitle() + " (" + tempMusic.size() + ")");
                            if (tempMusic.size() != 0)
                                hideLayout(false);

                    }
                });
            }
        }).start();
    }

    public void updateText() throws IndexOutOfBoundsException {
        // A null list leaves the header and cover unchanged.
        if(tempMusic != null)
        if (tempMusic.size() == 0) {
            if(isUserPlaylist)
                songNum.setVisibility(View.GONE);
            // With no songs, the cover falls back to the base drawable.
            Glide.with(this).asBitmap().load(R.drawable.base).into(cover_image);
        } else {
            if(isUserPlaylist)
                songNum.setVisibility(View.VISIBLE);
            // One song shows its own art; with more, a random song is picked, so the cover can
            // change on every resume.
            if (tempMusic.size() == 1) {
                hideLayout(false);
                if(isUserPlaylist)
                songNum.setText("1 Song");
                getImage(Uri.parse(tempMusic.get(0).getPath()));
            } else {
                hideLayout(false);
                if(isUserPlaylist)
                songNum.setText(tempMusic.size() + " Songs");
                // getRandom(n) returns a value from 0 to n-1, which is always a valid index here
                // because n is at least 2.
                getImage(Uri.parse(tempMusic.get(getRandom(tempMusic.size())).getPath()));
            }
        }

    }

    private void initViews() {
        back_btn = findViewById(R.id.back_btn_playlist_info);
        // These static fields are reassigned on every call, so they point at the views of the
        // activity that called initViews last.
        playlistName = findViewById(R.id.playlist_name);
        playlistName.setSelected(true);
        recyclerView = findViewById(R.id.recycler_playlist_info);
        add_songs = findViewById(R.id.add_playlist_info);
        songNum = findViewById(R.id.playlist_info);
        cover_image = findViewById(R.id.cover_play);
        more = findViewById(R.id.playlist_more);
        addSongBtn = findViewById(R.id.btn_play_info);
        textPlay = findViewById(R.id.text_play);
        lottieAnimationView = findViewById(R.id.anim_play);
    }

    private int getRandom(int i) {
        final Random random = new Random();
        return random.nextInt(i);
    }

    /**
     * false uses INVISIBLE, which keeps the layout space. The views are those of the screen resumed
     * last.
     */
    public static void hideLayout(boolean show) {
        if (show) {
            addSongBtn.setVisibility(View.VISIBLE);
            textPlay.setVisibility(View.VISIBLE);
            lottieAnimationView.setVisibility(View.VISIBLE);
        } else {
            // Hides the add-songs prompt and its animation when the list has songs.
            addSongBtn.setVisibility(View.INVISIBLE);
            textPlay.setVisibility(View.INVISIBLE);
            lottieAnimationView.setVisibility(View.INVISIBLE);
        }

    }


    private void getImage(Uri uri) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
            // The song path string serves as the data source.
            mediaMetadataRetriever.setDataSource(uri.toString());
            byte[] data = mediaMetadataRetriever.getEmbeddedPicture();
            if (data != null) {
                // Embedded art is blurred and cross-faded in, with the base drawable as
                // placeholder.
                Glide.with(this).asBitmap().load(data)
                       .apply(RequestOptions.bitmapTransform(new BlurTransformation(30))).transition(BitmapTransitionOptions.withCrossFade(factory)).placeholder(R.drawable.base)
                .into(cover_image);
            } else {
                Glide.with(this).asBitmap().load(R.drawable.base).into(cover_image);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Glide.with(this).asBitmap().load(R.drawable.base).into(cover_image);
        }
        finally {
            try {
                // The retriever is released on every path, and any failure while releasing is only
                // logged.
                mediaMetadataRetriever.release();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onDelete(int position) {
        if(adapterView != null && tempMusic != null) {
            // This may remove from a shared list that tempMusic is the same object as.
            tempMusic.remove(position);
            adapterView.notifyItemRemoved(position);
            // Rebinds the rows after the removed one so their positions stay current. Removing row
            // 2 of 5 leaves 4 songs, and rows are rebound from 2 onward.
            adapterView.notifyItemRangeChanged(position,tempMusic.size());
        }
    }

    @Override
    public void onUriDelete(int p,List<Uri> uriList) {
        // Only the first Uri is kept; onActivityResult deletes it.
        uri = uriList.get(0);
        Methods.onUriDelete(this,uriList,this,p);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when request 111 returns RESULT_OK; the stored Uri is deleted here only on API
        // level 29.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            if (android.os.Build.VERSION.SDK_INT == 29) {
                getContentResolver().delete(uri, null, null);
            }
            Toast.makeText(this, R.string.delete, Toast.LENGTH_SHORT).show();
        }
    }
}
