/*
 * Callback interface with one method, run when a list's data changes.
 */
package com.android.audio.player.adapter;

/**
 * Told when the data behind a list has changed, so the owner can reload it.
 */
public interface DataChangedListener {
    void onDataChanged();
}
