/*
 * Plain mutable holder for one equalizer band. EqualizerSettings writes and reads its five fields
 * in declared order, and EqualizerEngine turns minLevel plus progress into the platform level.
 */
package com.android.audio.player.effect.model;

/**
 * One equalizer band: its title (the centre frequency), its level range in millibels and the seek
 * bar progress, counted from minLevel, so the level is minLevel + progress.
 */
public class BandLevel {
    private String title;
    private int minLevel;
    private int maxLevel;
    /**
     * Stored as set; nothing here derives it from minLevel and maxLevel.
     */
    private int range;
    /**
     * Example: minLevel -1500 with progress 0 puts the band at its minimum.
     */
    private int progress;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
