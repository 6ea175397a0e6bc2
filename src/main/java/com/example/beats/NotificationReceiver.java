/*
 * Turns notification button broadcasts and the noisy-audio broadcast into start commands for
 * MusicService. Each action is carried as the ActionName extra, which onStartCommand dispatches.
 */
package com.example.beats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String actionName = intent.getAction();
        Intent serviceIntent = new Intent(context, MusicService.class);
        if (actionName != null) {
            switch (actionName) {
                case "actionFav":
                    serviceIntent.putExtra("ActionName", "favourite");
                    break;
                case "actionPrevious":
                    serviceIntent.putExtra("ActionName", "previous");
                    break;
                case "actionNext":
                    serviceIntent.putExtra("ActionName", "next");
                    break;
                case "actionPlay":
                    serviceIntent.putExtra("ActionName", "playPause");
                    break;
                case "actionStop":
                    serviceIntent.putExtra("ActionName", "stopPlayer");
                    break;
                // Sends playPause only when the service exists and is playing, so unplugging
                // headphones pauses but never starts music; otherwise the intent carries no extras
                // and onStartCommand leaves playback alone.
                case "android.media.AUDIO_BECOMING_NOISY":
                    if (MusicService.getInstance() != null) {
                        if (MusicService.getInstance().isPlaying())
                            serviceIntent.putExtra("ActionName", "playPause");
                    }
                    break;
            }
            // From Android O on, the service is started with startForegroundService, and it must
            // then call startForeground, as showNotification does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}
