/*
 * Shows a small dialog with one text field and Yes/No buttons, used in three modes: choosing the
 * player's seek step, renaming the playlist at a given index, or creating a new playlist. It reads
 * and changes the shared static playlist list held by MainActivity, and after a change it tells
 * the playlist fragment and AddToPlaylist to refresh. The constructor fixes the rename mode, but
 * setPosition and setForFastChange must be called before onCreate runs, because onCreate picks the
 * mode and fills the field from them. The seek mode takes priority over both playlist modes.
 */
package com.example.beats;

import static com.example.beats.MainActivity.playlistGroups;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beats.fragments.playlistFragment;

import java.util.ArrayList;

public class CustomDialog extends Dialog implements
        View.OnClickListener {
    public Activity activity;
    public TextView yes;
    public TextView no;
    public TextView title;
    private EditText editText;
    private boolean rename = false;
    private boolean forFastChange = false;
    /**
     * -1 means no playlist is chosen; rename mode indexes playlistGroups with this value in
     * onCreate, so setPosition must supply a valid index first.
     */
    private int position = -1;
    private String playlistName;
    /**
     * Number in the suggested "New Playlist N" name; it is set only in create mode and only when
     * the shared list exists.
     */
    private int newPlaylistNumber;
    private PlayerActivityCallback playerActivityCallback;

    public CustomDialog(Activity activity, boolean rename) {
        super(activity);
        this.activity = activity;
        this.rename = rename;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Switches the dialog to the seek-step mode; the callback receives the entered number when Yes
     * is pressed.
     */
    public void setForFastChange(boolean forFastChange, PlayerActivityCallback playerActivityCallback) {
        this.forFastChange = forFastChange;
        this.playerActivityCallback = playerActivityCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        title = findViewById(R.id.txt_dia);
        editText = findViewById(R.id.new_play_text);
        yes = findViewById(R.id.btn_yes);
        no = findViewById(R.id.btn_no);
        if (forFastChange) {
            title.setText(R.string.seek_message);
            // Digits only, so the Yes handler has to deal with a value that is empty or too large,
            // but not with other text.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setText(String.valueOf(PlayerActivity.FAST_DURATION), TextView.BufferType.EDITABLE);
            editText.setHint(R.string.seek_message);
        } else if (!rename) {
            if (playlistGroups != null) {

                //generate default playList name
                newPlaylistNumber = playlistGroups.size() + 1;
                String newPlaylistName = "New Playlist " + newPlaylistNumber;
                // Each outer pass rescans every group and lowers the number once for each group
                // whose name contains the current candidate. Example: with groups "New Playlist 3"
                // then "New Playlist 2", the candidate starts at 3, the first group drops it to 2,
                // the second drops it to 1, and "New Playlist 1" is suggested.
                for (int i = 0; i < playlistGroups.size(); i++) {
                    for (PlaylistGroup group : playlistGroups) {
                        if (group.getName().contains(newPlaylistName)) {
                            newPlaylistNumber = newPlaylistNumber - 1;
                            newPlaylistName = "New Playlist " + newPlaylistNumber;
                        }
                    }
                }
                editText.setText(newPlaylistName, TextView.BufferType.EDITABLE);
            }
        } else {
            //Show the current name of the playlist being renamed
            title.setText("Rename Playlist");
            // position must be a valid index into the shared list here, set through setPosition
            // before the dialog is shown.
            editText.setText(playlistGroups.get(position).getName(), TextView.BufferType.EDITABLE);
        }
        editText.requestFocus();
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                String editTextString = editText.getText().toString();
                // An empty field shows an error and keeps the dialog open; every branch that does
                // not break out early ends in dismiss.
                if (!editTextString.isEmpty()) {
                    if (forFastChange) {
                        // The field accepts digits only and is non-empty here. A number too big
                        // for an int keeps the dialog open with the hint shown as the error.
                        try {
                            playerActivityCallback.onValueChange(Integer.parseInt(editTextString));
                        } catch (NumberFormatException e) {
                            editText.setError(activity.getString(R.string.seek_message));
                            break;
                        }
                    } else {
                        if (rename) {
                            //if Edittext is kept empty, then retain the original name
                            playlistName = String.valueOf(editText.getText());
                            if (playlistName.length() == 0)
                                playlistName = playlistGroups.get(position).getName();
                            else {
                                // The name is changed in place in the shared list and in the
                                // playlist info screen's name view; any exception from that view
                                // is ignored so the rename still completes.
                                if (position != -1) {
                                    playlistGroups.get(position).setName(playlistName);
                                    try {
                                        Playlist_info.playlistName.setText(playlistName);
                                    } catch (Exception ignored) {

                                    }
                                }
                                Toast.makeText(activity, "Playlist renamed", Toast.LENGTH_SHORT).show();
                                playlistFragment.updateArray();
                            }
                        } else {
                            playlistName = editText.getText().toString();
                            if (playlistName.length() == 0)
                                playlistName = "New Playlist " + (newPlaylistNumber + 1);
                            else {
                                // The new playlist is inserted first, and then both list views are
                                // told that an item was added.
                                createPlaylist();
                                Toast.makeText(activity, "New Playlist Created", Toast.LENGTH_SHORT).show();
                                playlistFragment.addArray();
                                AddToPlaylist.addArray();
                            }
                        }
                    }
                    dismiss();
                } else {
                    editText.setError(activity.getString(R.string.required));
                }
                break;
            case R.id.btn_no:
                dismiss();

                break;
            default:
                break;
        }

    }

    /**
     * Inserts a new, empty playlist at index 0 of the shared list, creating that list first if
     * MainActivity has none, so the newest playlist comes first. The capacity of 10 only sizes the
     * backing array.
     */
    private void createPlaylist() {
        ArrayList<MusicFiles> newList = new ArrayList<>(10);
        if (playlistGroups != null) playlistGroups.add(0, new PlaylistGroup(playlistName, newList));
        else {
            playlistGroups = new ArrayList<>();
            playlistGroups.add(0, new PlaylistGroup(playlistName, newList));
        }
    }
}
