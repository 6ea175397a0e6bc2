package com.example.beats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class PlayTest extends BeatsTest {

    @Test
    public void tappingASongPlaysItInThePlayerWithANotification() {
        MainActivity main = launch();
        RecyclerView songs = main.findViewById(R.id.mysongRecyclerview);
        row(songs, 1).findViewById(R.id.parent).performClick();
        host.idle();
        PlayerActivity player = follow(main, PlayerActivity.class).get();

        MusicFiles song = MainActivity.musicFiles.get(1);
        assertEquals(song.getTitle(), text(player.getWindow().getDecorView(), R.id.songlabel));
        assertEquals(song.getArtist(), text(player.getWindow().getDecorView(), R.id.song_Artist));
        assertEquals(Methods.formattedTime(Integer.parseInt(song.getDuration()) / 1000),
                text(player.getWindow().getDecorView(), R.id.seek_end));
        assertTrue(host.service().isPlaying());

        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        click(player.getWindow().getDecorView(), R.id.pause);
        assertFalse(host.service().isPlaying());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(song.getTitle(), n.extras.getString(Notification.EXTRA_TITLE));
    }
}
