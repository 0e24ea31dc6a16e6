package com.android.audio.player.config;

/**
 *
 * 播放器配置
 *
 */
public class PlayerSettings {

    // 广告开关（默认开启）
    private static boolean adEnabled = true;

    public static boolean isAdEnabled() {
        return adEnabled;
    }
}
