/*
 * Callbacks a player component implements to respond to its playback and favourite controls.
 */
package com.example.beats;

public interface ActionPlaying {
    void nextBtnClicked();

    void nextBtnClickedAuto();

    void pauseBtnClicked();

    void playPauseBtnClicked();

    void prevBtnClicked();

    void favBtnMain();
}
