/*
 * Turns the bar's raw pixel offset into a fraction and a three-way state; subclasses get the
 * fraction on every call and the state only when it changes.
 */
package com.android.audio.player.util;

import android.support.design.widget.AppBarLayout;

/**
 * Reports an AppBarLayout's offset as a fraction of its scroll range (0 expanded, -1 collapsed)
 * and each change between expanded, collapsed and in between.
 */
public abstract class OffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {

    public enum AppBarState {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so the first callback fires onStateChanged only if the bar is already fully
     * expanded or collapsed.
     */
    private AppBarState currentState = AppBarState.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offsets run from 0 down to -range: with range 300, an offset of -150 gives -0.5 and
        // IDLE, and -300 gives -1 and COLLAPSED.
        int range = appBarLayout.getTotalScrollRange();
        // A bar that cannot scroll counts as expanded.
        onOffsetFractionChanged(range == 0 ? 0 : verticalOffset / (float) range);

        AppBarState state;
        if (verticalOffset == 0) {
            state = AppBarState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= range) {
            state = AppBarState.COLLAPSED;
        } else {
            state = AppBarState.IDLE;
        }
        if (state != currentState) {
            currentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state);

    public abstract void onOffsetFractionChanged(float offset);
}
