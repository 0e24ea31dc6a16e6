package com.android.audio.player;

import com.android.audio.player.bean.Music;

// 播放器回调
interface PlayerCallback {
    void onStatusChanged(String status);
    void onProgress(long progress, long duration);
    void onMusicChanged(in Music music);
    void onAudioSession(int session);
}
