/*
 * onStartTracking carries no value because it fires before the touch point is applied to the
 * progress.
 */
package com.android.audio.player.view.equalizerSeekbar;

/**
 * Events of a CustomEqualizerSeekBar. onLevelChanged reports progress moved by the finger,
 * onProgressChanged progress set through setProgress.
 */
public interface EqualizerSeekBarListener {

    void onStartTracking();

    void onStopTracking(int value);

    void onLevelChanged(int value);

    void onProgressChanged(int value);
}
