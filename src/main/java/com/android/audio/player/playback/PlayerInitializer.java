/*
 * Zeroes the shared PlaybackState position and duration when playback starts up.
 */
package com.android.audio.player.playback;

/**
 *
 * 播放服务启动时的初始化
 *
 */
public class PlayerInitializer {

    // 重置播放进度
    public static void init() {
        PlaybackState.position = 0;
        PlaybackState.duration = 0;
    }
}
