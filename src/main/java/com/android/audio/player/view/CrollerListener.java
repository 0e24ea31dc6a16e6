/*
 * Callback interface with one method for each phase of a touch on a CrollerView.
 */
package com.android.audio.player.view;

/**
 * Touch events of a CrollerView; each passes the progress on its 0..100 scale.
 */
public interface CrollerListener {

    void onStartTracking(int progress);

    void onProgressChanged(int progress);

    void onStopTracking(int progress);
}
