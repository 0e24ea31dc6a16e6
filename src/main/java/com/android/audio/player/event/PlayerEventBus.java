/*
 * Passes player events on to UI listeners on the main thread. Each post method captures its
 * arguments in a Runnable and queues it on a main-looper Handler. When the Runnable runs, it calls
 * every registered listener in registration order. Events posted from one thread arrive in the
 * order they were posted. A listener registered after a post but before that post runs still
 * receives the event.
 */
package com.android.audio.player.event;

import android.os.Handler;
import android.os.Looper;

import com.android.audio.player.bean.Music;
import com.android.audio.player.listener.PlayerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * 播放事件分发：所有回调都投递到主线程
 *
 */
public class PlayerEventBus {

    private static PlayerEventBus instance = null;

    // 监听者，回调中注销也安全
    private List<PlayerListener<Music>> listeners = new CopyOnWriteArrayList<>();
    // 主线程
    private Handler handler = new Handler(Looper.getMainLooper());

    private PlayerEventBus() {}

    public static PlayerEventBus getInstance() {
        if (instance == null) {
            synchronized (PlayerEventBus.class) {
                if (instance == null) {
                    instance = new PlayerEventBus();
                }
            }
        }
        return instance;
    }

    public void register(PlayerListener<Music> listener) {
        // Duplicates are kept, so a listener registered twice is called twice per event;
        // unregister removes only one copy.
        listeners.add(listener);
    }

    public void unregister(PlayerListener<Music> listener) {
        listeners.remove(listener);
    }

    public void postStatusChanged(final String status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The loop walks a snapshot of the list, so a listener removed during delivery
                // still gets this event if it comes later in the list.
                for (PlayerListener<Music> listener : listeners)
                    listener.onPlayStatusChanged(status);
            }
        });
    }

    public void postIndexChanged(final int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerListener<Music> listener : listeners)
                    listener.onIndexChanged(index);
            }
        });
    }

    public void postProgressChanged(final long progress, final long duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerListener<Music> listener : listeners)
                    listener.onProgressChanged(progress, duration);
            }
        });
    }

    public void postMusicChanged(final Music music) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerListener<Music> listener : listeners)
                    listener.onMusicChanged(music);
            }
        });
    }
}
