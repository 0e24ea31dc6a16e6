/*
 * Contract for one playable stream: start a track with optional fade-in, then pause, resume, seek,
 * fade out and release. It reports through the playback-layer PlayerListener.
 */
package com.android.audio.player.playback;

import com.android.audio.player.bean.Music;

/**
 *
 * 单个音频播放器
 *
 */
public interface AudioPlayer {

    void setListener(PlayerListener<Music> listener);

    // 从头播放一首，fadeIn 毫秒内淡入，0 为不淡入
    void play(Music music, int fadeIn);

    // 继续播放
    void play();

    void pause();

    void stop();

    // time 毫秒内淡出，结束后静默停止
    void fadeOut(int time);

    void seek(int position);

    int getCurrentPosition();

    boolean isPlaying();

    int getAudioSessionId();

    void release();
}
