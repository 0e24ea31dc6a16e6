/*
 * Checked exception, so every caller of load must handle settings that were never saved.
 */
package com.android.audio.player.effect.model;

/**
 * Thrown by EqualizerSettings.load when no equalizer settings have been saved yet.
 */
public class EqualizerException extends Exception {

    public EqualizerException(String message) {
        super(message);
    }
}
