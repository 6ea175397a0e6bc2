package com.example.beats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

/** Jobs 12 and 13: song details, tag and cover editing, deleting a song. */
public class SongTest extends BeatsTest {

    /**
     * Opens the bottom menu for the row at index in the song list, taps its song-info entry and
     * returns the SongInfo that starts.
     */
    private SongInfo details(MainActivity main, int index) {
        View menu = songMenu(main, main.findViewById(R.id.mysongRecyclerview), index);
        click(menu, R.id.songinfo);
        return follow(main, SongInfo.class).get();
    }

    /** Done, then the user grants the write request that SongInfo asks the system for. */
    private void saveTags(SongInfo info) {
        click(view(info), R.id.change_done);
        // The request code is checked first because the grant below is delivered under that same
        // code.
        assertEquals(SongInfo.REQUEST_CODE_PERMISSION, shadowOf(info).getLastIntentSenderRequest().requestCode);
        info.onActivityResult(SongInfo.REQUEST_CODE_PERMISSION, Activity.RESULT_OK, null);
        // Done is expected to stay hidden until the save finishes. The loop calls host.idle at
        // most 100 times; each call sleeps six times for 15 ms, so the wait is about 9 seconds.
        // The final idle then delivers anything posted at the end of the save.
        for (int i = 0; i < 100 && view(info).findViewById(R.id.change_done).getVisibility() != View.VISIBLE; i++) host.idle();
        host.idle();
    }

    @Test
    public void detailsShowTheFileAndMediaStoreValuesAndEditedTagsAreWrittenIntoTheFile() throws Exception {
        MainActivity main = launch();
        MusicFiles song = song("Thunder Road");
        SongInfo info = details(main, MainActivity.musicFiles.indexOf(song));
        File file = new File(song.getPath());
        View v = view(info);
        assertEquals("Thunder Road", text(v, R.id.i_name));
        assertEquals("The Amps", text(v, R.id.i_artist));
        assertEquals("Loud Album", text(v, R.id.i_album));
        assertEquals("mp3", text(v, R.id.i_format));
        // The size is the byte count divided by 1000 in integer arithmetic, with ".0 KB" appended.
        // For example, 123456 bytes shows as "123.0 KB".
        assertEquals(file.length() / 1000 + ".0 KB", text(v, R.id.i_size));
        assertEquals("2024", text(v, R.id.i_year));
        assertEquals("16kbps", text(v, R.id.i_bitrate));
        // The stored duration is in milliseconds and is shown as whole seconds: 61500 ms becomes
        // 61 before formatting.
        assertEquals(Methods.formattedTime(Integer.parseInt(song.getDuration()) / 1000), text(v, R.id.i_duration));
        assertEquals(DateFormat.format("dd/MM/yyyy", new Date(file.lastModified())).toString(), text(v, R.id.i_date_modified));
        // With no selection, every audio row's date_added is set to 365 days in seconds,
        // 31,536,000. The details are opened again because the date is read when the screen opens.
        ContentValues added = new ContentValues();
        added.put("date_added", 86400L * 365);
        host.app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, added, null, null);
        info = details(main, MainActivity.musicFiles.indexOf(song));
        // The expected date is the same moment in milliseconds, 86,400,000 × 365.
        assertEquals(DateFormat.format("dd/MM/yyyy", new Date(86400000L * 365)).toString(), text(view(info), R.id.i_date_added));

        ((EditText) info.findViewById(R.id.i_name)).setText("Thunder Road (Live)");
        ((EditText) info.findViewById(R.id.i_artist)).setText("Amps United");
        ((EditText) info.findViewById(R.id.i_album)).setText("On Stage");
        saveTags(info);
        assertEquals("Changes saved successfully", toast());
        Mp3File written = new Mp3File(file);
        assertEquals("Thunder Road (Live)", written.getId3v2Tag().getTitle());
        assertEquals("Amps United", written.getId3v2Tag().getArtist());
        assertEquals("On Stage", written.getId3v2Tag().getAlbum());
        // A length over a minute shows that the audio frames survived the tag rewrite.
        assertTrue(written.getLengthInMilliseconds() > 60000);
        assertTrue(MainActivity.toRefreshAdapter);
    }

    @Test
    public void aPickedCoverCanBeUndoneOrWrittenThenSavedAsAnImage() throws Exception {
        MainActivity main = launch();
        MusicFiles song = song("Blue Lagoon");
        SongInfo info = details(main, MainActivity.musicFiles.indexOf(song));
        assertEquals(View.VISIBLE, info.findViewById(R.id.album_tag).getVisibility());

        // The drawable is copied into the songs folder and given an explicit _data path, so the
        // returned content uri stands for a picture the user picked.
        File picture = new File(host.songs, "cover.png");
        Files.copy(new File("src/main/res/drawable/base.png").toPath(), picture.toPath());
        ContentValues image = new ContentValues();
        image.put("_data", picture.getAbsolutePath());
        Uri picked = host.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

        click(view(info), R.id.edit_cover);
        assertEquals(Intent.ACTION_PICK, shadowOf(info).getNextStartedActivityForResult().intent.getAction());
        // Request code 11 is the cover pick. The result is delivered directly instead of through
        // the picker the click started.
        info.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(picked));
        host.idle();
        assertEquals(View.VISIBLE, info.findViewById(R.id.delete_cover).getVisibility());
        assertEquals(R.drawable.ic_undo, shadowOf(((android.widget.ImageButton) info.findViewById(R.id.delete_cover)).getDrawable()).getCreatedFromResId());
        // A freshly picked cover shows the undo icon on delete_cover, and tapping it drops the
        // pick and hides the button.
        click(view(info), R.id.delete_cover);
        assertEquals(View.GONE, info.findViewById(R.id.delete_cover).getVisibility());

        info.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(picked));
        host.idle();
        saveTags(info);
        assertNotNull(new Mp3File(song.getPath()).getId3v2Tag().getAlbumImage());

        // After reopening, the cover comes from the file, so delete_cover shows. Tapping the cover
        // saves it as "Cover_" plus the song title with .jpg.
        info = details(main, MainActivity.musicFiles.indexOf(song));
        assertEquals(View.VISIBLE, info.findViewById(R.id.delete_cover).getVisibility());
        click(view(info), R.id.album_cover);
        assertEquals("Image Saved to: Pictures/Beats Music", toast());
        try (Cursor c = host.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"},
                "_display_name = ?", new String[]{"Cover_Blue Lagoon.jpg"}, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(new File(c.getString(0)).length() > 0);
        }

        // On a cover that is already saved, delete_cover removes it instead of undoing. The save
        // then leaves the ID3v2 tag with no album image.
        click(view(info), R.id.delete_cover);
        assertEquals(View.VISIBLE, info.findViewById(R.id.album_tag).getVisibility());
        assertFalse(info.findViewById(R.id.delete_cover).getVisibility() == View.VISIBLE);
        saveTags(info);
        assertNull(new Mp3File(song.getPath()).getId3v2Tag().getAlbumImage());
    }

    @Test
    public void detailsOpenForASongWhoseMediaStoreRowIsGoneAndTheSongMenuSurvivesARecreate() {
        MainActivity main = launch();
        MusicFiles song = song("Night Drive");
        // The MediaStore row is deleted first, and the details still show the name.
        host.app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id = ?", new String[]{String.valueOf(song.getId())});
        SongInfo info = details(main, MainActivity.musicFiles.indexOf(song));
        assertEquals("Night Drive", text(view(info), R.id.i_name));

        // The song menu is left open while the main screen is recreated, and afterwards no
        // "bottomMenu" fragment exists.
        songMenu(main, main.findViewById(R.id.mysongRecyclerview), 0);
        mainScreen.recreate();
        host.idle();
        assertNull(mainScreen.get().getSupportFragmentManager().findFragmentByTag("bottomMenu"));
    }

    @Test
    public void deletingASongRemovesItsMediaStoreRowAndItsListRow() {
        MainActivity main = launch();
        RecyclerView list = main.findViewById(R.id.mysongRecyclerview);
        MusicFiles song = MainActivity.musicFiles.get(2);
        View menu = songMenu(main, list, 2);
        assertEquals("Delete", text(menu, R.id.bottom_delete_txt));
        click(menu, R.id.delete);
        // Confirms the delete dialog with its positive button.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(host.app.getString(R.string.delete), toast());
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(MainActivity.musicFiles.contains(song));
        try (Cursor c = host.app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "_id = ?", new String[]{String.valueOf(song.getId())}, null)) {
            assertEquals(0, c.getCount());
        }
        assertFalse(new File(song.getPath()).exists());
    }
}
