/*
 * Single shared holder for the platform BassBoost effect. setup creates it on an audio session and
 * release drops it. setEnabled and setStrength act on whatever effect setup created last.
 */
package com.android.audio.player.effect;

import android.media.audiofx.BassBoost;

import com.android.audio.player.effect.model.EqualizerSettings;

/**
 * Holds the platform bass boost of the current audio session. Every call does nothing while no
 * effect exists.
 */
public class BassBoostManager {

    private static BassBoostManager instance = null;

    private BassBoost bassBoost = null;

    private BassBoostManager() {}

    public static BassBoostManager getInstance() {
        if (instance == null) {
            synchronized (BassBoostManager.class) {
                if (instance == null) {
                    instance = new BassBoostManager();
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
        // Priority 0 is passed to the platform constructor. Each call builds a new effect for the
        // given session and replaces the field.
        bassBoost = new BassBoost(0, session);
        // With no saved settings, the strength is left at whatever the platform sets.
        if (settings != null) {
            bassBoost.setStrength((short) (settings.getBassBoost() * 10));
        }
    }

    public void setEnabled(boolean enabled) {
        if (bassBoost != null) {
            bassBoost.setEnabled(enabled);
        }
    }

    public void setStrength(short strength) {
        if (bassBoost != null) {
            bassBoost.setStrength(strength);
        }
    }

    public void release() {
        if (bassBoost != null) {
            bassBoost.release();
            // Cleared after release, so later calls find no effect and do nothing, and a second
            // release does nothing.
            bassBoost = null;
        }
    }
}
