/*
 * Base of the Robolectric tests. resetApp clears the app's static state before each test.
 * startHost or launch makes a Host, and the helpers drive screens as a user would. Most helpers
 * call host.idle() after an action so posted work and started services run before the test
 * asserts. follow, click and play need the host that launch or startHost created.
 */
package com.example.beats;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.beats.host.Host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** Starts each test on a fresh host over a copy of the sample songs, with the app's statics cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class BeatsTest {
    /**
     * Made by startHost or launch; tests use its app, songs folder, media store and service.
     */
    protected Host host;
    /**
     * Set by launch; backToMain and tests that recreate or destroy the main screen act on it.
     */
    protected ActivityController<MainActivity> mainScreen;

    @Before
    public void resetApp() throws Exception {
        // Statics outlive a test within one JVM, so every non-final static of these classes is
        // reset by reflection. int, boolean and float fields get zero values; any other type gets
        // null.
        for (Class<?> c : new Class<?>[]{MainActivity.class, PlayerActivity.class, MusicService.class, SearchTab.class,
                com.example.beats.fragments.MiniPlayerFragment.class, com.example.beats.fragments.songsLibrary.class,
                com.example.beats.fragments.playlistFragment.class, Playlist_info.class, AddToPlaylist.class, BottomSheetPlaylist.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!java.lang.reflect.Modifier.isStatic(m) || java.lang.reflect.Modifier.isFinal(m)) continue;
                f.setAccessible(true);
                Class<?> t = f.getType();
                f.set(null, t == int.class ? 0 : t == boolean.class ? false : t == float.class ? 0f : null);
            }
        }
        // These statics need starting values other than zero or null: -1 for no song, speed 1, and
        // empty lists the app adds to.
        MainActivity.SONG_ID = -1;
        MainActivity.playbackSpeed = 1;
        MainActivity.playlistGroups = new ArrayList<>();
        MainActivity.selectFiles = new ArrayList<>();
        MainActivity.playNextArray = new ArrayList<>();
        // These two are not reachable directly, so reflection sets them. MY_PREF is set to
        // "order", the preferences file the tests read.
        setStatic(MusicService.class, "listSongs", new ArrayList<>());
        setStatic(MainActivity.class, "MY_PREF", "order");
    }

    protected void startHost(boolean grantStorage) {
        host = new Host(grantStorage);
    }

    /** Back on the main screen after another one: it pauses and resumes. */
    protected MainActivity backToMain() {
        // Runs onPause and onResume on the main screen, as happens when a screen on top of it
        // closes.
        mainScreen.pause().resume();
        host.idle();
        return mainScreen.get();
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The launcher's path: SplashActivity, then the MainActivity it opens. */
    protected MainActivity launch() {
        // A test that needs a different host, e.g. without storage permission, calls startHost
        // before launch.
        if (host == null) startHost(true);
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // MainActivity is built from the intent the splash screen started, not a new one.
        mainScreen = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        host.idle();
        return mainScreen.get();
    }

    /** Starts the activity that the given one asked for last. */
    protected <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails when nothing, or some other activity, was started, so a wrong navigation shows up
        // at once.
        if (next == null || !next.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        ActivityController<T> controller = Robolectric.buildActivity(type, host.delivered(next)).setup();
        host.idle();
        return controller;
    }

    /** The row at position of a list, bound by its adapter and laid out. */
    protected static View row(RecyclerView list, int position) {
        // A 1080-wide list up to 100000 tall lays out every row of a short list. Only laid-out
        // rows have a view holder to find.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A null holder means the position was not laid out, e.g. one beyond the adapter's count.
        if (holder == null) throw new AssertionError("no row " + position);
        return holder.itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected void click(View root, int id) {
        root.findViewById(id).performClick();
        host.idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the song at index in the Songs tab and opens the player it starts. */
    protected PlayerActivity play(MainActivity main, int index) {
        // The tap starts playback and a PlayerActivity, which follow then builds and returns.
        row(main.findViewById(R.id.mysongRecyclerview), index).findViewById(R.id.parent).performClick();
        host.idle();
        return follow(main, PlayerActivity.class).get();
    }

    protected static View view(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Picks an item of the popup menu shown last. */
    protected void pickMenu(int itemId) {
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the item, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        host.idle();
    }

    protected static android.app.Dialog dialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Opens the song menu of a row by its more-options button and returns the sheet's view. */
    protected View songMenu(androidx.appcompat.app.AppCompatActivity screen, RecyclerView list, int index) {
        click(row(list, index), R.id.more_options);
        // The sheet is found by its tag "bottomMenu". click's idle has already run the transaction
        // that adds it.
        return ((androidx.fragment.app.Fragment) screen.getSupportFragmentManager().findFragmentByTag("bottomMenu")).getView();
    }

    protected void pressDialogButton(int which) {
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(which).performClick();
        host.idle();
    }

    protected MusicFiles song(String title) {
        // Returns the first library song with that title, or fails if none has it.
        for (MusicFiles f : MainActivity.musicFiles) if (f.getTitle().equals(title)) return f;
        throw new AssertionError("no song " + title);
    }
}
