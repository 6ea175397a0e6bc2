/*
 * Renders songs as rows in modes chosen by setForHistory: the bottom-sheet queue (forBottom), the
 * play-next list nested inside it (forBottom and onHistory), search history (onHistory only) and
 * multi-select for adding to a playlist (neither). In the queue, the highlighted row is the
 * current song; it shows a VU meter and, when MainActivity.playNextArray has entries, a nested
 * adapterSelection listing them. Taps and the cancel button edit static lists in MainActivity
 * (TempMusic, playNextArray, storeSearchHistory, selectFiles) and then notify this adapter.
 * setSongCount marks the playing song again by MainActivity.SONG_ID and writes the "n/total" label
 * in BottomSheetPlaylist.
 */
package com.example.beats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.util.ArrayList;

public class adapterSelection extends RecyclerView.Adapter<adapterSelection.ViewHolder> implements SectionTitleProvider {
    /**
     * Starts empty; setData swaps in the caller's list itself, so removals here also change that
     * list.
     */
    private ArrayList<MusicFiles> listSongs = new ArrayList<>();

    /**
     * Adapter for the play-next list inside the highlighted queue row; a new one is made on each
     * queue-mode bind.
     */
    private adapterSelection adapterNext;

    Context mcontext;

    private boolean onHistory = false;
    private boolean forBottom = false;

    /**
     * Index of the highlighted queue row seen at the last bind, or -1 before any; a tap on another
     * row uses it to clear the old highlight.
     */
    int posOld = -1;

    public adapterSelection(Context mcontext) {
        this.mcontext = mcontext;
    }

    public void setForHistory(boolean onHistory,boolean forBottom) {
        this.onHistory = onHistory;
        this.forBottom = forBottom;
    }


    /**
     * A null argument keeps the current list.
     */
    public void setData(ArrayList<MusicFiles> listSongsArray) {
        if (listSongsArray != null) {
            this.listSongs = listSongsArray;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selection_adapter, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.music_title.setText(listSongs.get(position).getTitle());
        holder.artist_name.setText(listSongs.get(position).getArtist());

        // Queue rows show a 1-based number, so position 0 shows "1".
        if (forBottom) {

            holder.cancel_Btn.setVisibility(View.VISIBLE);
            holder.selected_card.setVisibility(View.GONE);
            holder.songIndex.setVisibility(View.VISIBLE);

            holder.songIndex.setText(String.valueOf(position + 1));

            adapterNext = new adapterSelection(mcontext);

            // The current song gets bold text in MainActivity.color, and the meter replaces its
            // number; the meter runs only while MainActivity.isMusicPlaying.
            if (listSongs.get(position).isHighlight()) {
                posOld = position;
                holder.cancel_Btn.setVisibility(View.GONE);
                holder.music_title.setTypeface(holder.music_title.getTypeface(), Typeface.BOLD);
                holder.artist_name.setTypeface(holder.artist_name.getTypeface(), Typeface.BOLD);
                holder.music_title.setTextColor(MainActivity.color);
                holder.artist_name.setTextColor(MainActivity.color);

                holder.meterView.setVisibility(View.VISIBLE);
                holder.songIndex.setVisibility(View.GONE);
                holder.meterView.setColor(ContextCompat.getColor(mcontext, R.color.colorAccent));
                if (MainActivity.isMusicPlaying)
                    holder.meterView.resume(true);
                else
                    holder.meterView.pause();

                // Clears the highlight on every play-next entry, because the nested list is also
                // in forBottom mode and would otherwise draw them as the current song.
                if (MainActivity.playNextArray.size() != 0) {
                    for (MusicFiles i : MainActivity.playNextArray) {
                        i.setHighlight(false);
                    }

                    holder.linearLayout.setVisibility(View.VISIBLE);
                    adapterNext.setData(MainActivity.playNextArray);
                    adapterNext.setForHistory(true, true);
                    holder.playNextRecycler.setAdapter(adapterNext);
                    holder.playNextRecycler.setLayoutManager(new LinearLayoutManager(mcontext, LinearLayoutManager.VERTICAL, false));

                } else {
                    holder.linearLayout.setVisibility(View.GONE);
                }

            } else if(!listSongs.get(position).isHighlight()){
                holder.linearLayout.setVisibility(View.GONE);
                holder.cancel_Btn.setVisibility(View.VISIBLE);
                holder.music_title.setTypeface(holder.music_title.getTypeface(), Typeface.NORMAL);
                holder.artist_name.setTypeface(holder.artist_name.getTypeface(), Typeface.NORMAL);
                holder.music_title.setTextColor(Color.WHITE);
                holder.artist_name.setTextColor(MainActivity.gray);

                holder.meterView.setVisibility(View.GONE);
                holder.songIndex.setVisibility(View.VISIBLE);
            }
        } else if (onHistory) {
            holder.cancel_Btn.setVisibility(View.VISIBLE);
            holder.selected_card.setVisibility(View.GONE);
            holder.parent.setBackgroundColor(MainActivity.black);
        } else {
            holder.cancel_Btn.setVisibility(View.GONE);
            holder.selected_card.setVisibility(View.VISIBLE);

            // Selection is read from the song's isSelectTemp flag rather than from the holder, so
            // it survives recycling.
            if (listSongs.get(position).isSelectTemp()) {
                holder.selected_card.setVisibility(View.VISIBLE);
                holder.parent.setBackgroundColor(Color.DKGRAY);
            } else {
                holder.selected_card.setVisibility(View.GONE);
                holder.parent.setBackgroundColor(MainActivity.black);
            }
        }

        holder.cancel_Btn.setOnClickListener(v -> {
            if (forBottom) {
                if (onHistory) {
                    // In the nested play-next list, cancel removes that entry from the static list
                    // and notifies the shifted rows.
                    if (MainActivity.playNextArray.size() != 0) {
                        MainActivity.playNextArray.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, MainActivity.playNextArray.size());
                        if (MainActivity.playNextArray.size() == 0)
                            holder.linearLayout.setVisibility(View.GONE);
                    }

                } else {
                    // TempMusic is replaced by a new copy of listSongs after the removal. The
                    // background thread then recomputes POSITION_PATH_TO_FRAG as the index of the
                    // highlighted song (the last match wins) and hands it to the player.
                    if (position < MainActivity.TempMusic.size()) {
                        listSongs.remove(position);
                        MainActivity.TempMusic = new ArrayList<>();
                        MainActivity.TempMusic.addAll(listSongs);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, listSongs.size());

                        // Marks the playing song again by SONG_ID in the new TempMusic; if it was
                        // at index 4 of 10 ("5/10") and row 1 is removed, the label becomes "4/9".
                        setSongCount();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (MusicFiles i : MainActivity.TempMusic) {
                                    if (i.isHighlight()) {
                                        MainActivity.POSITION_PATH_TO_FRAG = MainActivity.TempMusic.indexOf(i);
                                    }
                                }
                                // Both update calls run on the background thread, after
                                // POSITION_PATH_TO_FRAG is set.
                                PlayerActivity.upDateArray();
                                MusicService.updateArray();
                            }
                        }).start();
                    }
                }
            } else if(SearchTab.getInstance()!=null && SearchTab.getInstance().adapterSelection!=null){
                // Search history is edited only when the search tab and its adapter exist; the
                // notify calls come first, and the range uses the size before removal.
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, MainActivity.storeSearchHistory.size());
                MainActivity.storeSearchHistory.remove(position);
            }
        });


        // Clear queue empties the play-next list and hides the section in this row.
        holder.clearQ.setOnClickListener(v -> {
            if (MainActivity.playNextArray.size() != 0) {
                MainActivity.playNextArray.clear();
            }
            holder.linearLayout.setVisibility(View.GONE);
        });


        holder.parent.setOnClickListener(v -> {
            if (forBottom) {
                if (onHistory) {
                    // Plays the TempMusic song with the entry's id, and drops that entry from
                    // play-next. If no id matches, nothing happens.
                    int idSearch = MainActivity.playNextArray.get(position).getId();
                    for (MusicFiles i : MainActivity.TempMusic) {
                        if (i.getId() == idSearch) {
                            int x = MainActivity.TempMusic.indexOf(i);
                            MainActivity.playNextArray.remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, MainActivity.playNextArray.size());

                            PlayerActivity.getInstance().playAtPosition(x, true);
                            break;
                        }
                    }
                } else {
                    // Tapping the current song toggles play and pause when the player activity and
                    // media player exist, then rebinds so the meter follows the new state.
                    if (listSongs.get(position).isHighlight()) {
                        if (PlayerActivity.getInstance() != null && MusicService.getInstance().mediaPlayer != null) {
                            PlayerActivity.getInstance().playPauseBtnClicked();
                            notifyItemChanged(position);
                        }
                    } else if (position < MainActivity.TempMusic.size()) {
                        PlayerActivity.getInstance().playAtPosition(position, false);
                        setSongCount();
                        if (listSongs != null) {
                            if(posOld != listSongs.size()){
                                if(posOld != -1) {
                                    listSongs.get(posOld).setHighlight(false);
                                    notifyItemChanged(posOld);
                                }
                            }

                            listSongs.get(position).setHighlight(true);
                        }
                        notifyItemChanged(position);
                    }

                }
            } else if (onHistory) {
                // Starts the player with the whole history list under "key" and the tapped index
                // as "pos".
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("key", listSongs);
                Intent intent = new Intent(mcontext, PlayerActivity.class);
                intent.putExtra("pos", position).putExtras(bundle);
                mcontext.startActivity(intent);
            } else {
                // Tapping a selected row deselects it: the matching song is removed from
                // MainActivity.selectFiles by id, and the AddToPlaylist button text is updated.
                if (listSongs.get(position).isSelectTemp()) {
                    holder.parent.setBackgroundColor(MainActivity.black);
                    listSongs.get(position).setSelectTemp(false);
                    holder.selected_card.setVisibility(View.GONE);

                    // Matches by song id. x stays -1 when nothing matches, and then nothing is
                    // removed.
                    int x = -1;
                    for (MusicFiles i : MainActivity.selectFiles) {
                        if (i.getId() == listSongs.get(position).getId()) {
                            x = MainActivity.selectFiles.indexOf(i);
                        }
                    }

                    if (x != -1) {
                        MainActivity.selectFiles.remove(x);
                    }
                    // A count of 0 hides the add button, 1 gives "Add 1 Song" and 4 gives "Add 4
                    // Songs".
                    if (MainActivity.selectFiles.size() == 0)
                        AddToPlaylist.done.setVisibility(View.GONE);
                    else if (MainActivity.selectFiles.size() == 1) {
                        AddToPlaylist.done.setText("Add 1 Song");
                    } else {
                        AddToPlaylist.done.setText("Add " + MainActivity.selectFiles.size() + " Songs");
                    }
                    // Once fewer songs are selected than listed, the Select All toggle goes back
                    // to its unticked text and state.
                    if (MainActivity.selectFiles.size() < listSongs.size()) {
                        AddToPlaylist.selectAll.setText("Select All");
                        AddToPlaylist.ticked = false;
                    }
                } else {
                    holder.parent.setBackgroundColor(Color.DKGRAY);
                    listSongs.get(position).setSelectTemp(true);
                    holder.selected_card.setVisibility(View.VISIBLE);

                    // New picks go to the front of selectFiles, so the most recent pick comes
                    // first.
                    MainActivity.selectFiles.add(0, listSongs.get(position));
                    AddToPlaylist.done.setVisibility(View.VISIBLE);
                    if (MainActivity.selectFiles.size() == 1) {
                        AddToPlaylist.done.setText("Add 1 Song");
                    } else {
                        AddToPlaylist.done.setText("Add " + MainActivity.selectFiles.size() + " Songs");
                    }
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        return listSongs.size();
    }

    @Override
    public String getSectionTitle(int position) {
        // The fast-scroll bubble shows the first character of the title, which needs a non-empty
        // title.
        return listSongs.get(position).getTitle().substring(0, 1);
    }

    /**
     * Caches every child view a row uses across the selection, history and queue modes.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView selected_card, cancel_Btn;
        private RelativeLayout parent;
        private RecyclerView playNextRecycler;
        private VuMeterView meterView;
        private LinearLayout linearLayout;

        private TextView music_title, artist_name, songIndex, clearQ;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            playNextRecycler = itemView.findViewById(R.id.play_next_bottom);
            parent = itemView.findViewById(R.id.parent_selection);
            artist_name = itemView.findViewById(R.id.artist_info);
            music_title = itemView.findViewById(R.id.song_name);
            selected_card = itemView.findViewById(R.id.selection);
            cancel_Btn = itemView.findViewById(R.id.cancel_selection);
            songIndex = itemView.findViewById(R.id.song_index);
            meterView = itemView.findViewById(R.id.indicator_bottom);
            linearLayout = itemView.findViewById(R.id.play_next_linear);

            clearQ = itemView.findViewById(R.id.clear_queue);
        }
    }

    /**
     * Walks all of TempMusic and sets the highlight only on songs whose id equals SONG_ID,
     * clearing it on the rest; pos ends at the last match. With SONG_ID -1 no flags change and pos
     * stays 0. For example, a match at index 2 of 7 songs gives "3/7" after the prefix character.
     */
    @SuppressLint("SetTextI18n")
    private void setSongCount() {

        int pos = 0;
        if (MainActivity.SONG_ID != -1) {
            for (MusicFiles ids : MainActivity.TempMusic) {
                if (ids.getId() == MainActivity.SONG_ID) {
                    ids.setHighlight(true);
                    pos = MainActivity.TempMusic.indexOf(ids);
                } else
                    ids.setHighlight(false);
            }
        }
        BottomSheetPlaylist.txtSongCount.setText("\u2e31  " + (pos + 1) + "/" + MainActivity.TempMusic.size());
    }
}
