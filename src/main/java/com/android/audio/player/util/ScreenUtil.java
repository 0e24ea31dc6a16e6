/*
 * Static helpers that read the screen width and height in pixels from the default display, and
 * convert dp to px using the display density.
 */
package com.android.audio.player.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 *
 * Screen Util
 *
 */
public class ScreenUtil {

    // 获取屏幕宽度
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    // 获取屏幕高度
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    // dp转px
    public static float dpToPx(Context context, int i) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The 0.5 is a rounding offset, but the result stays a float: 3 dp at density 2.0 gives
        // 6.5, not 6.
        return i * displayMetrics.density + 0.5f;
    }
}
