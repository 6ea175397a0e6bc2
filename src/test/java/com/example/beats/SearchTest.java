/*
 * Robolectric tests for the search tab that MainActivity opens from its menu. Each test types a
 * query, reads the filtered rows, and taps a result. The tap starts PlayerActivity and puts the
 * song at the front of the static MainActivity.storeSearchHistory list. That list is saved to the
 * "TASKS" preferences and read back when the tab opens again.
 */
package com.example.beats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

/** Job 10: search by title or artist, its history. */
public class SearchTest extends BeatsTest {

    /**
     * Each call starts a new SearchTab, so any views from an earlier instance have to be found
     * again on the returned one.
     */
    private SearchTab openSearch(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.search);
        return follow(main, SearchTab.class).get();
    }

    private void type(SearchTab search, String text) {
        ((EditText) search.findViewById(R.id.search_input)).setText(text);
        // Runs the main looper and any service starts, so the text watcher's filtering has
        // finished before the asserts run.
        host.idle();
    }

    @Test
    public void searchFiltersIgnoringCaseHighlightsAndATappedResultEntersTheSavedHistory() {
        MainActivity main = launch();
        SearchTab search = openSearch(main);
        // The query is upper case, so this checks that matching ignores case against "The Amps".
        type(search, "AMPS");
        RecyclerView results = search.findViewById(R.id.search_recycler);
        assertEquals(2, results.getAdapter().getItemCount());
        View first = row(results, 0);
        assertEquals("The Amps", text(first, R.id.artist_name));
        Spanned artist = (Spanned) ((TextView) first.findViewById(R.id.artist_name)).getText();
        ForegroundColorSpan span = artist.getSpans(0, artist.length(), ForegroundColorSpan.class)[0];
        // The highlight covers only the matched text: "Amps" starts at index 4 of "The Amps" and
        // ends before index 8, which is 4 plus the query length of 4.
        assertEquals(4, artist.getSpanStart(span));
        assertEquals(8, artist.getSpanEnd(span));

        // A query with no match swaps the list for the empty animation. Clearing the query then
        // brings the history panel back.
        type(search, "zzz");
        assertEquals(View.VISIBLE, search.findViewById(R.id.animationView_search).getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        type(search, "");
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_history).getVisibility());

        type(search, "stone");
        click(row(results, 0), R.id.parent);
        assertEquals(PlayerActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Stone Cold", MainActivity.storeSearchHistory.get(0).getTitle());
        // The preferences are checked only after onBackPressed, so the history must be written by
        // then.
        search.onBackPressed();
        assertTrue(host.app.getSharedPreferences("TASKS", 0).getString("SEARCH_HISTORY", "").contains("Stone Cold"));

        // The new tab instance reads the stored history, and cancel_selection on its row empties
        // the static list again.
        search = openSearch(main);
        RecyclerView history = search.findViewById(R.id.search_history_view);
        assertEquals("Stone Cold", text(row(history, 0), R.id.song_name));
        click(row(history, 0), R.id.cancel_selection);
        assertTrue(MainActivity.storeSearchHistory.isEmpty());
    }

    @Test
    public void historyKeepsTheTenLatestAndMovesARepeatToTheFront() {
        MainActivity main = launch();
        SearchTab search = openSearch(main);
        // Seeds ten entries, "Old 0" first and "Old 9" last, so the list is full before any tap.
        for (int i = 0; i < 10; i++) MainActivity.storeSearchHistory.add(new MusicFiles("/x/" + i, "Old " + i, "A", "70000", 500 + i));
        type(search, "night");
        click(row(search.findViewById(R.id.search_recycler), 0), R.id.parent);
        // Night Drive goes in at the front, which makes eleven, and the last entry is dropped: Old
        // 9 goes and Old 8 becomes index 9.
        assertEquals(10, MainActivity.storeSearchHistory.size());
        assertEquals("Night Drive", MainActivity.storeSearchHistory.get(0).getTitle());
        assertEquals("Old 8", MainActivity.storeSearchHistory.get(9).getTitle());

        type(search, "blue");
        click(row(search.findViewById(R.id.search_recycler), 0), R.id.parent);
        type(search, "night");
        click(row(search.findViewById(R.id.search_recycler), 0), R.id.parent);
        // Tapping Blue Lagoon gives Blue, Night, Old 0 to Old 7. The repeat of Night Drive is
        // moved rather than duplicated, giving Night, Blue, Old 0 to Old 7, still ten entries.
        assertEquals("Night Drive", MainActivity.storeSearchHistory.get(0).getTitle());
        assertEquals("Blue Lagoon", MainActivity.storeSearchHistory.get(1).getTitle());
        assertEquals(10, MainActivity.storeSearchHistory.size());
    }
}
