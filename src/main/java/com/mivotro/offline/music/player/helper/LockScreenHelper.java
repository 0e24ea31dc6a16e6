/*
 * Hides both system bars on the activity's window and lays content out beneath them; with
 * IMMERSIVE_STICKY a swipe from the edge shows the bars briefly, after which they hide again
 * without the flags being lost.
 */
package com.mivotro.offline.music.player.helper;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Makes the lock screen's window full screen: no status bar, no navigation bar, content under
 * both.
 */
public class LockScreenHelper {

    public void apply(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
