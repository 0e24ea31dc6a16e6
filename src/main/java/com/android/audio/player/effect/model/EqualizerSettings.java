/*
 * Holds equalizer values in memory and moves them to and from PreferenceUtil as four string
 * entries. save flattens the band list into one delimited string, and load parses it back and
 * replaces every field. load throws before changing anything when the bands entry is missing.
 * Bands are read by position for the engine and replaced by title when edited.
 */
package com.android.audio.player.effect.model;

import android.content.Context;

import com.android.audio.player.util.PreferenceUtil;

import java.util.ArrayList;

/**
 * Saved equalizer values: bass boost and virtualizer in percent (0..100), the scene (preset) name
 * and the bands in band order. Stored in PreferenceUtil as strings; the bands as one string of
 * "title,minLevel,maxLevel,range,progress" entries joined by ";".
 */
public class EqualizerSettings {
    private static final String KEY_BASS_BOOST = "_equalizer_bass_boost_";
    private static final String KEY_VIRTUALIZER = "_equalizer_virtualizer_";
    private static final String KEY_SCENE_NAME = "_equalizer_scene_name_";
    private static final String KEY_BANDS = "_equalizer_bands_";

    private int bassBoost;
    private int virtualizer;
    private String sceneName;
    private ArrayList<BandLevel> bands = new ArrayList<>();

    public int getBassBoost() {
        return bassBoost;
    }

    public void setBassBoost(int bassBoost) {
        this.bassBoost = bassBoost;
    }

    public int getVirtualizer() {
        return virtualizer;
    }

    public void setVirtualizer(int virtualizer) {
        this.virtualizer = virtualizer;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    /**
     * Returns null when there is no band at the index.
     */
    public BandLevel getBand(int index) {
        // A negative or too-large index gives null, which EqualizerEngine.setup uses to skip
        // device bands that have no saved entry.
        if (index < 0 || index >= bands.size()) {
            return null;
        }
        return bands.get(index);
    }

    /**
     * Replaces the band with the same title, or adds it at the end.
     */
    public void saveBand(BandLevel band) {
        for (int i = 0; i < bands.size(); i++) {
            // Matches by title only, so two bands with the same title can't both be kept. The
            // first match is replaced in place, which keeps the band order.
            if (bands.get(i).getTitle().equals(band.getTitle())) {
                bands.set(i, band);
                return;
            }
        }
        bands.add(band);
    }

    public void save(Context context) {
        StringBuilder builder = new StringBuilder();
        for (BandLevel band : bands) {
            // The separator goes before every entry except the first. Two bands give
            // "a,-1500,1500,3000,1500;b,-1500,1500,3000,1800" with no trailing ';'.
            if (builder.length() > 0) {
                builder.append(';');
            }
            builder.append(band.getTitle()).append(',').append(band.getMinLevel()).append(',')
                    .append(band.getMaxLevel()).append(',').append(band.getRange()).append(',')
                    .append(band.getProgress());
        }
        PreferenceUtil.getInstance().putValue(context, KEY_BASS_BOOST, String.valueOf(bassBoost));
        PreferenceUtil.getInstance().putValue(context, KEY_VIRTUALIZER, String.valueOf(virtualizer));
        // A null scene name is stored as an empty string, so after load it comes back as "" rather
        // than null.
        PreferenceUtil.getInstance().putValue(context, KEY_SCENE_NAME, sceneName == null ? "" : sceneName);
        PreferenceUtil.getInstance().putValue(context, KEY_BANDS, builder.toString());
    }

    /**
     * Replaces all values with the saved ones. Throws when nothing has been saved yet.
     */
    public void load(Context context) throws EqualizerException {
        String savedBands = PreferenceUtil.getInstance().getString(context, KEY_BANDS, null);
        // Only the bands entry decides whether anything was saved. A saved empty band list is
        // stored as the empty string, not null, so it loads without error.
        if (savedBands == null) {
            throw new EqualizerException("no equalizer settings saved");
        }
        // Absent entries default to "0" and "". A stored value that is not a number makes parseInt
        // throw NumberFormatException.
        bassBoost = Integer.parseInt(PreferenceUtil.getInstance().getString(context, KEY_BASS_BOOST, "0"));
        virtualizer = Integer.parseInt(PreferenceUtil.getInstance().getString(context, KEY_VIRTUALIZER, "0"));
        sceneName = PreferenceUtil.getInstance().getString(context, KEY_SCENE_NAME, "");
        bands.clear();
        for (String item : savedBands.split(";")) {
            // Splitting an empty string yields one empty item, which is skipped here, so an empty
            // list loads as zero bands.
            if (item.length() == 0) {
                continue;
            }
            String[] parts = item.split(",");
            BandLevel band = new BandLevel();
            band.setTitle(parts[0]);
            band.setMinLevel(Integer.parseInt(parts[1]));
            band.setMaxLevel(Integer.parseInt(parts[2]));
            band.setRange(Integer.parseInt(parts[3]));
            band.setProgress(Integer.parseInt(parts[4]));
            bands.add(band);
        }
    }
}
