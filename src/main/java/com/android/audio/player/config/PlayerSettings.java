/*
 * Static settings holder whose ad switch is fixed: isAdEnabled always returns true.
 */
package com.android.audio.player.config;

/**
 *
 * 播放器配置
 *
 */
public class PlayerSettings {

    // 广告开关（开启）
    public static boolean isAdEnabled() {
        return true;
    }
}
