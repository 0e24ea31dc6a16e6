/*
 * Single shared holder for the platform Virtualizer. setup creates it on an audio session and
 * release frees it. The enable and strength calls act on the effect setup created last.
 */
package com.android.audio.player.effect;

import android.media.audiofx.Virtualizer;

import com.android.audio.player.effect.model.EqualizerSettings;

/**
 * Holds the platform virtualizer of the current audio session. Every call does nothing while no
 * effect exists.
 */
public class VirtualizerManager {

    private static VirtualizerManager instance = null;

    private Virtualizer virtualizer = null;

    private VirtualizerManager() {}

    public static VirtualizerManager getInstance() {
        if (instance == null) {
            synchronized (VirtualizerManager.class) {
                if (instance == null) {
                    instance = new VirtualizerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the effect on the session and applies the saved percentage; the platform strength
     * runs from 0 to 1000, so 35% becomes 350. A device without the effect throws here.
     */
    public void setup(EqualizerSettings settings, int session) {
        // Priority 0 is passed. Each call builds a new effect for the given session and replaces
        // the field.
        virtualizer = new Virtualizer(0, session);
        // With no saved settings, the strength stays at the platform's own value.
        if (settings != null) {
            virtualizer.setStrength((short) (settings.getVirtualizer() * 10));
        }
    }

    public void setEnabled(boolean enabled) {
        if (virtualizer != null) {
            virtualizer.setEnabled(enabled);
        }
    }

    public void setStrength(short strength) {
        if (virtualizer != null) {
            virtualizer.setStrength(strength);
        }
    }

    public void release() {
        if (virtualizer != null) {
            virtualizer.release();
            // Cleared, so later calls do nothing and a repeated release does nothing.
            virtualizer = null;
        }
    }
}
