/*
 * Robolectric tests for favourites, recently played, user playlists and the play-next queue. They
 * move through MainActivity, Playlist_info, AddToPlaylist and the queue bottom sheet, and check
 * the static MainActivity lists (favourites, recentlyPlayed, playlistGroups, playNextArray,
 * TempMusic, selectFiles) directly. Several tests stop the main screen, replace a static list with
 * an empty one and relaunch, which shows the data is reloaded from storage rather than kept in
 * memory. The private helpers open the playlists page, create a playlist through its dialog and
 * make a real long press from touch events.
 */
package com.example.beats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** Jobs 6, 7, 8 and 9: favourites, recently played, playlists and the queue. */
public class PlaylistTest extends BeatsTest {

    private MainActivity playlistsTab() {
        MainActivity main = launch();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        host.idle();
        return main;
    }

    private void createPlaylist(MainActivity main, String name) {
        click(view(main), R.id.add_playlist);
        View dialog = dialog().getWindow().getDecorView();
        // When the name is null, the text field is left alone, so the playlist keeps the name the
        // dialog proposed.
        if (name != null) ((EditText) dialog.findViewById(R.id.new_play_text)).setText(name);
        click(dialog, R.id.btn_yes);
    }

    /** A finger held on the view past the long-press timeout, then lifted. */
    private void holdAndLift(View v) {
        // Both events share one down time. The clock moves past the long-press timeout between
        // them, so the long-press callback fires while the finger is still down, and the lift then
        // comes as a separate event.
        long down = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        host.play(android.view.ViewConfiguration.getLongPressTimeout() + 100);
        v.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        host.idle();
    }

    @Test
    public void theHeartTogglesAFavouriteThatIsSavedAndListedOnItsCard() {
        MainActivity main = launch();
        PlayerActivity player = play(main, 2);
        MusicFiles song = MainActivity.musicFiles.get(2);
        // The heart adds the song to favourites and saves it under TASKS/FAV_SONGS, where the
        // stored text contains the title.
        click(view(player), R.id.favourite);
        assertEquals("Selected as Favourite ", toast());
        assertTrue(host.app.getSharedPreferences("TASKS", 0).getString("FAV_SONGS", "").contains(song.getTitle()));

        // The pager is moved to the playlists page before going back, so the favourites card is on
        // screen and shows the count "1 Song".
        player.finish();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        main = backToMain();
        assertEquals("1 Song", text(view(main), R.id.fav_songNum));
        click(view(main), R.id.lay_fav);
        Playlist_info favourites = follow(main, Playlist_info.class).get();
        RecyclerView list = favourites.findViewById(R.id.recycler_playlist_info);
        assertEquals(song.getTitle(), text(row(list, 0), R.id.music_title));

        // The finished player is still held, so its heart can be tapped again. A second tap
        // removes the song and empties the static list.
        click(view(player), R.id.favourite);
        assertEquals("Removed from Favourites", toast());
        assertTrue(MainActivity.favourites.isEmpty());
    }

    @Test
    public void everyPlayedSongGoesToTheFrontOfRecentlyPlayedWhichIsSavedOnExit() {
        MainActivity main = launch();
        PlayerActivity player = play(main, 0);
        // Play 0, next to 1, previous to 0 gives two entries, not three: a song played again moves
        // to the front instead of being added twice.
        click(view(player), R.id.next);
        click(view(player), R.id.previous);
        assertEquals(2, MainActivity.recentlyPlayed.size());
        assertEquals(MainActivity.musicFiles.get(0).getId(), MainActivity.recentlyPlayed.get(0).getId());
        assertEquals(MainActivity.musicFiles.get(1).getId(), MainActivity.recentlyPlayed.get(1).getId());

        // Adding 38 made-up entries fills the list to 40. Next to song 1 moves it to the front and
        // keeps the size at 40. Next to song 2 adds a new entry at the front and drops the tail
        // "Old 37", so index 39 is now "Old 36".
        for (int i = 0; i < 38; i++) MainActivity.recentlyPlayed.add(new MusicFiles("/x/" + i, "Old " + i, "A", "70000", 1000 + i));
        click(view(player), R.id.next);
        click(view(player), R.id.next);
        assertEquals(40, MainActivity.recentlyPlayed.size());
        assertEquals(MainActivity.musicFiles.get(2).getId(), MainActivity.recentlyPlayed.get(0).getId());
        assertEquals(MainActivity.musicFiles.get(1).getId(), MainActivity.recentlyPlayed.get(1).getId());
        assertEquals("Old 36", MainActivity.recentlyPlayed.get(39).getTitle());

        player.finish();
        main = backToMain();
        // Leaving the app with back saves the list as JSON under Recent/RecPlayed, newest first,
        // so the text starts with song 2's path field.
        main.onBackPressed();
        host.idle();
        String saved = host.app.getSharedPreferences("Recent", 0).getString("RecPlayed", "");
        assertTrue(saved.startsWith("[{\"path\":\"" + MainActivity.musicFiles.get(2).getPath()));

        click(view(main), R.id.lay_recently);
        Playlist_info recent = follow(main, Playlist_info.class).get();
        RecyclerView list = recent.findViewById(R.id.recycler_playlist_info);
        // The screen lists only the three songs that were really played. The 38 made-up entries
        // with /x/ paths are not counted.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Recently played", text(view(recent), R.id.playlist_name));
    }

    @Test
    public void playlistsAreCreatedRenamedFilledAndKeptAcrossRestarts() {
        MainActivity main = playlistsTab();
        click(view(main), R.id.add_playlist);
        View dialog = dialog().getWindow().getDecorView();
        // With no playlists yet, the dialog proposes "New Playlist 1", and a new playlist's card
        // shows "Empty Playlist".
        assertEquals("New Playlist 1", text(dialog, R.id.new_play_text));
        click(dialog, R.id.btn_yes);
        assertEquals("New Playlist Created", toast());
        RecyclerView created = main.findViewById(R.id.rel_created);
        assertEquals("New Playlist 1", text(row(created, 0), R.id.fav_title));
        assertEquals("Empty Playlist", text(row(created, 0), R.id.fav_artist));

        holdAndLift(row(created, 0).findViewById(R.id.fav_parent));
        // A long press opens the card's menu and must not also open the playlist, so no activity
        // is started.
        assertNull(shadowOf(main).getNextStartedActivity());
        pickMenu(R.id.rename_playlist);
        dialog = dialog().getWindow().getDecorView();
        assertEquals("Rename Playlist", text(dialog, R.id.txt_dia));
        ((EditText) dialog.findViewById(R.id.new_play_text)).setText("Road Trip");
        click(dialog, R.id.btn_yes);
        assertEquals("Playlist renamed", toast());
        assertEquals("Road Trip", text(row(created, 0), R.id.fav_title));

        click(row(created, 0), R.id.fav_parent);
        Playlist_info playlist = follow(main, Playlist_info.class).get();
        assertEquals("Road Trip", text(view(playlist), R.id.playlist_name));
        click(view(playlist), R.id.add_playlist_info);
        AddToPlaylist add = follow(playlist, AddToPlaylist.class).get();
        RecyclerView choices = add.findViewById(R.id.playlist_group);
        // The add screen offers every library song, which is four here. The button label counts
        // the selection: "Add 1 Song" for one and "Add 4 Songs" for more.
        assertEquals(4, choices.getAdapter().getItemCount());
        click(row(choices, 0), R.id.parent_selection);
        assertEquals("Add 1 Song", text(view(add), R.id.add_done));
        click(view(add), R.id.select_all);
        assertEquals("Add 4 Songs", text(view(add), R.id.add_done));
        click(view(add), R.id.add_done);
        assertEquals("4 songs added to Road Trip", toast());
        assertEquals(4, MainActivity.playlistGroups.get(0).getSize());

        // The main screen is stopped so the playlists get saved. The static list is then cleared,
        // so the relaunch can only get them back from storage.
        mainScreen.pause().stop();
        host.idle();
        MainActivity.playlistGroups = new ArrayList<>();
        main = launch();
        assertEquals("Road Trip", MainActivity.playlistGroups.get(0).getName());
        assertEquals(4, MainActivity.playlistGroups.get(0).getSize());
    }

    @Test
    public void aPlaylistDropsOneSongOrAllAndSwitchesToGrid() {
        MainActivity main = playlistsTab();
        createPlaylist(main, "Mix");
        // The songs are set directly on the group, so the card's adapter must be told that its
        // data changed.
        MainActivity.playlistGroups.get(0).setSongs(new ArrayList<>(MainActivity.musicFiles.subList(0, 3)));
        RecyclerView created = main.findViewById(R.id.rel_created);
        created.getAdapter().notifyDataSetChanged();
        click(row(created, 0), R.id.fav_parent);
        org.robolectric.android.controller.ActivityController<Playlist_info> screen = follow(main, Playlist_info.class);
        Playlist_info playlist = screen.get();
        RecyclerView list = playlist.findViewById(R.id.recycler_playlist_info);
        assertEquals("3 Songs", text(view(playlist), R.id.playlist_info));
        // Opening a song's folder starts a second Playlist_info. The first screen is stopped and
        // then restarted, to check that its playlist index survives the trip, and the add intent
        // still carries playlistIndex 0.
        click(songMenu(playlist, list, 0), R.id.parent_folder);
        Playlist_info folder = follow(playlist, Playlist_info.class).get();
        screen.pause().stop();
        folder.finish();
        screen.restart().resume();
        host.idle();
        click(view(playlist), R.id.add_playlist_info);
        assertEquals(0, shadowOf(playlist).getNextStartedActivity().getIntExtra("playlistIndex", -1));

        View menu = songMenu(playlist, list, 1);
        // Inside a playlist, the song menu's delete item reads "Remove" and takes the song out of
        // the playlist only, leaving 2 of 3.
        assertEquals("Remove", text(menu, R.id.bottom_delete_txt));
        click(menu, R.id.delete);
        assertEquals(2, MainActivity.playlistGroups.get(0).getSize());
        assertEquals("2 Songs", text(view(playlist), R.id.playlist_info));

        click(view(playlist), R.id.playlist_more);
        pickMenu(R.id.change_view);
        // Changing the view switches the adapter to item type 1 (grid) and saves ListView as
        // false.
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertFalse(host.app.getSharedPreferences("MyPrefsFile", 0).getBoolean("ListView", true));

        click(view(playlist), R.id.playlist_more);
        // Deleting from inside the playlist empties its songs but keeps the group, so it has size
        // 0 but still exists.
        pickMenu(R.id.delete_playlist);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, MainActivity.playlistGroups.get(0).getSize());

        playlist.finish();
        // Deleting from the card's long-press menu removes the group itself. With no playlists
        // left, the play_sample view is shown.
        row(created, 0).findViewById(R.id.fav_parent).performLongClick();
        host.idle();
        pickMenu(R.id.delete_playlist);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(MainActivity.playlistGroups.isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.play_sample).getVisibility());
    }

    @Test
    public void oneSongIsAddedToAPlaylistOnceAndToFavourites() {
        MainActivity main = playlistsTab();
        createPlaylist(main, "Duo");
        createPlaylist(main, "Solo");
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        host.idle();
        View menu = songMenu(main, main.findViewById(R.id.mysongRecyclerview), 0);
        click(menu, R.id.addto);
        AddToPlaylist add = follow(main, AddToPlaylist.class).get();
        RecyclerView groups = add.findViewById(R.id.playlist_group);
        // Row 0 is "Solo", the playlist created last, so the newest playlist is listed first.
        // Adding the same song twice is refused with "Already exists", and the size stays 1.
        click(row(groups, 0), R.id.parent);
        assertEquals("Added to Solo", toast());
        click(row(groups, 0), R.id.parent);
        assertEquals("Already exists", toast());
        assertEquals(1, MainActivity.playlistGroups.get(0).getSize());
        click(row(groups, 1), R.id.parent);
        assertEquals("Added to Duo", toast());
        host.play(1000);
        // After the list settles, only the last row hides its bottom line.
        assertEquals(View.VISIBLE, row(groups, 0).findViewById(R.id.bottom_line).getVisibility());
        assertEquals(View.GONE, row(groups, 1).findViewById(R.id.bottom_line).getVisibility());
        // Favourites refuse a duplicate in the same way as playlists.
        click(view(add), R.id.add_favourites);
        assertEquals("Added to Favourite", toast());
        click(view(add), R.id.add_favourites);
        assertEquals("Already exists", toast());

        add.finish();
        mainScreen.pause().stop();
        MainActivity.playlistGroups = new ArrayList<>();
        launch();
        // After the relaunch, only one copy of the song is still in "Solo".
        assertEquals(1, MainActivity.playlistGroups.get(0).getSize());
    }

    @Test
    public void songsWhoseTitlesHoldOneAnotherAreDeselectedAndPlayedNextAsThemselves() {
        startHost(true);
        // The title of stone_cold.mp3 is changed to "Thunder Road (Live)", which contains the
        // title "Thunder Road". A large date_added sorts it to the front of the library.
        ContentValues live = new ContentValues();
        live.put("title", "Thunder Road (Live)");
        live.put("date_added", 4000000000L);
        host.app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, live, "_display_name = ?", new String[]{"stone_cold.mp3"});
        MainActivity main = playlistsTab();
        createPlaylist(main, "Mix");
        click(row(main.findViewById(R.id.rel_created), 0), R.id.fav_parent);
        Playlist_info playlist = follow(main, Playlist_info.class).get();
        click(view(playlist), R.id.add_playlist_info);
        AddToPlaylist add = follow(playlist, AddToPlaylist.class).get();
        RecyclerView choices = add.findViewById(R.id.playlist_group);
        assertEquals("Thunder Road (Live)", text(row(choices, 3), R.id.song_name));
        // Row 3 is the Live song and row 2 is "Thunder Road". Selecting the Live song, then
        // selecting and deselecting "Thunder Road", must leave only the Live song selected, even
        // though its title contains the other one.
        click(row(choices, 3), R.id.parent_selection);
        click(row(choices, 2), R.id.parent_selection);
        click(row(choices, 2), R.id.parent_selection);
        assertEquals(1, MainActivity.selectFiles.size());
        assertEquals("Thunder Road (Live)", MainActivity.selectFiles.get(0).getTitle());
        add.finish();
        playlist.finish();

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        main = backToMain();
        assertEquals("Thunder Road (Live)", MainActivity.musicFiles.get(0).getTitle());
        // "Thunder Road" is queued to play next, and then "Blue Lagoon" is played.
        click(songMenu(main, main.findViewById(R.id.mysongRecyclerview), MainActivity.musicFiles.indexOf(song("Thunder Road"))), R.id.play_next);
        int at = MainActivity.musicFiles.indexOf(song("Blue Lagoon"));
        PlayerActivity player = play(main, at);
        click(view(player), R.id.playlist_add);
        View queue = player.getSupportFragmentManager().findFragmentByTag("tag").getView();
        // In the queue sheet, the row at the playing index holds a nested list of play-next songs.
        // Tapping its first row must play exactly "Thunder Road", not the Live song whose title
        // contains it.
        RecyclerView next = row(queue.findViewById(R.id.add_to_recycler), at).findViewById(R.id.play_next_bottom);
        click(row(next, 0), R.id.parent_selection);
        assertEquals("Thunder Road", text(view(player), R.id.songlabel));
    }

    @Test
    public void theQueueSheetShowsPositionPlaysRemovesAndTakesMoreSongs() {
        MainActivity main = launch();
        View menu = songMenu(main, main.findViewById(R.id.mysongRecyclerview), 3);
        click(menu, R.id.play_next);
        assertEquals("Song added to Queue", toast());
        PlayerActivity player = play(main, 0);
        // When a queued song is waiting, the next-song label reads "Playing songs from Queue"
        // instead of a title.
        assertEquals("Playing songs from Queue", text(view(player), R.id.next_song_title));

        click(view(player), R.id.playlist_add);
        BottomSheetPlaylist sheet = (BottomSheetPlaylist) player.getSupportFragmentManager().findFragmentByTag("tag");
        View queue = sheet.getView();
        // The sheet shows the current position over the queue length, here 1 of 4 after the queued
        // song is added.
        assertEquals("\u2022  1/4", text(queue, R.id.text_number));
        RecyclerView rows = queue.findViewById(R.id.add_to_recycler);
        View current = row(rows, 0);
        assertEquals(View.VISIBLE, current.findViewById(R.id.play_next_linear).getVisibility());
        // Only the current row shows the play-next controls, and clear_queue empties the static
        // play-next list.
        click(current, R.id.clear_queue);
        assertTrue(MainActivity.playNextArray.isEmpty());

        // Removing row 3 shrinks the queue to 3, and the position prefix changes to its second
        // character.
        click(row(rows, 3), R.id.cancel_selection);
        assertEquals(3, MainActivity.TempMusic.size());
        assertEquals("\u2e31  1/3", text(queue, R.id.text_number));
        click(row(rows, 1), R.id.parent_selection);
        MusicFiles playing = MainActivity.TempMusic.get(1);
        assertEquals(playing.getTitle(), text(view(player), R.id.songlabel));
        // Removing row 0, the earlier song, moves the playing song to index 0. The heart still
        // marks that song, and next then plays the new TempMusic.get(1).
        click(row(rows, 0), R.id.cancel_selection);
        click(view(player), R.id.favourite);
        assertEquals(playing.getId(), MainActivity.favourites.get(0).getId());
        click(view(player), R.id.next);
        assertEquals(MainActivity.TempMusic.get(1).getTitle(), text(view(player), R.id.songlabel));

        click(queue, R.id.add_songs_bottom);
        Intent addIntent = shadowOf(player).getNextStartedActivity();
        // The queue's add button opens AddToPlaylist with position -2. The screen is then built
        // from that delivered intent to act on the queue.
        assertEquals(-2, addIntent.getIntExtra("position", 0));
        AddToPlaylist add = Robolectric.buildActivity(AddToPlaylist.class, host.delivered(addIntent)).setup().get();
        click(view(add), R.id.add_playlist);
        assertEquals("Local songs added to Queue", toast());
        // With three of the four library songs in the queue, adding the local songs puts in only
        // the missing one, back to 4. The new entry is tagged "Queue" and also appears in the
        // player's own list.
        assertEquals(4, MainActivity.TempMusic.size());
        assertEquals("Queue", MainActivity.TempMusic.get(3).getPlaylist());
        assertEquals(4, PlayerActivity.listSongsPlayer.size());

        MainActivity.TempMusic.remove(3);
        // Each following source is tried after removing one entry again. The favourites (song 3)
        // and the "Mix" group of all songs each bring the queue back to exactly four.
        MainActivity.favourites = new ArrayList<>(MainActivity.musicFiles.subList(3, 4));
        click(view(add), R.id.add_favourites);
        assertEquals("Favourite songs added to Queue", toast());
        assertEquals(4, MainActivity.TempMusic.size());
        MainActivity.TempMusic.remove(3);
        MainActivity.playlistGroups.add(new PlaylistGroup("Mix", new ArrayList<>(MainActivity.musicFiles)));
        add = Robolectric.buildActivity(AddToPlaylist.class, host.delivered(addIntent)).setup().get();
        click(row(add.findViewById(R.id.playlist_group), 0), R.id.parent);
        assertEquals("Mix songs added to queue", toast());
        assertEquals(4, MainActivity.TempMusic.size());
    }
}

