package com.android.audio.player.playback;

/**
 *
 * 最近一次上报的播放进度（毫秒）
 *
 */
public class PlaybackState {

    // 当前播放位置
    public static int position = 0;
    // 当前音乐时长
    public static int duration = 0;
}
