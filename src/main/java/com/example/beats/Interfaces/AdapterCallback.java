package com.example.beats.Interfaces;

import android.net.Uri;

import java.util.List;

/**
 * Delete callbacks between a song list's adapter and the screen that owns the list.
 */
public interface AdapterCallback {
    void onDelete(int position);

    void onUriDelete(int position, List<Uri> uris);
}
