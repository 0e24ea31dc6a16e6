/*
 * Contract for list playback over a set of AudioPlayers. It covers setting the list and mode,
 * navigating and seeking. The mode constants choose cycle, single-repeat or random order in next.
 */
package com.android.audio.player.playback;

import com.android.audio.player.bean.Music;

import java.util.ArrayList;

/**
 *
 * 播放列表播放器
 *
 */
public interface PlaylistPlayer {

    // 播放模式：列表循环、单曲循环、随机
    int MODE_CYCLE = 0;
    int MODE_SINGLE = 1;
    int MODE_RANDOM = 2;

    void setPlayers(AudioPlayer[] players);

    void play();

    void pause();

    void stop();

    void next();

    void previous();

    Music getCurrentMusic();

    int getCurrentPosition();

    void setPlaylist(ArrayList<Music> playlist);

    ArrayList<Music> getPlaylist();

    void setMode(int mode);

    void seek(long position);

    // 播放列表中路径为 path 的音乐
    void setPath(String path);

    void release();
}
