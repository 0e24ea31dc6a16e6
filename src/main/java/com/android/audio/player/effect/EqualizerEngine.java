/*
 * Single shared holder for the platform Equalizer of one audio session. setup creates it and
 * restores the saved band levels. Callers then read presets and set bands through it, and release
 * frees it. Preset queries return 0 or an empty name while nothing is set up, so they can be
 * called before playback starts.
 */
package com.android.audio.player.effect;

import android.media.audiofx.Equalizer;

import com.android.audio.player.effect.model.BandLevel;
import com.android.audio.player.effect.model.EqualizerSettings;

/**
 * Holds the platform equalizer of the current audio session. Every call does nothing, or returns
 * an empty value, while no equalizer exists.
 */
public class EqualizerEngine {

    private static EqualizerEngine instance = null;

    private Equalizer equalizer = null;

    private EqualizerEngine() {}

    public static EqualizerEngine getInstance() {
        if (instance == null) {
            synchronized (EqualizerEngine.class) {
                if (instance == null) {
                    instance = new EqualizerEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the equalizer on the session and applies the saved bands: band i gets the level
     * minLevel + progress of settings.getBand(i). A device without the effect throws here.
     */
    public void setup(EqualizerSettings settings, int session) {
        equalizer = new Equalizer(0, session);
        if (settings != null) {
            short numberOfBands = equalizer.getNumberOfBands();
            // Loops over the device's band count, not the saved list. Saved bands beyond that
            // count are ignored, and device bands with no saved entry keep their current level.
            for (short index = 0; index < numberOfBands; index++) {
                BandLevel band = settings.getBand(index);
                if (band != null) {
                    // Example: minLevel -1500 with progress 1800 gives 300 millibels. The sum is
                    // narrowed to short for the platform call.
                    equalizer.setBandLevel(index, (short) (band.getMinLevel() + band.getProgress()));
                }
            }
        }
    }

    public Equalizer getEqualizer() {
        // Null before setup and after release, so callers using it directly must check for null.
        return equalizer;
    }

    public void setEnabled(boolean enabled) {
        if (equalizer != null) {
            equalizer.setEnabled(enabled);
        }
    }

    public void setBandLevel(short band, short level) {
        if (equalizer != null) {
            equalizer.setBandLevel(band, level);
        }
    }

    public short getPresetCount() {
        if (equalizer == null) {
            return 0;
        }
        return equalizer.getNumberOfPresets();
    }

    public String getPresetName(short preset) {
        if (equalizer == null) {
            return "";
        }
        return equalizer.getPresetName(preset);
    }

    public short getCurrentPreset() {
        if (equalizer == null) {
            return 0;
        }
        return equalizer.getCurrentPreset();
    }

    public void usePreset(short preset) {
        if (equalizer != null) {
            equalizer.usePreset(preset);
        }
    }

    public void release() {
        if (equalizer != null) {
            equalizer.release();
            // Cleared so later calls see no equalizer; setup must run again before the equalizer
            // is used.
            equalizer = null;
        }
    }
}
