/*
 * Tests the library screens. It covers the three tabs and song rows at launch and the path after
 * storage permission is refused. It also covers which songs and folders getAllAudio keeps and in
 * what order, the sort sheet, and folder lists and their exclusion in settings. The sample holds
 * four songs, two each in Chill and Rock. Tests add files or change media store columns before
 * launch so the app reads the changes.
 */
package com.example.beats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1, 2, 3 and 11: launch, permission, the song library, sorting and folders. */
public class LibraryTest extends BeatsTest {

    /**
     * Titles in list order, so whole lists can be compared at once.
     */
    private static List<String> titles(List<MusicFiles> files) {
        List<String> out = new ArrayList<>();
        for (MusicFiles f : files) out.add(f.getTitle());
        return out;
    }

    @Test
    public void launchOpensTheTabsAndListsTheSongsWithTitleAndArtist() {
        MainActivity main = launch();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Songs", tabs.getTabAt(0).getText());
        assertEquals("Playlists", tabs.getTabAt(1).getText());
        assertEquals("Folders", tabs.getTabAt(2).getText());
        RecyclerView songs = main.findViewById(R.id.mysongRecyclerview);
        assertEquals(4, songs.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(MainActivity.musicFiles.get(i).getTitle(), text(row(songs, i), R.id.music_title));
            assertEquals(MainActivity.musicFiles.get(i).getArtist(), text(row(songs, i), R.id.artist_name));
        }
        // The animation view stays hidden when songs load; the refusal test expects it shown.
        assertEquals(View.GONE, main.findViewById(R.id.animationView_library).getVisibility());
    }

    @Test
    public void aRefusedStoragePermissionShowsTheFaqWhoseOkAsksAgain() {
        // A host without storage permission, so the app must request it.
        startHost(false);
        MainActivity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.animationView_library).getVisibility());
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        // The refusal is delivered by hand, as the system would after the user's answer.
        main.onRequestPermissionsResult(MainActivity.REQUEST_CODE, asked, new int[]{PackageManager.PERMISSION_DENIED});
        host.idle();
        View faq = dialog().getWindow().getDecorView();
        assertTrue(text(faq, R.id.txt_faq).startsWith("Allow Storage Access"));
        assertEquals("OK", text(faq, R.id.btn_got_it));
        Object firstAsk = shadowOf(main).getLastRequestedPermission();
        click(faq, R.id.btn_got_it);
        // A different request object shows that OK asked again, with the same code and permission.
        assertTrue(firstAsk != shadowOf(main).getLastRequestedPermission());
        assertEquals(MainActivity.REQUEST_CODE, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // Opening the sort menu without permission must not throw; nothing else is checked.
        shadowOf(main).clickMenuItem(R.id.sortby);
        host.idle();
    }

    @Test
    public void getAllAudioKeepsLongAndLargeSongsOutsideExcludedFoldersAndOneRowPerFolder() throws Exception {
        startHost(true);
        // The three added files are a 60 KB file lasting 70 s, a 45 s copy in Chill and a 20 s
        // copy in Clips. Each is registered in the media store with its duration set.
        File small = new File(host.songs, "Small/tiny.mp3");
        small.getParentFile().mkdirs();
        // copyOf keeps only the first 60 KB of the sample, so the file is small though long.
        Files.write(small.toPath(), Arrays.copyOf(Files.readAllBytes(new File(host.songs, "Rock/stone_cold.mp3").toPath()), 60 * 1024));
        setDuration(host.media.addFile(small), 70000);
        File shortSong = new File(host.songs, "Chill/short.mp3");
        Files.copy(new File(host.songs, "Chill/night_drive.mp3").toPath(), shortSong.toPath());
        setDuration(host.media.addFile(shortSong), 45000);
        File clip = new File(host.songs, "Clips/clip.mp3");
        clip.getParentFile().mkdirs();
        Files.copy(new File(host.songs, "Chill/night_drive.mp3").toPath(), clip.toPath());
        setDuration(host.media.addFile(clip), 20000);

        MainActivity main = launch();
        // None of the three added songs reaches the library. The folder list still has Small but
        // not Clips.
        assertEquals(Arrays.asList("Blue Lagoon", "Night Drive", "Stone Cold", "Thunder Road"),
                sorted(titles(MainActivity.musicFiles)));
        List<String> folders = titles(MainActivity.folderLists);
        assertEquals(Arrays.asList("Chill", "Rock", "Small"), sorted(folders));
        for (MusicFiles folder : MainActivity.folderLists) {
            // Folder rows carry id -1 and their full path in the artist field.
            assertEquals(-1, folder.getId());
            assertEquals(new File(host.songs, folder.getTitle()).getPath(), folder.getArtist());
        }

        // Excluding Rock by its path drops its two songs, while the folder list keeps three
        // entries.
        MainActivity.folderListNotSelected = new ArrayList<>(Arrays.asList(new File(host.songs, "Rock").getPath()));
        List<MusicFiles> songs = main.getAllAudio(main);
        assertEquals(Arrays.asList("Blue Lagoon", "Night Drive"), sorted(titles(songs)));
        assertEquals(3, MainActivity.folderLists.size());

        File live = new File(host.songs, "Rock/Live/live.mp3");
        live.getParentFile().mkdirs();
        Files.copy(new File(host.songs, "Rock/stone_cold.mp3").toPath(), live.toPath());
        host.media.addFile(live);
        // With only Rock/Live excluded, all four sample songs remain and the Live copy is not
        // listed. Excluding a subfolder leaves its parent's songs in.
        MainActivity.folderListNotSelected = new ArrayList<>(Arrays.asList(live.getParent()));
        assertEquals(Arrays.asList("Blue Lagoon", "Night Drive", "Stone Cold", "Thunder Road"), sorted(titles(main.getAllAudio(main))));
    }

    /**
     * Sets one media store row's duration column, in milliseconds.
     */
    private void setDuration(Uri uri, int millis) {
        ContentValues values = new ContentValues();
        values.put("duration", millis);
        host.app.getContentResolver().update(uri, values, null, null);
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        // Natural order, so assertions do not depend on the order the app returns.
        copy.sort(null);
        return copy;
    }

    @Test
    public void getAllAudioSortsByNameDateOrSizeDescending() throws Exception {
        startHost(true);
        // date_added rises from 1000 along this array, so blue_lagoon.mp3 is newest. The default
        // order lists it first.
        String[] byAge = {"stone_cold.mp3", "night_drive.mp3", "thunder_road.mp3", "blue_lagoon.mp3"};
        for (int i = 0; i < byAge.length; i++) {
            ContentValues values = new ContentValues();
            values.put("date_added", 1000 + i);
            host.app.getContentResolver().update(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    values, "_display_name = ?", new String[]{byAge[i]});
        }
        MainActivity main = launch();
        assertEquals(Arrays.asList("Blue Lagoon", "Thunder Road", "Night Drive", "Stone Cold"), titles(MainActivity.musicFiles));
        // commit stores the choice before getAllAudio reads the preferences.
        main.getSharedPreferences("order", 0).edit().putString("sorting", "sortByName").commit();
        // Name order is descending too: Thunder Road first, Blue Lagoon last.
        assertEquals(Arrays.asList("Thunder Road", "Stone Cold", "Night Drive", "Blue Lagoon"), titles(main.getAllAudio(main)));
        main.getSharedPreferences("order", 0).edit().putString("sorting", "sortBySize").commit();
        // Size order is descending, so the largest sample file comes first.
        assertEquals(Arrays.asList("Blue Lagoon", "Thunder Road", "Night Drive", "Stone Cold"), titles(main.getAllAudio(main)));
    }

    @Test
    public void sortSheetStoresTheOrderAndReadsTheListAgain() {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.sortby);
        host.idle();
        View sheet = dialog().getWindow().getDecorView();
        // With nothing stored, the sheet shows date as the chosen order.
        assertTrue(((android.widget.RadioButton) sheet.findViewById(R.id.by_date)).isChecked());
        sheet.findViewById(R.id.by_name).performClick();
        click(sheet, R.id.btn_done);
        assertEquals("sortByName", main.getSharedPreferences("order", 0).getString("sorting", null));
        // Recreating the main screen reloads the library in the stored name order.
        mainScreen.recreate();
        host.idle();
        assertEquals(Arrays.asList("Thunder Road", "Stone Cold", "Night Drive", "Blue Lagoon"), titles(MainActivity.musicFiles));
        RecyclerView songs = mainScreen.get().findViewById(R.id.mysongRecyclerview);
        assertEquals("Thunder Road", text(row(songs, 0), R.id.music_title));
    }

    @Test
    public void aFolderListsItsOwnSongsAndUncheckedFoldersLeaveTheLibrary() {
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        host.idle();
        RecyclerView folders = main.findViewById(R.id.folderRecyclerview);
        // Folder rows follow the app's order, so Rock's index is looked up rather than fixed.
        int rock = titles(MainActivity.folderLists).indexOf("Rock");
        assertEquals("Rock", text(row(folders, rock), R.id.music_title));
        row(folders, rock).findViewById(R.id.parent).performClick();
        host.idle();
        Playlist_info folder = follow(main, Playlist_info.class).get();
        // The heading shows the folder's name and its song count.
        assertEquals("Rock (2)", ((TextView) folder.findViewById(R.id.playlist_name)).getText().toString());
        RecyclerView list = folder.findViewById(R.id.recycler_playlist_info);
        assertEquals(2, list.getAdapter().getItemCount());

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        host.idle();
        MusicFiles stone = song("Stone Cold");
        // Parent folder in a song's menu opens the same list as the Folders tab.
        View menu = songMenu(main, main.findViewById(R.id.mysongRecyclerview), MainActivity.musicFiles.indexOf(stone));
        click(menu, R.id.parent_folder);
        folder = follow(main, Playlist_info.class).get();
        assertEquals("Rock (2)", ((TextView) folder.findViewById(R.id.playlist_name)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.settings);
        SettingActivity settings = follow(main, SettingActivity.class).get();
        click(view(settings), R.id.sort_folder);
        RecyclerView choose = settings.findViewById(R.id.folderRecyclerview);
        click(row(choose, rock), R.id.adapter_radio_btn);
        // Binds Rock's holder to another folder's position, as recycling on scroll would. Rock
        // must still end up excluded.
        choose.getAdapter().bindViewHolder(choose.findViewHolderForAdapterPosition(rock), rock == 0 ? 1 : 0);
        // The first back saves the folder choice and shows the toast; the second closes settings.
        settings.onBackPressed();
        host.idle();
        assertEquals("Changes saved", toast());
        settings.onBackPressed();
        main = backToMain();
        // With Rock unchecked, its two songs are gone from the library.
        assertEquals(Arrays.asList("Blue Lagoon", "Night Drive"), sorted(titles(MainActivity.musicFiles)));
        assertNotNull(main);
    }
}
