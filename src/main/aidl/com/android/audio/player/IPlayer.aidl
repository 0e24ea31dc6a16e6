package com.android.audio.player;

import com.android.audio.player.PlayerCallback;
import com.android.audio.player.bean.Music;

// 远程播放服务接口
interface IPlayer {
    void play();
    void pause();
    void stop();
    void setVolume(int value);
    void next();
    void previous();
    Music getCurrentMusic();
    int getCurrentPosition();
    void setPlaylist(in List<Music> playlist);
    String getCurrentStatus();
    List<Music> getPlaylist();
    void setMode(int mode);
    void seek(long position);
    void setPath(String path);
    void registerCallback(PlayerCallback callback);
    void unregisterCallback(PlayerCallback callback);
    void notifyEvent(int type, long value1, boolean value2, float value3, double value4, String value5);
}
