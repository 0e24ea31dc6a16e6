/*
 * One app-wide mutable flag plus two static helpers, one opening a package's store page and one
 * formatting a playback position.
 */
package com.android.audio.player.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 *
 * 播放相关的标记与工具方法
 *
 */
public class PlaybackFlags {

    // 播放列表数据已改变
    public static boolean changed = false;

    // 打开应用商店详情页
    public static void openMarket(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // NEW_TASK lets a context that is not an Activity start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 毫秒格式化为 mm:ss
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        // 125000 ms gives 02:05; minutes are not folded into hours, so 3725000 ms gives 62:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
