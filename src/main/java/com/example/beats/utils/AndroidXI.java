package com.example.beats.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * MediaStore helper made with the activity whose resolver it uses.
 */
public class AndroidXI {
    private final Activity activity;

    public AndroidXI(Activity activity) {
        this.activity = activity;
    }

    /**
     * Gives the MediaStore entry at uri the display name newName.
     */
    public void rename(Uri uri, String newName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName);
        activity.getContentResolver().update(uri, values, null, null);
    }
}
