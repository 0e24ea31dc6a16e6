/*
 * Holds a process-wide current playlist and play queue, plus four public change flags, in a lazily
 * created singleton. The setters store the caller's list object itself, so changes made through
 * either reference are seen by both. The clear methods empty that shared list object before
 * dropping it.
 */
package com.android.audio.player.util;

import com.android.audio.player.bean.Music;

import java.util.ArrayList;

/**
 *
 * 播放列表管理
 *
 */
public class PlaylistManager {

    // 单例实例对象
    private static PlaylistManager instance;

    /**
     * These flags are public, and nothing in this class sets or resets them; other code reads and
     * writes them directly.
     */
    public boolean musicChanged = false;
    public boolean artistChanged = false;
    public boolean albumChanged = false;
    public boolean folderChanged = false;

    // 播放列表
    private ArrayList<Music> playlist = null;
    // 音乐队列
    private ArrayList<Music> queue = null;

    // 私有化构造器【单例】
    private PlaylistManager() { }

    // 获取实例对象【单例】
    public static final PlaylistManager getInstance() {
        // Double-checked locking: the unsynchronized test skips the lock once the instance exists,
        // and the second test inside the lock stops two threads that both saw null from each
        // creating one.
        if (instance == null) {
            synchronized (PlaylistManager.class) {
                if (instance == null) {
                    instance = new PlaylistManager();
                }
            }
        }
        return instance;
    }

    // 获取播放列表
    public ArrayList<Music> getPlaylist() {
        return playlist;
    }

    // 设置播放列表
    public void setPlaylist(ArrayList<Music> list) {
        playlist = list;
    }

    // 清空播放列表
    public void clearPlaylist() {
        if (playlist != null) {
            // clear() empties the list object itself, so any other holder of the same list also
            // sees it empty.
            playlist.clear();
            playlist = null;
        }
    }

    // 移除播放列表指定数据
    public void removeFromPlaylist(Music music) {
        if (playlist != null) {
            // remove(Object) uses equals and takes out only the first matching entry, so a
            // duplicate song keeps its other copies.
            if (playlist.contains(music)) {
                playlist.remove(music);
            }
        }
    }

    // 获取播放队列
    public ArrayList<Music> getQueue() {
        return queue;
    }

    // 设置播放队列
    public void setQueue(ArrayList<Music> list) {
        queue = list;
    }

    // 清空队列
    public void clearQueue() {
        if (queue != null) {
            queue.clear();
            queue = null;
        }
    }
}
