/*
 * Shows saved playlists as rows, each with its name, a song count and the embedded cover art of
 * its first song. Tapping a row opens the playlist details by position. The small play button
 * starts the player with the playlist's songs from index 0. A long press vibrates and offers
 * delete or rename. Delete edits MainActivity.playlistGroups rather than the field and then
 * notifies this adapter, so the rows only stay in step when setPlaylistGroup was given that same
 * list.
 */
package com.example.beats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.example.beats.fragments.playlistFragment;

import java.util.ArrayList;

/**
 * Serves two modes chosen by forPlaylists. Once setPlaylistGroup has run, rows come from playlistGroup.
 * Before that, rows come from listSongs, which this class never fills, so the list shows no rows.
 */
public class adapterFavType extends RecyclerView.Adapter<adapterFavType.ViewHolderFav> {
    /**
     * Null until setPlaylistGroup runs; getItemCount only reads it once forPlaylists is true.
     */
    private ArrayList<PlaylistGroup> playlistGroup;
    private ArrayList<MusicFiles> listSongs = new ArrayList<>();

    /**
     * Starts activities and is cast to AppCompatActivity in getImage and to Activity for the
     * rename dialog, so covers only load when it is an AppCompatActivity.
     */
    Context mcontext;

    /**
     * setPlaylistGroup turns this on, and nothing in this class turns it off again.
     */
    boolean forPlaylists = false;

    public adapterFavType(Context mcontext) {
        this.mcontext = mcontext;
    }

    /**
     * Keeps the given list itself, not a copy, and switches the adapter into playlist mode without
     * sending any change notification.
     */
    public void setPlaylistGroup(ArrayList<PlaylistGroup> playlistGroup) {
        forPlaylists = true;
        this.playlistGroup=playlistGroup;
    }

    @NonNull
    @Override
    public adapterFavType.ViewHolderFav onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_adapter, parent, false);
        return new adapterFavType.ViewHolderFav(view);
    }

    @Override
    public void onBindViewHolder(@NonNull adapterFavType.ViewHolderFav  holder, @SuppressLint("RecyclerView") int position) {
        if (forPlaylists) {
            holder.music_title.setText(playlistGroup.get(position).getName());

            // Builds the count label from getSize: 0 gives "Empty Playlist", 1 gives "1 Song" and
            // 3 gives "3 Songs".
            if (playlistGroup.get(position).getSize() == 0) {
                holder.artist_name.setText("Empty Playlist");
            } else if (playlistGroup.get(position).getSize() == 1) {
                holder.artist_name.setText("1 Song");
            } else {
                holder.artist_name.setText(playlistGroup.get(position).getSize() + " Songs");
            }

            // A null or empty song list falls back to the base drawable without starting a thread;
            // otherwise the first song's path is used for the cover.
            if(playlistGroup.get(position).getSongs()==null || playlistGroup.get(position).getSongs().size() ==0) {
                holder.audio_thumbnail.setImageResource(R.drawable.base);
            } else {
                Uri uriTemp = Uri.parse(playlistGroup.get(position).getSongs().get(0).getPath());
                getImage(uriTemp,holder);
            }
        }

            // Listeners are set again on every bind and capture this bind's position, so they
            // replace whatever a recycled holder carried.
            holder.miniPlayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gives press feedback by shrinking the button to 90% over 50 ms, then
                    // restoring it over another 50 ms in the end action.
                    holder.miniPlayBtn.animate().setDuration(50).scaleX(0.9f).scaleY(0.9f).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            holder.miniPlayBtn.animate().setDuration(50).scaleY(1f).scaleX(1f).start();
                        }
                    });

                    // Passes the playlist's whole song list under "key" with "pos" 0, so playback
                    // begins at its first song.
                    if (playlistGroup.get(position).getSongs().size() != 0) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("key", (playlistGroup.get(position).getSongs()));
                        mcontext.startActivity(new Intent(mcontext, PlayerActivity.class).putExtra("pos", 0).putExtras(bundle));
                    } else {
                        Toast.makeText(mcontext, "Empty Playlist", Toast.LENGTH_SHORT).show();
                    }
                    }
            });

            // The position sent as "playlistPosition" is the playlist's index in the list at bind
            // time.
            holder.parent.setOnClickListener(v->{
                if (forPlaylists) {
                    mcontext.startActivity(new Intent(mcontext, Playlist_info.class).putExtra("playlistPosition", position));
                }
            });

            holder.parent.setOnLongClickListener(v->{
                Vibrator vibrator  = (Vibrator) mcontext.getSystemService(Context.VIBRATOR_SERVICE);

                // createOneShot needs API 26, so older devices use the duration-only overload;
                // amplitude 1 is the weakest non-zero strength.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 26
                    vibrator.vibrate(VibrationEffect.createOneShot(50, 1));
                } else {
                    //deprecated in API 26(Android 8))
                    vibrator.vibrate(50);
                }

                PopupMenu popupMenu = new PopupMenu(mcontext,v);
                popupMenu.getMenuInflater().inflate(R.menu.popup_fav,popupMenu.getMenu());

                    // The popup_fav menu also holds a change_view entry, which is hidden for these
                    // rows.
                    popupMenu.getMenu().findItem(R.id.change_view).setVisible(false);
                popupMenu.show();
                // The listener is attached just after show(), but items can only be picked later,
                // so no choice is missed.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int menuId = item.getItemId();
                        if (menuId == R.id.delete_playlist) {
                            // Delete only asks for confirmation in playlist mode; the actual
                            // removal waits for the positive button.
                            if(forPlaylists){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom));
                                    builder.setMessage("Do you want to delete this playlist ?");
                                    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Removes the entry, then notifies the removal and the
                                            // shifted range so later rows rebind with their new
                                            // indexes; playlistFragment.updateArray is called only
                                            // when the last playlist is gone.
                                            MainActivity.playlistGroups.remove(position);
                                            notifyItemRemoved(position);
                                            notifyItemRangeChanged(position, MainActivity.playlistGroups.size());
                                            if (MainActivity.playlistGroups.size() == 0) {
                                                playlistFragment.updateArray();
                                            }
                                        }
                                    });
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                        } else if (menuId == R.id.rename_playlist) {
                            // The rename dialog is told which row to act on through setPosition,
                            // and its window background is made transparent so only its own layout
                            // shows.
                            CustomDialog customDialog = new CustomDialog((Activity) mcontext,true);
                            customDialog.setPosition(position);
                            customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            customDialog.show();
                        }
                        // Returning false leaves the menu click unconsumed by this listener.
                        return false;
                    }
                });
                // The long press is consumed, so the click listener does not fire on release.
                return true;
            });

    }

    @Override
    public int getItemCount() {
        if(forPlaylists) {
            return playlistGroup.size();
        }
        return listSongs.size();
    }

    /**
     * Looks up the row's child views once, so binding does no view searches.
     */
    public class ViewHolderFav extends RecyclerView.ViewHolder{
        private ImageView audio_thumbnail, miniPlayBtn;
        private TextView music_title, artist_name;
        private RelativeLayout parent;


        public ViewHolderFav(@NonNull View itemView) {
            super(itemView);
            parent = itemView.findViewById(R.id.fav_parent);
            audio_thumbnail = itemView.findViewById(R.id.fav_thumb);
            artist_name = itemView.findViewById(R.id.fav_artist);
            music_title = itemView.findViewById(R.id.fav_title);
            miniPlayBtn = itemView.findViewById(R.id.fav_min_play_btn);
        }
    }

    /**
     * One cross-fade factory is shared by every cover load; cross-fade lets the placeholder fade
     * out while the bitmap fades in.
     */
    final DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true)
            .build();
    /**
     * Starts a new thread on each call to read the file's embedded picture, then moves to the UI
     * thread to show it with Glide or to show the base drawable when there is no picture.
     */
    private void getImage(Uri uri, ViewHolderFav  holder) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    // A failure to open the source is swallowed, so the method still goes on to
                    // the picture read and the release.
                    try {
                        retriever.setDataSource(uri.toString());
                    } catch (Exception e) {
                    }

                    byte[] embedPic = retriever.getEmbeddedPicture();
                    try {
                        // Release comes before the hop to the UI thread because the picture bytes
                        // are already held in embedPic.
                        retriever.release();
                    } catch (Exception ignored) {
                    }

                    ((AppCompatActivity) mcontext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (embedPic != null) {
                                try {
                                    // Shows base while decoding and uses thumbnail(0.5f) to
                                    // display a half-size load first.
                                    Glide.with(mcontext).asBitmap().placeholder(R.drawable.base).transition(BitmapTransitionOptions.withCrossFade(factory)).load(embedPic).fitCenter().thumbnail(0.5f).into(holder.audio_thumbnail);
                                } catch (Exception ex) { }
                            } else {
                                holder.audio_thumbnail.setImageResource(R.drawable.base);
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            // Only failures to create or start the thread reach here, and the row then keeps the
            // base drawable.
            e.printStackTrace();
            holder.audio_thumbnail.setImageResource(R.drawable.base);
        }
    }
}
