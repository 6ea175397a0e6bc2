/*
 * Runs the app's main screen and loads the library and playback state that other classes read
 * through this activity's public static fields. On create it builds a three-tab pager and a sort
 * bottom sheet, then restores settings, playlist groups, the queue, favourites, excluded folders
 * and recent songs from SharedPreferences as Gson JSON. If storage access is granted it scans
 * MediaStore into musicFiles right away; otherwise the scan waits for the permission result, which
 * then recreates the activity. Each resume re-adds a mini player fragment and checks that the
 * saved song still exists, and each pause detaches it. Leaving from the first tab saves the lists
 * again, and stops the music service if nothing is playing.
 */
package com.example.beats;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.example.beats.fragments.FolderFragment;
import com.example.beats.fragments.MiniPlayerFragment;
import com.example.beats.fragments.playlistFragment;
import com.example.beats.fragments.songsLibrary;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The static fields outlive any one instance, so recreate(), which is used after a sort change or
 * a permission grant, keeps the loaded lists and flags.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Index into TempMusic of the song the mini player tracks; onResume resets it to 0 when that
     * song's id is no longer in musicFiles.
     */
    public static int POSITION_PATH_TO_FRAG;
    public static boolean isMusicPlaying; // to check whether music is playing or not
    /**
     * Key under which onResume reads the path of the last played song from the "LAST_PLAYED"
     * preferences; a null value there hides the mini player.
     */
    public static final String MUSIC_FILE = "STORED_MUSIC";
    public static final String MUSIC_FILE_PLAYED = "LAST_PLAYED";
    public static final String POSITION = "position";
    /**
     * Key in "LAST_PLAYED" whose Gson JSON loadData turns back into TempMusic.
     */
    public static final String PLAYLIST = "playlist";
    public static final String CHECK_STATUS = "MyPrefsFile";
    /**
     * Path of the song the mini player shows; onResume sets it to null whenever SHOW_MINI_PLAYER
     * is set to false.
     */
    public static String PATH_TO_FRAG = null;
    public static boolean SHOW_MINI_PLAYER = false;
    public static boolean toPauseMusic;
    public static boolean errorNotGen = false;
    public static int CURRENT_PATH_TO_FRAG;
    public static Uri uri;
    public final static int REQUEST_CODE = 1;
    public static ArrayList<MusicFiles> recentlyPlayed;
    public static ArrayList<MusicFiles> storeSearchHistory;
    public static ArrayList<MusicFiles> favourites;
    /**
     * Filled only by getAllAudio, so it stays null until the storage permission has been granted
     * and a scan has run.
     */
    public static ArrayList<MusicFiles> musicFiles;
    public static ArrayList<MusicFiles> TempMusic; // maintain a list for current songs
    /**
     * Id of the current song; -1 makes highLight skip the marking pass.
     */
    public static int SONG_ID = -1;
    /**
     * The 10 is only an initial capacity, not a limit on how many songs can be selected.
     */
    public static ArrayList<MusicFiles> selectFiles = new ArrayList<MusicFiles>(10);
    public static ArrayList<MusicFiles> playNextArray = new ArrayList<>();
    public static boolean toUseSelector;
    public static final boolean showAdd = true;
    public static int color, colorBg;//main color for images
    public static int gray;
    public static int black;
    public static float playbackSpeed = 1.0f;
    public static boolean toSetTimer;//will be used to set timer for pause
    public static int NUM_SONGS_CLOSE;
    public static boolean toDisableBluetooth;
    /**
     * Full folder paths whose songs getAllAudio leaves out; saved and loaded as "FolderList" in
     * the "TASKS" preferences.
     */
    public static ArrayList<String> folderListNotSelected;
    public static boolean toRefreshAdapter = false;
    public static ArrayList<MusicFiles> playStore;
    /**
     * One entry per distinct folder holding a track longer than 30 seconds, rebuilt on each scan;
     * by argument position it holds the folder name where a song holds its title, and the folder
     * path where a song holds its artist.
     */
    public static ArrayList<MusicFiles> folderLists;
    public static int checkStatus;
    /**
     * Names the "order" preferences file whose "sorting" key picks the scan order.
     */
    private static String MY_PREF = "order";
    public static ArrayList<PlaylistGroup> playlistGroups = new ArrayList<PlaylistGroup>();
    /**
     * Order the current musicFiles was built with; tempSortOrder is the order picked in the sheet,
     * and Done compares the two.
     */
    private String sortOrder;
    private String tempSortOrder;
    Fragment newFragment;
    private RadioGroup radioBtn;
    private BottomSheetDialog bottomSortSheet;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    private TextView btnDone;
    private Toolbar toolbar;
    private AppUpdateManager appUpdateManager;
    private String[] permissions;
    private int STORAGE_PERMISSION_REQ_CODE = 2;
    /**
     * Instance field, so each new activity instance starts with it empty before runtimepermission
     * appends the permissions not yet granted.
     */
    List<String> listPermissionsNeeded = new ArrayList<>();
    /**
     * Set true in onResume while looking for the saved song; it stays true if no id in musicFiles
     * matches.
     */
    boolean notExist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Below Android 10 the app asks for write access as well; from Android 10 on it asks only
        // for read.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }else{
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }

        // Forces the light theme; any exception from this call is ignored.
        try {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }catch (Exception ignored){}

        toPauseMusic = false;

        // Only ever sets isMusicPlaying to false here; when the service's player is playing, the
        // static keeps whatever value it already had.
        if(MusicService.getInstance()==null){
            isMusicPlaying = false;
        }else {
            if(MusicService.getInstance().mediaPlayer==null){
                isMusicPlaying = false;
            }else if(!MusicService.getInstance().mediaPlayer.isPlaying()){
                isMusicPlaying = false;
            }
        }

        // initViews must run first because radioBtn, btnDone and toolbar are used below; loadData
        // runs before runtimepermission so the scan already sees the loaded folderListNotSelected.
        initViews();
        loadData();
        runtimepermission();
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_info));
        setSupportActionBar(toolbar);
        color = getResources().getColor(R.color.colorAccent);
        colorBg = getResources().getColor(R.color.bottomSheet);
        gray = getResources().getColor(R.color.gray);
        black = getResources().getColor(R.color.black);
        checkForUpdate();//start code for immediate update
        // Each pick writes the order to "sorting" at once with commit and records it in
        // tempSortOrder; the list is re-sorted only when Done recreates the activity and
        // getAllAudio reads that preference again.
        radioBtn.setOnCheckedChangeListener((group, checkedId) -> {
            SharedPreferences sharedPref = getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            switch (group.getCheckedRadioButtonId()) {
                case R.id.by_name:
                    tempSortOrder = "sortByName";
                    editor.putString("sorting", "sortByName");
                    editor.commit();
                    break;
                case R.id.by_date:
                    tempSortOrder = "sortByDate";
                    editor.putString("sorting", "sortByDate");
                    editor.commit();
                    break;
                case R.id.by_size:
                    tempSortOrder = "sortBySize";
                    editor.putString("sorting", "sortBySize");
                    editor.commit();
                    break;
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the list was built with "sortByDate" and the user picks by size, so
                // "sortBySize" differs and the activity is recreated; picking date again only
                // closes the sheet. Objects.equals also copes with both values being null when no
                // scan has run.
                if (!Objects.equals(sortOrder, tempSortOrder)) {
                    recreate();
                } else {
                    bottomSortSheet.cancel();
                }
            }
        });
        highLight();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.popup_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Every branch, including unknown items, falls through to returning true.
        switch (item.getItemId()) {
            case R.id.settings:
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;
            case R.id.search:
                startActivity(new Intent(MainActivity.this, SearchTab.class));
                break;
            case R.id.sortby:
                // Checking the button for the current order fires the change listener, so
                // reopening the sheet sets the pending choice back to sortOrder.
                if (bottomSortSheet != null)
                    bottomSortSheet.show();
                // Without the storage permission getAllAudio never ran, and no button is checked.
                if (sortOrder != null) switch (sortOrder) {
                    case "sortByName":
                        radioBtn.check(R.id.by_name);
                        break;
                    case "sortByDate":
                        radioBtn.check(R.id.by_date);
                        break;
                    case "sortBySize":
                        radioBtn.check(R.id.by_size);
                        break;
                }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // If the current item is not the home, then the back button will bring you on the home view pager
        if (viewPager != null && viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(0, true);
        } else {
            // Only on a real exit: the activity finishes, the lists are saved, and if nothing is
            // playing the service leaves the foreground, stops itself and, from Android 8 on,
            // gives up its audio focus request.
            super.onBackPressed();
            toPauseMusic = true;
            saveData();
            if (!isMusicPlaying && MusicService.getInstance() != null) {
                MusicService.getInstance().stopForeground(true);
                MusicService.getInstance().stopSelf();
                if(MusicService.getInstance().audioManager!=null) {
                    if(MusicService.getInstance().focusRequest!=null) {
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                            MusicService.getInstance().audioManager.abandonAudioFocusRequest(MusicService.getInstance().focusRequest);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescans the library once when another screen has set toRefreshAdapter, refreshes the
        // songs page, then clears the flag.
        if (toRefreshAdapter) {
            try {
                musicFiles = getAllAudio(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            songsLibrary.refresh();
            toRefreshAdapter = false;
        }
        // Method to check if previously any music was played or not on app load
        SharedPreferences pref = getSharedPreferences("LAST_PLAYED", MODE_PRIVATE);
        String path = pref.getString(MUSIC_FILE, null);
        int position = pref.getInt("position", 0);
        int currentPosition = pref.getInt("currentPosition", 0);
        //Set the newFragment
        newFragment = new MiniPlayerFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.bottom_player, newFragment, "myTag").commit();
        if (path != null) {// If something was played previously
            notExist = true;
            SHOW_MINI_PLAYER = true;
            if (musicFiles != null && musicFiles.size() != 0) {
                // The saved song counts as present only if its id, taken from TempMusic at the
                // saved index, matches some entry of the freshly scanned library.
                if (TempMusic != null && TempMusic.size() != 0 && TempMusic.size() >= POSITION_PATH_TO_FRAG) {
                    // Any exception during this lookup leaves notExist true, so the song is then
                    // treated as missing.
                    try{
                        for (int i = 0; i < musicFiles.size(); i++) {
                            if (musicFiles.get(i).getId() == TempMusic.get(POSITION_PATH_TO_FRAG).getId()) {
                                notExist = false;
                                break;
                            }
                        }
                    }catch (Exception ignored){}
                    // The saved song is gone, so the whole library becomes the queue starting at
                    // its first song, playback is paused if running, and the mini player is
                    // detached and reattached to redraw.
                    if (notExist) {
                        TempMusic = musicFiles;
                        POSITION_PATH_TO_FRAG = 0;
                        PATH_TO_FRAG = TempMusic.get(0).getPath();
                        if (isMusicPlaying) {
                            try {
                                PlayerActivity.getInstance().playPauseBtnClicked();//Pause the current playback
                            }catch (Exception ignored){

                            }
                        }
                        CURRENT_PATH_TO_FRAG = 0;
                        //Refresh MiniPlayer
                        newFragment = null;
                        newFragment = getSupportFragmentManager().findFragmentByTag("myTag");
                        FragmentTransaction refreshPlayer = getSupportFragmentManager().beginTransaction();
                        // This is to restart the MiniPlayer
                        if (newFragment != null) {
                            refreshPlayer.detach(newFragment);
                            refreshPlayer.attach(newFragment);
                            refreshPlayer.commit();
                        }
                    } else {
                        //If the song is found
                        PATH_TO_FRAG = path;
                        POSITION_PATH_TO_FRAG = position;
                        CURRENT_PATH_TO_FRAG = currentPosition;
                    }
                } else {
                    //if no saved playlist is found
                    // Hide MiniPlayer
                    SHOW_MINI_PLAYER = false;
                    PATH_TO_FRAG = null;
                }
            } else {
                //if no music files found
                // Hide MiniPlayer
                SHOW_MINI_PLAYER = false;
                PATH_TO_FRAG = null;
            }
        } else {
            //Hide MiniPlayer
            SHOW_MINI_PLAYER = false;
            PATH_TO_FRAG = null;
        }
        // Re-marks the playing song, which also renews the mini player.
        highLight();
    }

    /**
     * Asks Google Play for update info in the background; only when an update is available and the
     * immediate type is allowed does it start the flow, whose result comes back to
     * onActivityResult under SettingActivity.MY_REQUEST_CODE.
     */
    private void checkForUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, SettingActivity.MY_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Settings fall back to defaults when never saved: timer on, selector off, Bluetooth option
     * off, and 10 songs for NUM_SONGS_CLOSE.
     */
    private void loadData() {
        SharedPreferences pref = getSharedPreferences("LAST_PLAYED", MODE_PRIVATE);
        //Load settings
        toSetTimer = pref.getBoolean("PlayTimer", true);
        toUseSelector = pref.getBoolean("useSelector", false);
        toDisableBluetooth = pref.getBoolean("DisableBluetooth", false);
        NUM_SONGS_CLOSE = pref.getInt("NUM_SONGS", 10);
        //code to load playlistGroups
        int size = pref.getInt("group", 0);
        if (size != 0) {
            if (playlistGroups.size() != size) {
                // Group i reads its songs from "TASKS" under the key names(i); for example, a
                // count of 2 reads "zero" and "one". A placeholder group is added first and its
                // songs set afterwards.
                for (int i = 0; i < size; i++) {
                    SharedPreferences sharedPreferences = getSharedPreferences("TASKS", MODE_PRIVATE);
                    Gson gson = new Gson();
                    ArrayList<MusicFiles> songs;
                    String json = sharedPreferences.getString(names(i), null);
                    Type type = new TypeToken<ArrayList<MusicFiles>>() {
                    }.getType();
                    songs = gson.fromJson(json, type);
                    if (playlistGroups == null) {
                        //This will prevent playlistGroups to become null
                        playlistGroups = new ArrayList<>(8);
                    }
                    ArrayList<MusicFiles> dummy = new ArrayList<>();
                    playlistGroups.add(new PlaylistGroup("null", dummy));
                    playlistGroups.get(i).setSongs(songs);
                }
                // Names come from "LAST_PLAYED" under the same names(i) keys, replacing the "null"
                // placeholder.
                for (int i = 0; i < size; i++) {
                    String name = pref.getString(names(i), null);
                    playlistGroups.get(i).setName(name);
                }
            }
        }
        //Load data for playlist
        Gson gsonn = new Gson();
        String jsonn = pref.getString(PLAYLIST, null);
        Type typee = new TypeToken<ArrayList<MusicFiles>>() {
        }.getType();
        // Gson returns null for a null string, so TempMusic, favourites, folderListNotSelected and
        // recentlyPlayed stay null when nothing was saved.
        TempMusic = gsonn.fromJson(jsonn, typee);
        //Favourites Songs list
        SharedPreferences sharedPrefs = getSharedPreferences("TASKS", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPrefs.getString("FAV_SONGS", null);
        Type type = new TypeToken<ArrayList<MusicFiles>>() {
        }.getType();
        favourites = gson.fromJson(json, type);
        String jsoN = sharedPrefs.getString("FolderList", null);
        Type typ = new TypeToken<ArrayList<String>>() {
        }.getType();
        folderListNotSelected = gson.fromJson(jsoN, typ);
        //Load data for recently played
        SharedPreferences prefe = getSharedPreferences("Recent", MODE_PRIVATE);
        String jsonRec = prefe.getString("RecPlayed", null);
        Gson gsonRec = new Gson();
        Type typeRec = new TypeToken<ArrayList<MusicFiles>>() {
        }.getType();
        recentlyPlayed = gsonRec.fromJson(jsonRec, typeRec);
        // Clears highlight flags that were saved along with recent entries, so no recent song
        // looks as if it is playing at start.
        if (recentlyPlayed != null) {
            for (MusicFiles file : recentlyPlayed) {
                if (file.isHighlight()) {
                    file.setHighlight(false);
                }
            }
        }
        }

    /**
     * Marks only the musicFiles entry whose id equals SONG_ID, unmarks every other one, and
     * returns that entry's index; for example, SONG_ID 42 on the third entry returns 2. The mini
     * player is renewed whenever its instance exists, even when SONG_ID is -1.
     */
    public static int highLight() {
        // to highlight current playing song
        int position = -1;
        if (SONG_ID != -1) {
            if (musicFiles != null) {
                for (MusicFiles file : musicFiles) {
                    if (file.getId() == SONG_ID) {
                        file.setHighlight(true);
                        position = musicFiles.indexOf(file);
                    } else {
                        file.setHighlight(false);
                    }
                }
            }
        }
        if (MiniPlayerFragment.getInstance() != null) {
            MiniPlayerFragment.getInstance().renewPlayer();
        }
        //Position of the highlighted song, or -1
        return position;
    }

    @Override
    protected void onPause() {
        super.onPause();
        newFragment = null;
        //Set the componentInfo to null so that the below line can detect it
        newFragment = getSupportFragmentManager().findFragmentByTag("myTag");
        // this will reset the miniPlayer in case if it contains an older song
        FragmentTransaction reset = getSupportFragmentManager().beginTransaction();
        reset.detach(newFragment);
        reset.commit();
    }

    /**
     * Writes on two background threads, and apply stores the data asynchronously; a null list is
     * saved as the JSON "null" and loads back as null.
     */
    private void saveData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //List to save favourite songs
                SharedPreferences sharedPreferences = getSharedPreferences("TASKS", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Gson gsonn = new Gson();
                String jsonn = gsonn.toJson(favourites);
                editor.putString("FAV_SONGS", jsonn);
                editor.apply();
                // A second apply on the same editor also stores the excluded folder list in
                // "TASKS".
                editor.putString("FolderList", new Gson().toJson(folderListNotSelected));
                editor.apply();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefe = getSharedPreferences("Recent", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefe.edit();
                Gson gsonRec = new Gson();
                String jsonRec = gsonRec.toJson(recentlyPlayed);
                editor.putString("RecPlayed", jsonRec);
                editor.apply();
            }
        }).start();
    }

    /**
     * Reads checkStatus from the "MyPrefsFile" preferences, defaulting to 0.
     */
    private void initSharedPreferences() {
        SharedPreferences sharedPref = getSharedPreferences(
                CHECK_STATUS, Context.MODE_PRIVATE);
        checkStatus = sharedPref.getInt("checkStatus", 0);
    }

    /**
     * Pages are Songs, Playlists and Folders at indices 0 to 2; with
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed state.
     */
    private void initViews() {
        progressBar = findViewById(R.id.main_progress);
        toolbar = findViewById(R.id.main_toolbar);
        viewPager = findViewById(R.id.viewpager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPagerAdapter.addFragments(new songsLibrary(), "Songs");
        viewPagerAdapter.addFragments(new playlistFragment(), "Playlists");
        viewPagerAdapter.addFragments(new FolderFragment(false), "Folders");
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The sort sheet is inflated once here, and btnDone and radioBtn are looked up in the
        // sheet's view, not in the activity layout.
        bottomSortSheet = new BottomSheetDialog(MainActivity.this, R.style.BottomSheetDialogTheme);
        View sheet_view = getLayoutInflater().inflate(R.layout.bottom_sort_sheet, null);
        bottomSortSheet.setContentView(sheet_view);
        btnDone = sheet_view.findViewById(R.id.btn_done);
        radioBtn = sheet_view.findViewById(R.id.radio_grp);
    }

    // Check the result of the update task
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The update failure toast shows only when the result carries data.
        if (data != null) {
            if (requestCode == SettingActivity.MY_REQUEST_CODE) {
                if (resultCode != RESULT_OK) {
                    Toast.makeText(this, "Update Failed!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Request 111 is a delete confirmation that uses the static uri; after the user approves,
        // the row is deleted here on Android 10 only, and the toast shows on every version.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            // Check for Android 10 since it will delete songs instantly from memory
            if (Build.VERSION.SDK_INT == 29) {
                getContentResolver().delete(uri, null, null);
            }
            Toast.makeText(this, R.string.delete, Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * If every permission is already held the library is scanned at once; otherwise the request
     * goes out and the scan waits for onRequestPermissionsResult.
     */
    public void runtimepermission() {
        for (String per : permissions) {
            if (ContextCompat.checkSelfPermission(MainActivity.this,per) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(per);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(MainActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_CODE);
        }else{
            initSharedPreferences();
            try {
                musicFiles = getAllAudio(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // This will get executed only when the user is asked the storage permission , and has made the choice
    // This is similar to onActivityResult()
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            // 0 stands for granted
            // -1 stands for denied
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    musicFiles = getAllAudio(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                initSharedPreferences();
                recreate();

            } else {
                // A denial shows a dialog whose OK button asks for the permissions again.
                inflateFaqDialog();
            }
        }
    }

    //Dialog To show faq
    private void inflateFaqDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean cancellable = true;
        dialog.setCancelable(cancellable);
        dialog.setContentView(R.layout.dialog_faq);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout relFaq = dialog.findViewById(R.id.rel_faq);
        // The FAQ section of the shared layout is hidden, and only the storage message with an OK
        // button is shown.
        relFaq.setVisibility(View.GONE);
        Button gotIt = dialog.findViewById(R.id.btn_got_it);
        TextView txtFaq = dialog.findViewById(R.id.txt_faq);
        String faq = "Allow Storage Access to Beats Music.\n\nOR\n\nGo to Settings -> Apps -> Beats Music -> Manage Permissions";
        gotIt.setText("OK");
        txtFaq.setText(faq);
        gotIt.setOnClickListener(v -> {
            dialog.dismiss();
            try {
                // Requests the full permissions array, not just the missing ones, and the answer
                // arrives in onRequestPermissionsResult with the same REQUEST_CODE.
                requestPermissions(permissions, REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        dialog.show();
    }

    /**
     * Keeps fragments and titles in two parallel lists, so a given position gives a page and its
     * tab title.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        private ArrayList<String> titles;
        private int count = 0;

        public ViewPagerAdapter(FragmentManager fm, int behaviour) {
            super(fm, behaviour);
            this.fragments = new ArrayList<>();
            this.titles = new ArrayList<>();
        }

        void addFragments(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Reads "sorting" with "sortByDate" as the default and sets both sortOrder and tempSortOrder
     * to it, so a fresh sheet starts with no pending change.
     */
    public ArrayList<MusicFiles> getAllAudio(Context context) throws Exception {
        SharedPreferences preferences = getSharedPreferences(MY_PREF, MODE_PRIVATE);
        String sortOrder = preferences.getString("sorting", "sortByDate");
        tempSortOrder = this.sortOrder = sortOrder;
        ArrayList<MusicFiles> audioList = new ArrayList<>();
        ArrayList<MusicFiles> tempFolder = new ArrayList<>();
        ArrayList<String> duplicate = new ArrayList<>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String order = null;
        // Each order is descending; an unknown value leaves order null, and the provider's default
        // order is used.
        switch (sortOrder) {
            case "sortByName":
                order = MediaStore.MediaColumns.DISPLAY_NAME + " DESC";
                break;
            case "sortByDate":
                order = MediaStore.MediaColumns.DATE_ADDED + " DESC";
                break;
            case "sortBySize":
                order = MediaStore.MediaColumns.SIZE + " DESC";
                break;
        }
        // The cursor reads below use indices 0 to 4 in this column order.
        String[] projection = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media._ID
        };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, order);
        // These are the five columns that we will use in our project
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String title = cursor.getString(0);
                String duration = cursor.getString(1);
                String path = cursor.getString(2);
                String artist = cursor.getString(3);
                int songId = cursor.getInt(4);
                if (artist != null) {
                    if (artist.contains("<unknown>")) {
                        artist = "Unknown Artist";
                    }
                }
                // Example: "/storage/emulated/0/Music/Rock/a.mp3" gives subString
                // "/storage/emulated/0/Music/Rock" and secondString "Rock".
                int positionF = path.lastIndexOf("/");
                //Code to get Folder Name of a song
                String subString = path.substring(0, positionF);
                int secondLastIndex = subString.lastIndexOf("/");
                String secondString = subString.substring(secondLastIndex + 1, positionF);
                // second string is the folder name
                boolean value = true;//This value is true only if the song is long enough
                MusicFiles musicFile3 = new MusicFiles(null, secondString, subString, null, -1);
                // Duration is in milliseconds, and two limits apply: a folder is listed for a
                // track over 30 seconds, but a song is listed only when it is over 60 seconds, at
                // least 102400 bytes and not in an excluded folder. A 45000 ms track gives 45, so
                // its folder is listed but the song is not.
                if (duration != null) {
                    // Condition to prevent audio files of duration less than 0-30 sec from displaying
                    if ((Integer.parseInt(duration) / 1000) > 30) {
                        // Folders are deduplicated by full path, so two "Rock" folders under
                        // different parents both appear.
                        if (!duplicate.contains(subString)) {
                            duplicate.add(subString);
                            tempFolder.add(musicFile3);
                        }
                    } else {
                        value = false;
                    }
                } else {
                    value = false;
                }
                if (value) {
                    //Remove the Files from particular folders according to user selection
                    boolean tobuild1 = true;
                    if (folderListNotSelected != null && folderListNotSelected.size() != 0) {
                        for (String str : folderListNotSelected) {
                            // An excluded entry hides the songs of that one folder, so "/a/Rock/Live"
                            // leaves "/a/Rock" shown.
                            if (str.equals(subString)) {
                                tobuild1 = false;
                            }
                        }
                    }
                    if (tobuild1) {
                        File file = new File(path);
                        // Condition to prevent audio files of duration less than 0-60 sec or of size lesser than 100kb from appearing on the device holder
                        if ((Integer.parseInt(duration) / 1000) > 60 && (file.length() >= (1024 * 100))) {
                            MusicFiles musicFiles = new MusicFiles(path, title, artist, duration, songId);
                            audioList.add(musicFiles);
                        }
                    }
                }
            }
            cursor.close();
        }
        // Replaces the folder list on each scan, whatever its result.
        folderLists = tempFolder;
        return audioList;
    }

    /**
     * Sets or clears the given bits in the window flags; for example, flags 0110 with bits 0010
     * and on false give 0100.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Maps 0 to 7 to the words used as preference keys for playlist groups; any other index gives
     * null, so only eight groups have keys.
     */
    public static String names(int name) {
        String playlist0 = null;
        switch (name) {
            case 0:
                playlist0 = "zero";
                break;
            case 1:
                playlist0 = "one";
                break;
            case 2:
                playlist0 = "two";
                break;
            case 3:
                playlist0 = "three";
                break;
            case 4:
                playlist0 = "four";
                break;
            case 5:
                playlist0 = "five";
                break;
            case 6:
                playlist0 = "six";
                break;
            case 7:
                playlist0 = "seven";
                break;
        }
        return playlist0;
    }

}
