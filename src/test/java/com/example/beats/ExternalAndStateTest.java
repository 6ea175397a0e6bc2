/*
 * Tests three user flows end to end. First, an audio content Uri from another app plays in
 * ExoPlayerActivity. Second, the main screen's mini player controls playback. Third, the last
 * song, its position and the queue survive closing the app and launching again. host.play advances
 * playback time between checks.
 */
package com.example.beats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Jobs 20 and 24, and the mini player of job 4: another app's audio file, and state across restarts. */
public class ExternalAndStateTest extends BeatsTest {

    @Test
    public void anAudioFileFromAnotherAppPlaysWithControlsAndOpensTheApp() throws Exception {
        startHost(true);
        launch();
        MusicFiles song = song("Stone Cold");
        // A content Uri in the audio table, built from the song's id, is what another app would
        // hand over.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/mpeg");
        List<ResolveInfo> handlers = host.app.getPackageManager().queryIntentActivities(view, 0);
        // The manifest must route content audio Uris to ExoPlayerActivity; a file Uri of the same
        // type finds no handler here.
        assertEquals(ExoPlayerActivity.class.getName(), handlers.get(0).activityInfo.name);
        Intent file = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new java.io.File(song.getPath())), "audio/mpeg");
        assertTrue(host.app.getPackageManager().queryIntentActivities(file, 0).isEmpty());

        org.robolectric.android.controller.ActivityController<ExoPlayerActivity> screen = Robolectric.buildActivity(ExoPlayerActivity.class, view).setup();
        ExoPlayerActivity exo = screen.get();
        host.idle();
        assertEquals("Stone Cold", text(view(exo), R.id.song_title));
        assertEquals("Granite", text(view(exo), R.id.song_artist));
        // The player is a private field, so it is read by reflection to check playback directly.
        MediaPlayer player = (MediaPlayer) org.robolectric.util.ReflectionHelpers.getField(exo, "mp");
        assertTrue(player.isPlaying());
        // The seek bar counts seconds; a duration of "180000" gives a maximum of 180.
        int seconds = Integer.parseInt(song.getDuration()) / 1000;
        assertEquals(seconds, ((SeekBar) exo.findViewById(R.id.seek_exo)).getMax());
        host.play(10000);
        // The timer shows the time left with a minus sign. After 10 s of a 180 s song it reads -
        // plus formattedTime(170).
        assertEquals("-" + Methods.formattedTime(seconds - 10), text(view(exo), R.id.seek_timer));
        click(view(exo), R.id.play_pause);
        assertFalse(player.isPlaying());
        click(view(exo), R.id.play_pause);
        assertTrue(player.isPlaying());

        click(view(exo), R.id.beats_btn);
        Intent open = shadowOf(exo).getNextStartedActivity();
        // The app button opens SplashActivity, the launcher's entry point.
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());

        // Once stopped, the screen must not update the seek bar. Seeking to 30 s and playing 3 s
        // leaves the shown progress as it was.
        screen.pause().stop();
        int shown = ((SeekBar) exo.findViewById(R.id.seek_exo)).getProgress();
        player.seekTo(30000);
        host.play(3000);
        assertEquals(shown, ((SeekBar) exo.findViewById(R.id.seek_exo)).getProgress());

        // Id 9999 is not in the media store, so nothing can play and tapping play must keep the
        // play icon.
        Intent gone = new Intent(Intent.ACTION_VIEW).setDataAndType(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 9999), "audio/mpeg");
        ExoPlayerActivity unplayable = Robolectric.buildActivity(ExoPlayerActivity.class, gone).setup().get();
        click(view(unplayable), R.id.play_pause);
        assertEquals(R.drawable.icon_play, shadowOf(((android.widget.ImageView) unplayable.findViewById(R.id.play_pause)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theMiniPlayerShowsTheSongTogglesAndSkips() {
        MainActivity main = launch();
        PlayerActivity player = play(main, 0);
        // Finishing the player and returning to main is what shows the mini player.
        player.finish();
        main = backToMain();
        View mini = main.findViewById(R.id.rel_notify);
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals(MainActivity.musicFiles.get(0).getTitle(), text(mini, R.id.notify_title));
        View playing = row(main.findViewById(R.id.mysongRecyclerview), 0);
        // The row of the current song shows an indicator and a bold title. After next, that row
        // goes back to a normal title.
        assertEquals(View.VISIBLE, playing.findViewById(R.id.indicator).getVisibility());
        assertEquals(android.graphics.Typeface.BOLD, ((android.widget.TextView) playing.findViewById(R.id.music_title)).getTypeface().getStyle());
        click(mini, R.id.notify_pause);
        assertFalse(host.service().isPlaying());
        click(mini, R.id.notify_pause);
        assertTrue(host.service().isPlaying());
        click(mini, R.id.notify_next);
        assertEquals(MainActivity.musicFiles.get(1).getTitle(), text(mini, R.id.notify_title));
        playing = row(main.findViewById(R.id.mysongRecyclerview), 0);
        assertEquals(android.graphics.Typeface.NORMAL, ((android.widget.TextView) playing.findViewById(R.id.music_title)).getTypeface().getStyle());

        // Tapping the mini player opens the player for the current song.
        click(mini, R.id.rel_notify);
        player = follow(main, PlayerActivity.class).get();
        click(view(player), R.id.playlist_add);
        // The sheet tagged "tag" leads to AddToPlaylist. After add_playlist there, the test
        // expects four songs in the player's list.
        click(player.getSupportFragmentManager().findFragmentByTag("tag").getView(), R.id.add_songs_bottom);
        click(view(follow(player, AddToPlaylist.class).get()), R.id.add_playlist);
        assertEquals(4, PlayerActivity.listSongsPlayer.size());
    }

    @Test
    public void theLastSongItsPositionAndTheQueueComeBackOnTheNextLaunch() throws Exception {
        MainActivity main = launch();
        PlayerActivity player = play(main, 2);
        // Repeat-one keeps the third song playing through 30 s, so the saved position belongs to
        // it.
        click(view(player), R.id.repeat_one);
        host.play(30000);
        click(view(player), R.id.pause);
        MusicFiles last = MainActivity.musicFiles.get(2);
        player.finish();
        main = backToMain();
        // Back, stop, destroy and stopping the service close the session. resetApp then wipes the
        // statics, so only saved state can bring the song back.
        main.onBackPressed();
        host.idle();
        mainScreen.pause().stop().destroy();

        host.service().stopSelf();
        resetApp();
        main = launch();
        // After the restart the test expects checkStatus 1 and four songs in TempMusic.
        assertEquals(1, MainActivity.checkStatus);
        assertEquals(4, MainActivity.TempMusic.size());
        View mini = main.findViewById(R.id.rel_notify);
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals(last.getTitle(), text(mini, R.id.notify_title));

        click(mini, R.id.rel_notify);
        player = follow(main, PlayerActivity.class).get();
        assertEquals(last.getTitle(), text(view(player), R.id.songlabel));
        // The restored position must be within 1000 ms of 30000.
        assertEquals(30000, host.service().getCurrentPosition(), 1000);
    }
}
