/*
 * Robolectric tests for SettingActivity, opened from MainActivity's settings menu. They cover the
 * skip-duration dialog, the sleep timer chosen by song count or by minutes, the feedback form, and
 * the rows that fire intents or show the FAQ. Settings reach other screens through the "TASKS" and
 * "LAST_PLAYED" preferences and static MainActivity fields. The timer tests then start playback in
 * PlayerActivity and use host.play to move the main looper clock forward, so the timer can fire.
 */
package com.example.beats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;

/** Jobs 17 (Settings side), 18, 21 and 22: the settings screen and the sleep timer. */
public class SettingsTest extends BeatsTest {

    /**
     * Opens settings through the main activity's menu and returns the SettingActivity that was
     * started.
     */
    private SettingActivity settings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.settings);
        return follow(main, SettingActivity.class).get();
    }

    @Test
    public void skipDurationTakesNumbersOnlyRefusesEmptyAndIsStored() {
        SettingActivity settings = settings(launch());
        // Before any change, the row shows a skip of 10 seconds.
        assertEquals("10 seconds", text(view(settings), R.id.txt_skip_value));
        click(view(settings), R.id.set_skip_timer);
        View dialog = dialog().getWindow().getDecorView();
        EditText field = dialog.findViewById(R.id.new_play_text);
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
        // An empty entry sets the R.string.required error on the field and leaves the dialog open
        // instead of saving.
        field.setText("");
        click(dialog, R.id.btn_yes);
        assertEquals(host.app.getString(R.string.required), field.getError().toString());
        assertTrue(dialog().isShowing());
        field.setText("30");
        click(dialog, R.id.btn_yes);
        assertEquals("30 seconds", text(view(settings), R.id.txt_skip_value));
        // The value is stored as an int under "Time" in the "TASKS" preferences, and the row text
        // and the toast repeat it.
        assertEquals(30, host.app.getSharedPreferences("TASKS", 0).getInt("Time", 0));
        assertEquals("Fast forward and rewind duration is 30 seconds", toast());
    }

    @Test
    public void sleepTimerBySongsIsChosenWithThePickerAndPausesAfterThatManySongs() {
        MainActivity main = launch();
        SettingActivity settings = settings(main);
        click(view(settings), R.id.audio_timer);
        // Choosing song count opens a second dialog with the picker, so the dialog is looked up
        // again after the click.
        click(dialog().getWindow().getDecorView(), R.id.setting_song_count);
        View picker = dialog().getWindow().getDecorView();
        assertEquals("songs", text(picker, R.id.selector_tag));
        NumberPicker numbers = picker.findViewById(R.id.selector_num_picker);
        // Counting by songs allows 1 to 10. The timer by minutes below allows 10 to 60.
        assertEquals(1, numbers.getMinValue());
        assertEquals(10, numbers.getMaxValue());
        numbers.setValue(2);
        // The test passes the change, from old value 1 to new value 2, to the activity's picker
        // listener itself.
        settings.onValueChange(numbers, 1, 2);
        click(picker, R.id.selector_done);
        assertEquals("Player will close after playing 2 songs", text(view(settings), R.id.audio_timer_sub));
        // At the first song-timer choice toShowFaq is 0, so the FAQ dialog appears and the counter
        // becomes 1.
        assertEquals(host.app.getString(R.string.faq_text), text(dialog().getWindow().getDecorView(), R.id.txt_faq));
        assertEquals(1, host.app.getSharedPreferences("LAST_PLAYED", 0).getInt("toShowFaq", 0));
        click(view(settings), R.id.setting_bluetooth_switch);
        assertTrue(MainActivity.toDisableBluetooth);
        // Leaving settings is when NUM_SONGS and useSelector reach the "LAST_PLAYED" preferences.
        settings.onBackPressed();
        assertEquals(2, host.app.getSharedPreferences("LAST_PLAYED", 0).getInt("NUM_SONGS", 0));
        assertTrue(host.app.getSharedPreferences("LAST_PLAYED", 0).getBoolean("useSelector", false));

        PlayerActivity player = play(backToMain(), 0);
        click(view(player), R.id.p_off_timer);
        assertEquals("Player will stop after playing 2 songs", toast());
        // Durations are stored as millisecond strings. Running past the first song's length by 500
        // ms ends one song, and playback goes on.
        host.play(Integer.parseInt(MainActivity.musicFiles.get(0).getDuration()) + 500);
        assertTrue(host.service().isPlaying());
        host.play(Integer.parseInt(MainActivity.musicFiles.get(1).getDuration()) + 500);
        // After the second song's length, playback is paused. The label still shows the second
        // song, so the player did not move on to a third.
        assertFalse(MainActivity.isMusicPlaying);
        assertEquals(MainActivity.musicFiles.get(1).getTitle(), text(view(player), R.id.songlabel));
    }

    @Test
    public void sleepTimerByMinutesPausesPlaybackAfterThem() {
        MainActivity main = launch();
        SettingActivity settings = settings(main);
        click(view(settings), R.id.audio_timer);
        click(dialog().getWindow().getDecorView(), R.id.setting_timer);
        View picker = dialog().getWindow().getDecorView();
        NumberPicker numbers = picker.findViewById(R.id.selector_num_picker);
        assertEquals(10, numbers.getMinValue());
        assertEquals(60, numbers.getMaxValue());
        numbers.setValue(10);
        settings.onValueChange(numbers, 10, 10);
        // With toShowFaq set to 5 before Done, the FAQ dialog is not shown this time.
        host.app.getSharedPreferences("LAST_PLAYED", 0).edit().putInt("toShowFaq", 5).commit();
        click(picker, R.id.selector_done);
        assertEquals("Player will close after 10 minutes", text(view(settings), R.id.audio_timer_sub));
        assertEquals(null, dialog().findViewById(R.id.txt_faq));
        settings.onBackPressed();

        PlayerActivity player = play(backToMain(), 0);
        // The minutes timer is switched on from the player's more-details menu instead of the
        // off-timer button.
        click(view(player), R.id.more_details);
        pickMenu(R.id.p_timer);
        assertEquals("Player will stop after 10 minutes", toast());
        // Nine minutes of clock time is not enough. One more minute reaches the chosen 10 and
        // stops playback.
        host.play(9 * 60000);
        assertTrue(host.service().isPlaying());
        host.play(60000);
        assertFalse(host.service().isPlaying());
    }

    @Test
    public void feedbackNeedsANameThirtyCharactersAndARatingThenIsStored() {
        SettingActivity settings = settings(launch());
        click(view(settings), R.id.send_feedback);
        View form = settings.getSupportFragmentManager().findFragmentByTag("myTag").getView();
        // Sending an empty form reports all three problems in one press: both field errors and the
        // rating toast.
        click(form, R.id.btn_feed_send);
        assertEquals("Name Required", ((EditText) form.findViewById(R.id.user_name)).getError().toString());
        assertEquals("Describe your issue further", ((EditText) form.findViewById(R.id.user_feedback)).getError().toString());
        assertEquals("Please rate your experience with Beats", toast());

        ((EditText) form.findViewById(R.id.user_name)).setText("Ann");
        ((EditText) form.findViewById(R.id.user_feedback)).setText("The shuffle button could be larger, please.");
        ((RatingBar) form.findViewById(R.id.rating_bar)).setRating(4);
        // The rating label shows the stars as a float over 5.0, so 4 stars become "4.0/5.0".
        assertEquals("4.0/5.0", text(form, R.id.rating_text));
        click(form, R.id.chk5);
        click(form, R.id.btn_feed_send);
        assertEquals("Feedback submitted", toast());
        // A valid send finishes the activity and clears the earlier name error.
        assertTrue(settings.isFinishing());
        assertNull(((EditText) form.findViewById(R.id.user_name)).getError());
    }

    @Test
    public void settingsRowsOpenTheirIntentsAndTheFaq() {
        SettingActivity settings = settings(launch());
        click(view(settings), R.id.more_app);
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
        click(view(settings), R.id.rate_app);
        assertEquals("https://play.google.com/store/apps/details?id=com.beats.musicplayer10",
                shadowOf(settings).getNextStartedActivity().getDataString());
        click(view(settings), R.id.share_app);
        // The share row starts a wrapper intent. The shared text sits in its EXTRA_INTENT and ends
        // with the app's store id.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.beats.musicplayer10"));
        click(view(settings), R.id.terms);
        assertEquals(SettingActivity.privacyUrl, shadowOf(settings).getNextStartedActivity().getDataString());
        click(view(settings), R.id.txt_how_it);
        assertEquals(host.app.getString(R.string.faq_text), text(dialog().getWindow().getDecorView(), R.id.txt_faq));
        click(dialog().getWindow().getDecorView(), R.id.btn_got_it);
        assertFalse(dialog().isShowing());
        click(view(settings), R.id.audio_effect);
        // With nothing playing, the audio-effect row only shows a toast.
        assertEquals("No Playback", toast());
        // Nothing is asserted here, so the test only requires that the click does not throw.
        click(view(settings), R.id.check_version);
    }
}
