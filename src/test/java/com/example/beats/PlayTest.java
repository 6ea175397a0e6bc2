/*
 * Robolectric tests for the player screen and the playback service behind it. Each test opens the
 * main screen, starts a song at an index of MainActivity.musicFiles, then clicks views or advances
 * the clock with host.play before checking the service, notification, preferences or UI. Shared
 * state lives in static MainActivity lists and fields, and the tests read and change it directly,
 * so expected titles follow the order the library was loaded in. tapNotification sends a
 * notification action's intent straight to NotificationReceiver, which lets the tests check
 * notification buttons without a system tray.
 */
package com.example.beats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;

/** Jobs 4, 5, 14, 15, 16, 17 (player side), 19 and 23: the player screen and the service behind it. */
public class PlayTest extends BeatsTest {

    @Test
    public void tappingASongPlaysItInThePlayerWithANotification() {
        MainActivity main = launch();
        PlayerActivity player = play(main, 1);

        // The expected end time is the duration string in milliseconds divided by 1000 and
        // formatted as seconds, so "70000" becomes 70 and then "1:10".
        MusicFiles song = MainActivity.musicFiles.get(1);
        assertEquals(song.getTitle(), text(view(player), R.id.songlabel));
        assertEquals(song.getArtist(), text(view(player), R.id.song_Artist));
        assertEquals(Methods.formattedTime(Integer.parseInt(song.getDuration()) / 1000), text(view(player), R.id.seek_end));
        assertTrue(host.service().isPlaying());

        // The pause button toggles playback, and here it pauses the song that play started. The
        // notification must still be posted afterward, because get(0) reads the first one.
        click(view(player), R.id.pause);
        assertFalse(host.service().isPlaying());
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(song.getTitle(), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("channel2", n.getChannelId());
    }

    @Test
    public void nextAndPreviousWrapAroundTheList() {
        MainActivity main = launch();
        int last = MainActivity.musicFiles.size() - 1;
        // Starting at the last index checks wrap-around both ways. Next goes from last to index 0,
        // and then two previous steps go from 0 to last and then to last - 1.
        PlayerActivity player = play(main, last);
        click(view(player), R.id.next);
        assertEquals(MainActivity.musicFiles.get(0).getTitle(), text(view(player), R.id.songlabel));
        click(view(player), R.id.previous);
        click(view(player), R.id.previous);
        assertEquals(MainActivity.musicFiles.get(last - 1).getTitle(), text(view(player), R.id.songlabel));
        assertTrue(host.service().isPlaying());
    }

    @Test
    public void theAdSlotStaysEmptyAndTheAlbumCardShows() {
        PlayerActivity player = play(launch(), 0);
        // This advances the clock 11 seconds. With no ad loaded, the album card must stay visible
        // and the ad slot invisible.
        host.play(11000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.card).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void aLoadedAdTakesTurnsWithTheCardFromTheLastTrackChange() {
        PlayerActivity player = play(launch(), 0);
        // The ad view's listener is read from a field named "listener" through reflection, and a
        // load is then faked, so no ad network is involved.
        com.google.android.gms.ads.AdListener ads = org.robolectric.util.ReflectionHelpers.getField(player.findViewById(R.id.adView), "listener");
        ads.onAdLoaded();
        // The 5 seconds before the track change do not count. After the change, the card still
        // shows at 7 s, and at 11 s the ad has replaced it.
        host.play(5000);
        click(view(player), R.id.next);
        host.play(7000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.card).getVisibility());
        host.play(4000);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.card).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void aSongsEmbeddedCoverIsShownOnThePlayer() throws Exception {
        startHost(true);
        java.io.File file = new java.io.File(host.songs, "Rock/stone_cold.mp3");
        com.mpatric.mp3agic.Mp3File mp3 = new com.mpatric.mp3agic.Mp3File(file);
        // The bytes of base.png are written as the ID3v2 album image. The tag is saved to a
        // separate temporary file, which is then moved over the original so the library scan reads
        // the tagged file.
        mp3.getId3v2Tag().setAlbumImage(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/drawable/base.png")), "image/png");
        java.io.File tagged = new java.io.File(host.songs, "tagged.tmp");
        mp3.save(tagged.getPath());
        java.nio.file.Files.move(tagged.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        MainActivity main = launch();
        PlayerActivity player = play(main, MainActivity.musicFiles.indexOf(song("Stone Cold")));
        host.play(2000);
        android.graphics.drawable.Drawable cover = ((android.widget.ImageView) player.findViewById(R.id.song_icon)).getDrawable();
        // The embedded image has the same pixels as base.png, but it is decoded from bytes. So a
        // cover that is not created from the base resource id shows that the embedded art was used
        // rather than the default.
        assertNotEquals(R.drawable.base, shadowOf(cover).getCreatedFromResId());
    }

    @Test
    public void repeatButtonCyclesModesAndAutoAdvanceFollowsThem() {
        MainActivity main = launch();
        PlayerActivity player = play(main, 0);
        String first = MainActivity.musicFiles.get(0).getTitle();

        // Each tap moves to the next mode in the cycle Repeat One, Shuffle, Repeat All. The mode
        // is saved as checkStatus in MyPrefsFile, with 1 for Repeat One and 0 for Repeat All.
        click(view(player), R.id.repeat_one);
        assertEquals("Repeat One", toast());
        assertEquals(1, host.app.getSharedPreferences("MyPrefsFile", 0).getInt("checkStatus", -1));
        // Playing 500 ms past the song's duration lets it end. Under Repeat One, the same title
        // must come back and keep playing.
        host.play(Integer.parseInt(MainActivity.musicFiles.get(0).getDuration()) + 500);
        assertEquals(first, text(view(player), R.id.songlabel));
        assertTrue(host.service().isPlaying());

        click(view(player), R.id.repeat_one);
        assertEquals("Shuffle", toast());
        // In shuffle mode, the next-song label shows in advance the track that the next button
        // will actually play.
        String preview = text(view(player), R.id.next_song_title);
        click(view(player), R.id.next);
        assertEquals(preview, text(view(player), R.id.songlabel));

        click(view(player), R.id.repeat_one);
        assertEquals("Repeat All", toast());
        assertEquals(0, host.app.getSharedPreferences("MyPrefsFile", 0).getInt("checkStatus", -1));
    }

    @Test
    public void autoAdvanceGoesToTheNextSongUnlessAPlayNextSongIsQueued() {
        MainActivity main = launch();
        PlayerActivity player = play(main, 0);
        // With nothing queued, the end of song 0 moves on to song 1.
        host.play(Integer.parseInt(MainActivity.musicFiles.get(0).getDuration()) + 500);
        assertEquals(MainActivity.musicFiles.get(1).getTitle(), text(view(player), R.id.songlabel));

        MusicFiles queued = MainActivity.musicFiles.get(3);
        // The song is pushed straight onto the static play-next list. When song 1 ends, this entry
        // wins over index order and is removed from the list once it starts.
        MainActivity.playNextArray.add(queued);
        host.play(Integer.parseInt(MainActivity.musicFiles.get(1).getDuration()) + 500);
        assertEquals(queued.getTitle(), text(view(player), R.id.songlabel));
        assertTrue(MainActivity.playNextArray.isEmpty());
    }

    @Test
    public void shareRingtoneAndEqualizerFromThePlayerMenu() {
        PlayerActivity player = play(launch(), 0);
        MusicFiles song = MainActivity.musicFiles.get(0);

        // The overflow menu is opened once, and then each of its items is picked in turn.
        click(view(player), R.id.more_details);
        pickMenu(R.id.p_share);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the real share intent, and its EXTRA_STREAM must turn into the song's
        // file path.
        assertEquals(song.getPath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        pickMenu(R.id.p_ringtone);
        assertEquals("Ringtone set successfully.", toast());
        // The ringtone setting must point at the MediaStore audio row for the song id. The query
        // below then checks that this row's _data column holds the same path.
        assertEquals("content://media/external/audio/media/" + song.getId(),
                android.provider.Settings.System.getString(host.app.getContentResolver(), android.provider.Settings.System.RINGTONE));
        // try-with-resources closes the cursor even when an assertion inside fails.
        try (android.database.Cursor c = host.app.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, "_id = ?", new String[]{String.valueOf(song.getId())}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(song.getPath(), c.getString(0));
        }

        pickMenu(R.id.p_effect);
        // The equalizer is opened for a result, and it must carry the service player's audio
        // session id. The default of -1 would mean the extra was never set.
        Intent eq = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, eq.getAction());
        assertEquals(host.service().mediaPlayer.getAudioSessionId(), eq.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
    }

    @Test
    public void playbackSpeedAppliesAndResetsOnTheNextTrack() {
        PlayerActivity player = play(launch(), 0);
        click(view(player), R.id.more_details);
        pickMenu(R.id.p_speed);
        // The speed choice must reach both the status label and the player's PlaybackParams.
        click(dialog().getWindow().getDecorView(), R.id.speed_15x);
        assertEquals("Speed 1.5x", text(view(player), R.id.speed_status));
        assertEquals(1.5f, host.service().mediaPlayer.getPlaybackParams().getSpeed(), 0.001f);

        // A track change resets the speed: the label hides and the static speed goes back to 1.
        click(view(player), R.id.next);
        assertEquals(View.GONE, player.findViewById(R.id.speed_status).getVisibility());
        assertEquals(1f, MainActivity.playbackSpeed, 0.001f);
    }

    @Test
    public void volumePopupShowsPercentMutesAndClosesAfterFourSeconds() {
        PlayerActivity player = play(launch(), 0);
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // The volume is set to step 5 of the music stream. The popup shows ceil(500 / max) as a
        // percentage, so a maximum of 15 gives ceil(33.33) = 34.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        click(view(player), R.id.p_volume);
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(String.valueOf((int) Math.ceil(500.0 / max)), text(popup.getContentView(), R.id.volume_number));

        // The cross mutes the stream and sets the label to "0".
        click(popup.getContentView(), R.id.volume_cross);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("0", text(popup.getContentView(), R.id.volume_number));
        // After 4.1 seconds with no touch, the popup must have closed itself.
        host.play(4100);
        assertFalse(popup.isShowing());
    }

    @Test
    public void forwardAndRewindSeekByTheSetSecondsAndLongPressChangesThem() {
        PlayerActivity player = play(launch(), 0);
        // Playing 20 seconds first leaves room for a 10-second rewind. The 300 ms delta in the
        // checks below lets small position drift pass.
        host.play(20000);
        int before = host.service().getCurrentPosition();
        click(view(player), R.id.forward);
        assertEquals(before + 10000, host.service().getCurrentPosition(), 300);
        click(view(player), R.id.rewind);
        assertEquals(before, host.service().getCurrentPosition(), 300);

        // A long press on forward opens the dialog for the seek step. An empty value and an
        // 11-digit value are each refused with their own error, and 25 is saved under TASKS/Time.
        player.findViewById(R.id.forward).performLongClick();
        host.idle();
        View dialog = dialog().getWindow().getDecorView();
        android.widget.EditText field = dialog.findViewById(R.id.new_play_text);
        field.setText("");
        click(dialog, R.id.btn_yes);
        assertEquals(host.app.getString(R.string.required), field.getError().toString());
        field.setText("12345678901");
        click(dialog, R.id.btn_yes);
        assertEquals(host.app.getString(R.string.seek_message), field.getError().toString());
        field.setText("25");
        click(dialog, R.id.btn_yes);
        assertEquals(25, host.app.getSharedPreferences("TASKS", 0).getInt("Time", 0));
        before = host.service().getCurrentPosition();
        click(view(player), R.id.forward);
        // The new step takes effect at once: forward now jumps 25 seconds.
        assertEquals(before + 25000, host.service().getCurrentPosition(), 300);
    }

    @Test
    public void quickShortcutDialogPicksTheShownButtons() {
        PlayerActivity player = play(launch(), 0);
        // The share shortcut starts out hidden. In the quick dialog, q_share turns it on and
        // q_fast_forward turns the forward button off, and save applies both and stores SHARE as
        // true.
        assertEquals(View.GONE, player.findViewById(R.id.p_share_shortcut).getVisibility());
        click(view(player), R.id.more_details);
        pickMenu(R.id.p_quick);
        View dialog = dialog().getWindow().getDecorView();
        click(dialog, R.id.q_share);
        click(dialog, R.id.q_fast_forward);
        click(dialog, R.id.q_save);
        assertEquals(View.VISIBLE, player.findViewById(R.id.p_share_shortcut).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.forward).getVisibility());
        assertTrue(host.app.getSharedPreferences("TASKS", 0).getBoolean("SHARE", false));
    }

    /** Delivers the broadcast of the notification's action at index to its manifest receiver. */
    private void tapNotification(int index) {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is used, and the action's PendingIntent gives back
        // its saved intent through its shadow.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        new NotificationReceiver().onReceive(host.app, shadowOf(n.actions[index].actionIntent).getSavedIntent());
        // Running the main looper here lets the work the receiver posted reach the service before
        // the caller checks anything.
        host.idle();
    }

    @Test
    public void notificationActionsReachTheServiceThroughTheReceiver() {
        MainActivity main = launch();
        PlayerActivity player = play(main, 0);
        // Action indexes as this test uses them: 3 is next, 1 is previous, 0 adds a favourite, 2
        // toggles pause, and 4 stops playback.
        tapNotification(3);
        assertEquals(MainActivity.musicFiles.get(1).getTitle(), text(view(player), R.id.songlabel));
        tapNotification(1);
        assertEquals(MainActivity.musicFiles.get(0).getTitle(), text(view(player), R.id.songlabel));
        tapNotification(0);
        assertEquals(MainActivity.musicFiles.get(0).getId(), MainActivity.favourites.get(0).getId());
        tapNotification(2);
        assertFalse(host.service().isPlaying());
        tapNotification(2);
        assertTrue(host.service().isPlaying());
        tapNotification(4);
        assertFalse(host.service().isPlaying());
    }

    @Test
    public void unpluggingHeadphonesPausesAndFocusLossPausesWhileATransientLossResumes() {
        PlayerActivity player = play(launch(), 0);
        // Sending the noisy broadcast twice shows that a second unplug keeps playback paused
        // rather than toggling it back on.
        for (int unplug = 0; unplug < 2; unplug++) {
            host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            host.idle();
            assertFalse(host.service().isPlaying());
        }

        click(view(player), R.id.pause);
        assertTrue(host.service().isPlaying());
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // The focus listener is taken from the last focus request the service made, and it is
        // called directly with each change.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        host.idle();
        assertFalse(host.service().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        host.idle();
        assertTrue(host.service().isPlaying());
        // A permanent loss pauses playback, and unlike a transient loss, the later gain does not
        // resume it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        host.idle();
        assertFalse(host.service().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        host.idle();
        assertFalse(host.service().isPlaying());
        // A transient loss that arrives while playback is already paused must leave the static
        // playing flag false.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        host.idle();
        assertFalse(MainActivity.isMusicPlaying);
        assertNotEquals(null, player);
    }
}
