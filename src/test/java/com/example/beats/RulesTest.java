/*
 * Checks the rules the screens rely on: the time text from formattedTime, the title filter in
 * AddToPlaylist.sortFiles, MusicFiles surviving Parcel and Gson round trips, the new-playlist
 * dialog's default name, empty-name check and cap of eight, and SongInfo's format label and size
 * text. The first three call static code directly, and the last two go through the main screen
 * with the shared BeatsTest helpers.
 */
package com.example.beats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the jobs rest on: time text, queue filtering, playlist names and cap, song data and details texts. */
public class RulesTest extends BeatsTest {

    private static MusicFiles file(String title, int id) {
        return new MusicFiles("/m/" + title + ".mp3", title, "Artist", "70000", id);
    }

    @Test
    public void formattedTimePadsSecondsAndNeverFoldsIntoHours() {
        // Seconds become minutes:seconds with two-digit seconds, so 125 gives "2:05". Minutes
        // never turn into hours: 3725 gives "62:05".
        assertEquals("0:00", Methods.formattedTime(0));
        assertEquals("2:05", Methods.formattedTime(125));
        assertEquals("1:30", Methods.formattedTime(90));
        assertEquals("62:05", Methods.formattedTime(3725));
    }

    @Test
    public void sortFilesDropsEverySongWhoseTitleContainsAQueuedTitle() {
        ArrayList<MusicFiles> all = new ArrayList<>(Arrays.asList(file("Rain", 1), file("Rain Song", 2), file("Sun", 3), file("Rainy", 4)));
        // Any song whose title contains a queued title is dropped, so "Rain" removes "Rain", "Rain
        // Song" and "Rainy" and leaves only "Sun". The input list keeps all four, and an empty
        // queue keeps every song.
        ArrayList<MusicFiles> left = AddToPlaylist.sortFiles(new ArrayList<>(Arrays.asList(file("Rain", 9))), all);
        assertEquals(1, left.size());
        assertEquals("Sun", left.get(0).getTitle());
        assertEquals(4, all.size());
        assertEquals(4, AddToPlaylist.sortFiles(new ArrayList<>(), all).size());
    }

    @Test
    public void musicFilesKeepEveryFieldThroughAParcelAndThroughGson() {
        MusicFiles song = file("Rain", 7);
        song.setHighlight(true);
        song.setSelectTemp(true);
        song.setShowFolder(true);
        song.setPlaylist("Mix");
        Parcel parcel = Parcel.obtain();
        song.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before CREATOR reads it back.
        parcel.setDataPosition(0);
        MusicFiles parcelled = MusicFiles.CREATOR.createFromParcel(parcel);
        List<MusicFiles> gsonned = new Gson().fromJson(new Gson().toJson(Arrays.asList(song)),
                new TypeToken<ArrayList<MusicFiles>>() {}.getType());
        for (MusicFiles copy : Arrays.asList(parcelled, gsonned.get(0))) {
            assertEquals(song.getPath(), copy.getPath());
            assertEquals("Rain", copy.getTitle());
            assertEquals("Artist", copy.getArtist());
            assertEquals("70000", copy.getDuration());
            assertEquals(7, copy.getId());
            assertTrue(copy.isHighlight() && copy.isSelectTemp() && copy.isShowFolder());
            assertEquals("Mix", copy.getPlaylist());
        }
    }

    private View newPlaylistDialog(MainActivity main) {
        click(view(main), R.id.add_playlist);
        return dialog().getWindow().getDecorView();
    }

    @Test
    public void theNewPlaylistNameSkipsTakenNumbersAnEmptyNameIsRefusedAndEightIsTheCap() {
        MainActivity main = launch();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        host.idle();
        // With only "New Playlist 2" taken, the dialog proposes "New Playlist 1". After that group
        // is renamed "Mix", it proposes "New Playlist 2".
        MainActivity.playlistGroups.add(new PlaylistGroup("New Playlist 2", new ArrayList<>()));
        assertEquals("New Playlist 1", text(newPlaylistDialog(main), R.id.new_play_text));
        dialog().dismiss();
        MainActivity.playlistGroups.set(0, new PlaylistGroup("Mix", new ArrayList<>()));
        View dialog = newPlaylistDialog(main);
        assertEquals("New Playlist 2", text(dialog, R.id.new_play_text));

        EditText name = dialog.findViewById(R.id.new_play_text);
        name.setText("");
        // An empty name sets the required error on the field, keeps the dialog open and adds no
        // group.
        click(dialog, R.id.btn_yes);
        assertEquals(host.app.getString(R.string.required), name.getError().toString());
        assertTrue(dialog().isShowing());
        assertEquals(1, MainActivity.playlistGroups.size());
        name.setText("Evening");
        click(dialog, R.id.btn_yes);
        assertEquals("Evening", MainActivity.playlistGroups.get(0).getName());

        while (MainActivity.playlistGroups.size() < 8) MainActivity.playlistGroups.add(new PlaylistGroup("P", new ArrayList<>()));
        dialog().dismiss();
        click(view(main), R.id.add_playlist);
        // With eight groups, the add button only shows a toast and opens no dialog.
        assertEquals("Oops! Can't create more playlist", toast());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void songDetailsGiveSizesInKbOrMbAndFormatsByMimeType() {
        MainActivity main = launch();
        String[][] formats = {{"audio/mp4", "m4a"}, {"audio/ogg", "ogg"}, {"audio/x-ms-wma", "wma"}, {"audio/flac", "mp3"}};
        MusicFiles song = MainActivity.musicFiles.get(0);
        for (String[] format : formats) {
            ContentValues mime = new ContentValues();
            mime.put("mime_type", format[0]);
            // A null selection sets the MIME type of every audio row. On each pass, the details
            // screen maps it to a label, and audio/flac falls to "mp3".
            host.app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mime, null, null);
            View menu = songMenu(main, main.findViewById(R.id.mysongRecyclerview), 0);
            click(menu, R.id.songinfo);
            SongInfo info = follow(main, SongInfo.class).get();
            assertEquals(format[1], text(view(info), R.id.i_format));
            // The expected texts match bytes divided by 1000 with the fraction dropped for KB:
            // 524288 gives "524.0 KB", and 1048576 still shows as "1048.0 KB". 5242880, which is 5
            // × 1048576, shows as "5.0 MB".
            assertEquals("5.0 MB", info.size(5242880L));
            assertEquals("524.0 KB", info.size(524288L));
            assertEquals("1048.0 KB", info.size(1048576L));
        }
        // Changing the MIME types leaves the first song's title unchanged.
        assertEquals(song.getTitle(), MainActivity.musicFiles.get(0).getTitle());
    }
}
