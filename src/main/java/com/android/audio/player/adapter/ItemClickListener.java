/*
 * Generic callback for a tapped row, carrying position, item, and a group's cover and title.
 */
package com.android.audio.player.adapter;

/**
 * A tapped row: its position, its item (a track or a group's track list), and the cover and title
 * a group row passes on to its detail screen (null for track rows).
 */
public interface ItemClickListener<T> {
    void onItemClick(int position, T obj, String cover, String title);
}
