// Host stand-in: does Android's part that Robolectric leaves out. It grants the storage
// permission, installs the MediaStore stand-in over a songs folder, gives MediaPlayer each file's
// length, creates MusicService when the app starts it or binds it, registering its binder before
// the activity binds, and runs onStartCommand for each intent the app starts the service with
// (startService, startForegroundService), never for a bind.
package com.example.beats.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.example.beats.MusicService;
import com.example.beats.PlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final MediaStoreProvider media;
    public final File songs;
    private ServiceController<MusicService> service;
    private int startId;

    /** Starts the host on a copy of the folder named by -Dsongs, or of stubs/songs. */
    public Host(boolean grantStorage) {
        songs = copy(new File(System.getProperty("songs", "stubs/songs")));
        if (grantStorage)
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        media.scan(songs);
        ShadowMediaPlayer.setMediaInfoProvider(this::mediaInfo);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // PlayerActivity binds MusicService with BIND_AUTO_CREATE as it resumes; the system
            // delivers the start commands asked for before that bind first.
            @Override
            public void onActivityPreResumed(Activity activity) {
                if (activity instanceof PlayerActivity) {
                    service();
                    runStarts();
                }
            }

            // Robolectric records that bind among the started services; a bind runs no start
            // command, so it is dropped.
            @Override
            public void onActivityPostResumed(Activity activity) {
                if (activity instanceof PlayerActivity)
                    shadowOf(app).getNextStartedService();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String path;
        try {
            java.lang.reflect.Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            path = (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (path.startsWith("content:")) {
            try (Cursor c = app.getContentResolver().query(Uri.parse(path), new String[]{"_data"}, null, null, null)) {
                if (c == null || !c.moveToFirst()) return null;
                path = c.getString(0);
            }
        }
        try (Cursor c = app.getContentResolver().query(MediaStoreProvider.audioUri(), new String[]{"duration"},
                "_data = ?", new String[]{path}, null)) {
            return c != null && c.moveToFirst() ? new ShadowMediaPlayer.MediaInfo(c.getInt(0), 0) : null;
        }
    }

    /** The running service, created (again, once it has stopped itself) when it is needed. */
    public MusicService service() {
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        if (service == null) {
            service = Robolectric.buildService(MusicService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                    service.get().onBind(null));
        }
        return service.get();
    }

    /** Runs the main looper and the service starts until nothing is left to do. */
    public void idle() {
        for (int round = 0; round < 6; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            runStarts();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runStarts() {
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; )
            service().onStartCommand(delivered(start), 0, ++startId);
    }

    /** The intent as another component receives it: marshalled, as the system does, not shared. */
    public Intent delivered(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(app.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** Lets playback run on for the given time, then idles. */
    public void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        idle();
    }

    private static File copy(File folder) {
        try {
            Path target = Files.createTempDirectory("songs");
            try (Stream<Path> files = Files.walk(folder.toPath())) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path dest = target.resolve(folder.toPath().relativize(p).toString());
                    if (Files.isDirectory(p)) Files.createDirectories(dest);
                    else Files.copy(p, dest, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
            return target.toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
