/*
 * Adapter for a RecyclerView that shows either song or folder rows from listSongs or playlist rows
 * from playlistGroup, in a list or grid layout. setData and setPlaylistGroup choose the mode, and
 * getItemCount and onBindViewHolder read the same flag, so the data setter must run before the
 * list is drawn. Binding handles search highlighting, the folder visibility checkboxes, cover art
 * and the new tag loaded on background threads, and the playing indicator. Taps open
 * PlayerActivity, toggle play or pause, queue a playlist, add a song to a playlist or record
 * search history, and several of these write static MainActivity state. Long presses and the menu
 * button open a BottomSheetMenu that calls back into onDelete, which confirms and forwards a
 * content URI to adapterCallback.
 */
package com.example.beats;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.beats.Interfaces.AdapterCallback;
import com.example.beats.fragments.BottomSheetMenu;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves either song/folder rows from listSongs or playlist rows from playlistGroup, chosen by
 * forPlaylists; isSwitchView picks the list layout (type 0) or the grid layout (type 1) for every row.
 */
public class adapterView extends RecyclerView.Adapter<adapterView.ViewHolder> implements AdapterCallback {
    /**
     * Starts empty so getItemCount returns 0 before any data arrives; setData replaces it only
     * with a non-null list, and updateArray replaces it with a fresh copy.
     */
    private ArrayList<MusicFiles> listSongs = new ArrayList<>();
    /**
     * Stays null until setPlaylistGroup runs, and getItemCount reads it whenever forPlaylists is
     * true, so the two must be set together.
     */
    private ArrayList<PlaylistGroup> playlistGroup;
    /**
     * forAddSongs makes a playlist tap queue the whole playlist rather than add one song;
     * forSongLibrary selects song rows (art, highlight, indicator) over folder rows; forSettings
     * shows the folder checkbox.
     */
    private boolean forAddSongs, forSongLibrary, forSettings;
    private boolean forPlaylists = false;
    private Handler handler= new Handler(), handlerAdd = new Handler();
    private AdapterCallback adapterCallback;
    /**
     * Song set through setPosition; addToPlaylist adds this song, so it must be set before a
     * playlist tap when forAddSongs is false.
     */
    private MusicFiles music;
    private int posTemp;
    private BottomSheetMenu bottomSheetMenu;
    /**
     * toRemove and playIndex are passed unchanged to each BottomSheetMenu this adapter opens;
     * posToDelete records the row given to onDelete.
     */
    private int positionMusic, toRemove = 0, playIndex, posToDelete;
    Context mcontext;
    private boolean saveOnHistory = false;
    /**
     * True selects the list layout with artist line, menu button and divider; false selects the
     * grid layout, which binds only the title and image.
     */
    private boolean isSwitchView;
    /**
     * Query from updateArray; a non-null, non-empty value turns on highlighting of matches in
     * bound rows.
     */
    private String searchString;

    public adapterView(Context context, boolean isSwitchView) {
        this.mcontext = context;
        this.isSwitchView = isSwitchView;
    }

    /**
     * Receives onUriDelete when the user confirms a deletion in onDelete.
     */
    public void setAdapterCallback(AdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    /**
     * Values are read each time a menu is opened, so a change affects menus opened afterwards.
     */
    public void setMenuOptions(int toRemove, int playIndex) {
        this.toRemove = toRemove;
        this.playIndex = playIndex;
    }

    public void setPosition(int positionMusic, MusicFiles music) {
        this.music = music;
        this.positionMusic = positionMusic;
    }

    /**
     * Leaves forPlaylists false so counts and binding read listSongs; a null list keeps the
     * previous songs while the flags still change. No notify is sent here.
     */
    public void setData(ArrayList<MusicFiles> songs, boolean forSongLibrary, boolean forSettings) {
        this.forSongLibrary = forSongLibrary;
        this.forSettings = forSettings;
        forPlaylists = false;
        if (songs != null) {
            this.listSongs = songs;
        }
    }

    /**
     * The list is stored without a null check or notify; the caller must pass a non-null list
     * before the next layout pass.
     */
    public void setPlaylistGroup(ArrayList<PlaylistGroup> playlistGroups, boolean forAddSongs) {
        this.forAddSongs = forAddSongs;
        forPlaylists = true;
        this.playlistGroup = playlistGroups;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder( @NonNull ViewGroup viewGroup, int type) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // type comes from getItemViewType: 0 inflates the list row, any other value the grid row.
        if(type == 0) {
            View v = layoutInflater.inflate(R.layout.view_adapter, viewGroup, false);
            return new ViewHolder(v);
        } else {
            View v = layoutInflater.inflate(R.layout.view_grid_adapter, viewGroup, false);
            return new ViewHolder(v);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same type, so one adapter instance never mixes layouts.
        if (isSwitchView) {
            return 0;
        } else {
            return 1;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int pos) {

        // forPlaylists is set by setPlaylistGroup and cleared by setData; getItemCount uses the same
        // switch, so binding and count always read the same list.
        if (forPlaylists) {
            // Only the list layout binds playlist rows; the image, menu and indicator views are
            // hidden for them.
            if(isSwitchView) {
                holder.music_title.setText(playlistGroup.get(pos).getName());
                holder.more_menu.setVisibility(View.GONE);
                holder.wrapper.setVisibility(View.GONE);
                holder.cardView.setVisibility(View.GONE);
                // Example: size 0 shows "Empty Playlist", size 1 shows "1 Song", size 5 shows "5
                // Songs".
                if (playlistGroup.get(pos).getSize() == 0)
                    holder.artist_name.setText("Empty Playlist");
                else if (playlistGroup.get(pos).getSize() == 1)
                    holder.artist_name.setText("1 Song");
                else
                    holder.artist_name.setText(playlistGroup.get(pos).getSize() + " Songs");

                // The last playlist row hides its divider; every other row shows it, which resets
                // holders reused from the last row.
                if (pos == playlistGroup.size() - 1) {
                    holder.line.setVisibility(View.GONE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (isSwitchView) holder.line.setVisibility(View.GONE);

            if(searchString != null && searchString.length() > 0) {

                String s = listSongs.get(pos).getTitle();
                String s1 = listSongs.get(pos).getArtist();
                SpannableStringBuilder text = new SpannableStringBuilder(s);
                SpannableStringBuilder text1 = new SpannableStringBuilder(s1);

                // Highlight the search text literally in title and artist
                Pattern pattern = Pattern.compile(Pattern.quote(searchString.toLowerCase()));
                // Title, artist and the quoted query are all lowercased, so matching ignores case
                // and treats regex characters literally. Example: query "lo" in "Hello Love"
                // matches offsets 3 to 5 and 6 to 8, and each range is colored.
                Matcher match = pattern.matcher(s.toLowerCase());
                Matcher match1 = pattern.matcher(s1.toLowerCase());

                // A new span object is made per match because setting an already attached span
                // only moves it, which would leave just the last match colored.
                while (match.find()) {
                    ForegroundColorSpan blackSpan = new ForegroundColorSpan(ContextCompat.getColor(mcontext, R.color.colorAccent));
                    text.setSpan(blackSpan, match.start(), match.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                while (match1.find()) {
                    ForegroundColorSpan blackSpan1 = new ForegroundColorSpan(ContextCompat.getColor(mcontext, R.color.colorAccent));
                    text1.setSpan(blackSpan1, match1.start(), match1.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                holder.music_title.setText(text);

                // Grid rows have no artist line, so only the title gets highlighted.
                if (isSwitchView) holder.artist_name.setText(text1);
            } else {

                // The checkbox is checked when the folder is not shown; folderLists is indexed by
                // the same pos as listSongs, so both must have the same order and length.
                // The listener of the holder's previous row is dropped first, so that setting the
                // box here changes no other folder.
                if (forSettings) {
                    holder.radioButton.setOnCheckedChangeListener(null);
                    holder.radioButton.setVisibility(View.VISIBLE);
                    if (MainActivity.folderLists.get(pos).isShowFolder()) {
                        holder.radioButton.setChecked(false);
                    } else {
                        holder.radioButton.setChecked(true);
                    }
                }

                holder.music_title.setText(listSongs.get(pos).getTitle());
                // Unhighlighted text is set again here so a holder reused from a search result
                // loses its spans.
                if (isSwitchView) holder.artist_name.setText(listSongs.get(pos).getArtist());
            }

            // Song library rows get art, the new tag and the playing state; all other non-playlist
            // rows are folders.
            if (forSongLibrary) {

                // Cover art loads on its own thread and arrives later on the UI thread.
                getImage(holder, pos);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // File times are read off the main thread. A missing file gives
                        // lastModified 0, so the difference is far over a day and no tag is shown.
                        File file = new File(listSongs.get(pos).getPath());

                        try {
                            // Tag files modified within the last day as new
                            if (System.currentTimeMillis() - file.lastModified() < 86400000) {
                                // 86400000 ms is 24 hours; the view change is posted because views
                                // may only be touched on the UI thread.
                                holder.newTag.post(() -> holder.newTag.setVisibility(View.VISIBLE));
                            }
                        } catch (Exception e) {}
                    }
                }).start();

                // The highlight flag marks the current song; the click handler below sets it on
                // exactly one row.
                if (listSongs.get(pos).isHighlight()) {

                    if(isSwitchView) {
                        holder.music_title.setTypeface(holder.music_title.getTypeface(), Typeface.BOLD);
                        holder.artist_name.setTypeface(holder.artist_name.getTypeface(), Typeface.BOLD);
                        holder.music_title.setTextColor(MainActivity.color);
                        holder.artist_name.setTextColor(MainActivity.color);
                        holder.more_menu.setColorFilter(MainActivity.color);
                    }

                    // The indicator is started and then stopped at once when
                    // MainActivity.isMusicPlaying is false, so a paused song keeps a visible but
                    // still indicator.
                    holder.mVuMeterView.setVisibility(View.VISIBLE);
                    holder.wrapper.setVisibility(View.VISIBLE);
                    holder.mVuMeterView.animateBars();
                    if (!MainActivity.isMusicPlaying) holder.mVuMeterView.stopBars();
                } else {

                    // Style is reset on every unhighlighted list row because holders are reused; a
                    // holder that last showed the current song would otherwise keep bold accent
                    // text.
                    if(isSwitchView) {
                        holder.music_title.setTypeface(Typeface.create(holder.music_title.getTypeface(), Typeface.NORMAL));
                        holder.artist_name.setTypeface(Typeface.create(holder.artist_name.getTypeface(), Typeface.NORMAL));
                        holder.music_title.setTextColor(Color.WHITE);
                        holder.artist_name.setTextColor(MainActivity.gray);
                        holder.more_menu.setColorFilter(MainActivity.gray);
                    }

                    holder.mVuMeterView.setVisibility(View.GONE);
                    holder.wrapper.setVisibility(View.GONE);
                }
            } else {
                // Folder rows show a folder icon, and in list layout hide the menu, since the menu
                // handlers expect a song.
                holder.audio_thumbnail.setImageResource(R.drawable.ic_folder);
                if (isSwitchView) holder.more_menu.setVisibility(View.GONE);
            }
        }

        // The listener captures pos at bind time, so it acts on the row as bound, not on any later
        // move.
        holder.parent.setOnClickListener(view -> {
            if (forPlaylists) {
                // Queues every song of the tapped playlist: AddToPlaylist.sortFiles picks from its
                // songs against the current queue, every queued song is tagged "Queue", and the
                // player and service get the new array. The toast is shown without waiting for the
                // thread.
                if (forAddSongs) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.TempMusic.addAll(AddToPlaylist.sortFiles(MainActivity.TempMusic, playlistGroup.get(pos).getSongs()));
                            for (MusicFiles songs : MainActivity.TempMusic) {
                                songs.setPlaylist("Queue");
                            }
                            PlayerActivity.upDateArray();
                            MusicService.updateArray();
                        }
                    }).start();
                    Toast.makeText(mcontext, playlistGroup.get(pos).getName() + " songs added to queue", Toast.LENGTH_SHORT).show();
                } else
                    addToPlaylist(pos);
            } else {
                if (forSongLibrary) {
                    MainActivity.toRefreshAdapter = true;
                    // Tapping the song already highlighted toggles play or pause when both the
                    // player screen and its media player exist; otherwise PlayerActivity opens at
                    // this position.
                    if (listSongs.get(pos).isHighlight()) {
                        if (PlayerActivity.getInstance() != null && MusicService.getInstance().mediaPlayer != null) {
                            PlayerActivity.getInstance().playPauseBtnClicked();
                        } else {
                            openPlayerActivity(pos);
                        }
                    } else {
                        openPlayerActivity(pos);
                    }
                    // Leaves exactly one highlighted song, the tapped one. No notify is sent here;
                    // MainActivity.toRefreshAdapter is set so the screen can rebind later.
                    for (int i = 0; i < listSongs.size(); i++) {
                        if (i == pos) listSongs.get(i).setHighlight(true);
                        else listSongs.get(i).setHighlight(false);
                    }

                    // Keeps MainActivity.storeSearchHistory most recent first, matched by song id:
                    // an existing entry moves to index 0, a new one is inserted there. When
                    // several entries share the id, the last one found is moved.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (MainActivity.storeSearchHistory != null) {
                                boolean found = false;
                                int index = -1;

                                for (MusicFiles x : MainActivity.storeSearchHistory) {
                                    if (x.getId() == listSongs.get(pos).getId()) {
                                        found = true;
                                        index = MainActivity.storeSearchHistory.indexOf(x);
                                    }
                                }

                                if (found) {
                                    if (index != 0) {
                                        MainActivity.storeSearchHistory.remove(index);
                                        MainActivity.storeSearchHistory.add(0, listSongs.get(pos));
                                    }
                                } else {
                                    MainActivity.storeSearchHistory.add(0, listSongs.get(pos));
                                }

                                // Only one entry is dropped per tap, so a list of at most 10 stays
                                // at 10. Example: 10 entries plus a new song gives 11, and index
                                // 10, the oldest, is removed.
                                if (MainActivity.storeSearchHistory.size() > 10) {
                                    MainActivity.storeSearchHistory.remove(10);
                                }
                            }
                        }
                    }).start();

                } else {
                    // Folder rows open Playlist_info with the folder entry and a fixed
                    // playlistPosition extra of 40.
                    mcontext.startActivity(new Intent(mcontext, Playlist_info.class).putExtra("playlistPosition", 40).putExtra("Folder", listSongs.get(pos)));
                }
            }
        });

        // Only song library rows open the menu, but true is returned for every row so the long
        // press is always consumed.
        holder.parent.setOnLongClickListener(view -> {
            if(forSongLibrary) {
                bottomSheetMenu = new BottomSheetMenu(mcontext, listSongs.get(pos), pos, toRemove, playIndex, adapterView.this);
                bottomSheetMenu.setAdapterCallback(adapterView.this);
                bottomSheetMenu.show(((AppCompatActivity) mcontext).getSupportFragmentManager(), "bottomMenu");
            }
            return true;
        });

        if(isSwitchView) {
            // Same menu as a long press; folder rows hide this button in their bind branch.
            holder.more_menu.setOnClickListener(view -> {
                bottomSheetMenu = new BottomSheetMenu(mcontext, listSongs.get(pos), pos, toRemove, playIndex, adapterView.this);
                bottomSheetMenu.setAdapterCallback(adapterView.this);
                bottomSheetMenu.show(((AppCompatActivity) mcontext).getSupportFragmentManager(), "bottomMenu");
            });
        }

        // This listener is attached after the checkbox state is bound above, so setting the box
        // during binding never runs it. The folder name used is the row's artist field.
        if (isSwitchView) {
            // Checking clears the folder's show flag and removes its name from
            // folderListNotSelected; unchecking sets the flag and adds the name if absent. Names
            // are matched exactly.
            holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    MainActivity.toRefreshAdapter = true;
                    // Linear search for the first exact match; -1 means the folder name is not in
                    // the list.
                    int folderIndex = -1;
                    if (MainActivity.folderListNotSelected != null) {
                        for (int i = 0; i < MainActivity.folderListNotSelected.size(); i++) {
                            if (MainActivity.folderListNotSelected.get(i).equals(listSongs.get(pos).getArtist())) {
                                folderIndex = i;
                                break;
                            }
                        }
                    } else {
                        // The list is created on first use so the add below has a target.
                        MainActivity.folderListNotSelected = new ArrayList<>();
                    }

                    if (b) {
                        if (folderIndex != -1) {
                            MainActivity.folderListNotSelected.remove(folderIndex);
                        }
                        // folderLists is indexed by the adapter position, the same as when the box
                        // was bound.
                        MainActivity.folderLists.get(pos).setShowFolder(false);
                    } else {
                        MainActivity.folderLists.get(pos).setShowFolder(true);
                        if (folderIndex == -1) {
                            MainActivity.folderListNotSelected.add(listSongs.get(pos).getArtist());
                        }
                    }
                }
            });
        }
    }

    /**
     * Passes the whole current list as parcelables under "key" and the tapped index under "pos";
     * any exception while starting is shown as a toast with its message.
     */
    private void openPlayerActivity(int pos) {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("key", listSongs);

            Intent intent = new Intent(mcontext, PlayerActivity.class);
            intent.putExtra("pos", pos).putExtras(bundle);

            mcontext.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mcontext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        // Uses the same switch as onBindViewHolder, so the count always matches the list being
        // bound.
        if(forPlaylists) return playlistGroup.size();
        else return listSongs.size();
    }


    /**
     * Looks up each row's views once so binding does not search the view tree again; both layouts
     * use this one holder type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout parent, wrapper;
        private TextView artist_name, music_title;
        private ImageView more_menu;
        private ImageView audio_thumbnail;
        public EqualizerView mVuMeterView;
        private CardView cardView, newTag;
        private CheckBox radioButton;
        private View line;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            parent = itemView.findViewById(R.id.parent);
            audio_thumbnail = itemView.findViewById(R.id.audio_thumbnail);
            artist_name = itemView.findViewById(R.id.artist_name);
            music_title = itemView.findViewById(R.id.music_title);
            more_menu = itemView.findViewById(R.id.more_options);
            line = itemView.findViewById(R.id.bottom_line);
            mVuMeterView = itemView.findViewById(R.id.indicator);
            wrapper = itemView.findViewById(R.id.wrapper);
            cardView = itemView.findViewById(R.id.card);
            radioButton = itemView.findViewById(R.id.adapter_radio_btn);
            newTag = itemView.findViewById(R.id.new_tag);
        }
    }

    /**
     * Duplicates are found by song id; a playlist with a null song list counts as not containing
     * the song. On success the song takes the playlist's name and only that row is rebound, which
     * refreshes its song count.
     */
    private void addToPlaylist(int pos) {
        int mId = music.getId();
        boolean exists = false;
        if (playlistGroup.get(pos).getSongs() != null) {
            for (MusicFiles songs : playlistGroup.get(pos).getSongs()) {
                if (songs.getId() == mId) {
                    exists = true;
                }
            }
        } else {
            exists = false;
        }
        if (exists) {
            Toast.makeText(mcontext, "Already exists", Toast.LENGTH_SHORT).show();
        } else {
            music.setPlaylist(playlistGroup.get(pos).getName());
            playlistGroup.get(pos).addSong(music);
            notifyItemChanged(pos);
            Toast.makeText(mcontext, "Added to " + playlistGroup.get(pos).getName(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the embedded picture with MediaMetadataRetriever on a new thread; a failed
     * setDataSource is ignored and release is always attempted. The result is shown through
     * runOnUiThread, so mcontext must be an AppCompatActivity; without a cover the base drawable
     * is loaded.
     */
    private void getImage(ViewHolder holder, int pos) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] cover;

                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    Uri fileUri = Uri.parse(listSongs.get(pos).getPath());
                    try
                    {
                        mmr.setDataSource(fileUri.toString());
                    }
                    catch (Exception ignored)
                    {
                    }

                    cover = mmr.getEmbeddedPicture();
                    try {
                        mmr.release();
                    } catch (Exception ignored) {
                    }

                    ((AppCompatActivity) mcontext).runOnUiThread(() -> {
                        // A holder rebound to another song meanwhile keeps that song's cover.
                        if (holder.getAdapterPosition() != pos) return;
                        try {
                            // The placeholder shows while Glide decodes the cover bytes.
                            if (cover != null) {
                                Glide.with(mcontext)
                                        .asBitmap()
                                        .placeholder(R.drawable.base)
                                        .load(cover)
                                        .fitCenter()
                                        .into(holder.audio_thumbnail);
                            } else {
                                Glide.with(mcontext)
                                        .asBitmap()
                                        .placeholder(R.drawable.base)
                                        .load(R.drawable.base)
                                        .into(holder.audio_thumbnail);
                            }
                        } catch (Exception e) {
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            // This catch covers only creating and starting the thread; failures inside it are
            // handled there.
            e.printStackTrace();
            Glide.with(mcontext)
                    .asBitmap()
                    .placeholder(R.drawable.base)
                    .load(R.drawable.base)
                    .fitCenter()
                    .into(holder.audio_thumbnail);

        }
    }

    /**
     * Copies the given songs into a new list so the caller's list object is not shared, stores the
     * query for highlighting, and rebinds every row.
     */
    public void updateArray(ArrayList<MusicFiles> localMusic, String query) {
        this.searchString = query;
        this.saveOnHistory = true;
        this.listSongs = new ArrayList<>();
        this.listSongs.addAll(localMusic);
        notifyDataSetChanged();
    }

    @Override
    public void onDelete(int pos) {
        // The dialog's delete button forwards a content URI for the song, built from its id in the
        // external audio collection, to adapterCallback; the row is not removed here, and Cancel
        // does nothing.
        this.posToDelete = pos;
        MusicFiles musicFiles = listSongs.get(pos);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom));
        builder.setMessage("Do you want to delete '" + musicFiles.getTitle() + "'");
        builder.setTitle("Delete this song?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                List<Uri> musicList = new ArrayList<>();
                musicList.add(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri("external"), musicFiles.getId()));
                if(adapterCallback != null) {
                    adapterCallback.onUriDelete(pos, musicList);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog deleteDialog = builder.create();
        deleteDialog.show();
    }

    @Override
    public void onUriDelete(int pos, List<Uri> uriList) {

    }
}
