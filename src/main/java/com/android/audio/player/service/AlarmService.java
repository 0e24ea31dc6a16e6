/*
 * Started service that the sleep timer's alarm launches; the timer action pauses the shared
 * MusicPlayer, and any other start does nothing.
 */
package com.android.audio.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.android.audio.player.MusicPlayer;

/**
 *
 * 闹钟服务：睡眠定时到时暂停播放
 *
 */
public class AlarmService extends Service {

    // 定时到时的 action
    public static final String ACTION_SLEEP_TIMER = "_action_sleep_timer_";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // intent is null when the system restarts the service after killing it, so the null check
        // must come before reading the action.
        if (intent != null && ACTION_SLEEP_TIMER.equals(intent.getAction()))
            MusicPlayer.getInstance().pause();
        return super.onStartCommand(intent, flags, startId);
    }
}
