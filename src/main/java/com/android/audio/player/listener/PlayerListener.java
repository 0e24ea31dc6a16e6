package com.android.audio.player.listener;

/**
 *
 * 界面层播放监听，由 PlayerEventBus 在主线程回调
 *
 */
public interface PlayerListener<T> {

    // 播放状态改变
    void onPlayStatusChanged(String status);

    // 播放列表位置改变
    void onIndexChanged(int index);

    // 播放进度改变
    void onProgressChanged(long progress, long duration);

    // 当前音乐改变
    void onMusicChanged(T music);
}
