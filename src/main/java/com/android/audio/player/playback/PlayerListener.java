/*
 * Callback from an AudioPlayer: status, progress, the started track and its session id.
 */
package com.android.audio.player.playback;

/**
 *
 * 播放器层的监听：状态、进度、当前音乐、音频会话
 *
 */
public interface PlayerListener<T> {

    void onStatusChanged(String status);

    void onProgress(long progress, long duration);

    void onMusicChanged(T music);

    void onAudioSession(int session);
}
