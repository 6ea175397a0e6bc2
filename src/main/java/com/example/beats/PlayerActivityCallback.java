package com.example.beats;

/**
 * Receives the skip duration, in seconds, entered in CustomDialog.
 */
public interface PlayerActivityCallback {
    void onValueChange(int value);
}
