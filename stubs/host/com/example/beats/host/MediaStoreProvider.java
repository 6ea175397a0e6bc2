// Host stand-in (Robolectric has no media provider): Android's MediaStore for the authority
// "media", over the audio files of one folder tree. Each file's row is read from the file itself
// (mp3agic for its tags and length, the file for its size and dates). It answers queries, updates
// and deletes on content://media/external/audio/media[/ID], keeps picked and saved images under
// content://media/external/images/media[/ID], and answers the write-access request that
// MediaStore.createWriteRequest makes with a PendingIntent, as the system does.
package com.example.beats.host;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    static final String[] AUDIO_COLUMNS = {"title", "artist", "album", "duration", "_data", "_display_name",
            "date_added", "date_modified", "_size", "mime_type", "num_tracks", "composer", "genre", "year",
            "bitrate", "is_ringtone", "is_notification", "is_alarm", "is_music"};
    private SQLiteDatabase db;
    private File imageFolder;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder audio = new StringBuilder("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : AUDIO_COLUMNS) audio.append(", ").append(column);
        db.execSQL(audio.append(")").toString());
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data, _display_name, mime_type, relative_path)");
        imageFolder = new File(getContext().getCacheDir(), "Pictures");
        return true;
    }

    /** Adds a row for every MP3 file under folder. */
    public void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return;
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) scan(file);
            else if (file.getName().toLowerCase().endsWith(".mp3")) addFile(file);
        }
    }

    /** Reads one file's tags and length and stores its row; returns its content uri. */
    public Uri addFile(File file) {
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", file.getName());
        row.put("_size", file.length());
        // This stub takes date_added from the file's modification time, so it starts equal to
        // date_modified. Android records the time the item was added instead.
        row.put("date_added", file.lastModified() / 1000);
        row.put("date_modified", file.lastModified() / 1000);
        row.put("mime_type", "audio/mpeg");
        row.put("is_music", 1);
        try {
            Mp3File mp3 = new Mp3File(file);
            row.put("duration", mp3.getLengthInMilliseconds());
            row.put("bitrate", mp3.getBitrate() * 1000L);
            ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
            if (tag != null) {
                row.put("title", tag.getTitle());
                row.put("artist", tag.getArtist());
                row.put("album", tag.getAlbum());
                row.put("genre", tag.getGenreDescription());
                row.put("year", tag.getYear());
                row.put("num_tracks", tag.getTrack());
                if (mp3.hasId3v2Tag()) row.put("composer", mp3.getId3v2Tag().getComposer());
            }
        } catch (Exception e) {
            row.putNull("duration");
        }
        if (row.getAsString("title") == null) row.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        if (row.getAsString("artist") == null) row.put("artist", "<unknown>");
        return ContentUris.withAppendedId(audioUri(), db.insert("audio", null, row));
    }

    static Uri audioUri() {
        return Uri.parse("content://media/external/audio/media");
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 3 && segments.get(2).equals("media")) {
            if (segments.get(1).equals("audio")) return "audio";
            if (segments.get(1).equals("images")) return "images";
        }
        throw new IllegalArgumentException("Unknown uri " + uri);
    }

    /** The selection, narrowed to the row whose id ends the uri, if it does. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) return selection;
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] whereArgs(Uri uri, String[] args) {
        if (uri.getPathSegments().size() < 4) return args;
        List<String> all = new ArrayList<>();
        if (args != null) all.addAll(java.util.Arrays.asList(args));
        all.add(uri.getLastPathSegment());
        return all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues row = new ContentValues(values);
        if (table.equals("images") && !values.containsKey("_data")) {
            // In this stub, images inserted without _data go under the app's cache folder, in a
            // Pictures folder plus relative_path. Android places them in shared storage under
            // relative_path.
            File dir = new File(imageFolder, String.valueOf(values.getAsString("relative_path")));
            dir.mkdirs();
            row.put("_data", new File(dir, values.getAsString("_display_name")).getAbsolutePath());
        }
        return ContentUris.withAppendedId(uri, db.insert(table, null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values == null || values.size() == 0) return 0;
        return db.update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    /** Deletes the rows and, as MediaStore does, their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        try (Cursor c = db.query(table, new String[]{"_data"}, where(uri, selection), whereArgs(uri, selectionArgs), null, null, null)) {
            while (c.moveToNext()) if (c.getString(0) != null) new File(c.getString(0)).delete();
        }
        return db.delete(table, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** The system's answer to a write or delete request: the intent of its consent screen. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Every method name gets the same consent PendingIntent here, and arg is ignored.
        // Android's provider handles each call method differently.
        Intent consent = new Intent("android.provider.action.REQUEST_CONSENT").putExtra("method", method)
                .putExtras(extras == null ? new Bundle() : extras);
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, consent, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // The type here depends only on the table, so every image is "image/jpeg" whatever its
        // mime_type column holds. Android reports a row's stored type.
        return table(uri).equals("audio") ? "audio/mpeg" : "image/jpeg";
    }
}
