/*
 * Immutable holder for one playlist's name, the only key PlaylistManager stores playlists under
 * and looks them up by.
 */
package com.android.audio.player.playlist;

/**
 *
 * 播放列表（名称）
 *
 */
public class Playlist {

    // 列表名称
    private String name;

    public Playlist(String name) {
        this.name = name;
    }

    // 获取列表名称
    public String getName() {
        return name;
    }
}
