/*
 * Singleton that holds a pending duration and turns it into a single AlarmManager alarm aimed at
 * AlarmService. setDuration only stores the value; nothing is scheduled until start is called.
 */
package com.mivotro.offline.music.player.util.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.android.audio.player.service.AlarmService;
import com.mivotro.offline.music.player.application.App;

/**
 * Sleep timer. start() sets an alarm that, after the duration in ms, starts AlarmService with the
 * timer's action so playback pauses; a zero duration schedules nothing. reset() cancels it.
 */
public class SleepTimerController {

    private static SleepTimerController instance = null;

    /**
     * Milliseconds; as an int it caps the timer at about 24.8 days.
     */
    private int duration = 0;

    private SleepTimerController() {}

    public static SleepTimerController getInstance() {
        if (instance == null) {
            synchronized (SleepTimerController.class) {
                if (instance == null) {
                    instance = new SleepTimerController();
                }
            }
        }
        return instance;
    }

    public void reset() {
        duration = 0;
        // Cancels because timerIntent rebuilds an equal PendingIntent (same service, action and
        // request code 0), which AlarmManager treats as the same alarm.
        alarmManager().cancel(timerIntent());
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void start() {
        if (duration <= 0)
            return;
        // ELAPSED_REALTIME_WAKEUP counts time asleep and wakes the device to fire. Since the
        // PendingIntent is always equal, a second start replaces the pending alarm rather than
        // adding one; 1800000 fires 30 minutes after the call.
        alarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + duration, timerIntent());
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent timerIntent() {
        Intent intent = new Intent(App.getInstance(), AlarmService.class);
        intent.setAction(AlarmService.ACTION_SLEEP_TIMER);
        // UPDATE_CURRENT reuses the existing PendingIntent; IMMUTABLE because nothing needs to
        // fill in the intent when it fires.
        return PendingIntent.getService(App.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
