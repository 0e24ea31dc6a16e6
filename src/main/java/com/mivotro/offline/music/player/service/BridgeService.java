/*
 * Keeps the playback service bound for as long as this service is alive and publishes its
 * interface through the MusicPlayer singleton, which the rest of the app talks to. It also watches
 * for the screen turning off during that time.
 */
package com.mivotro.offline.music.player.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.android.audio.player.IPlayer;
import com.android.audio.player.MusicPlayer;
import com.android.audio.player.service.PlayerService;
import com.android.audio.player.util.PreferenceUtil;
import com.mivotro.offline.music.player.LockScreenActivity;

/**
 * Binds PlayerService and hands its IPlayer to MusicPlayer. While it runs, a screen-off opens
 * LockScreenActivity when the "_tag_lock_screen_" preference is on.
 */
public class BridgeService extends Service {

    private ServiceConnection connection = new ServiceConnection() {
        // asInterface gives the local object when PlayerService runs in this process and a proxy
        // otherwise; MusicPlayer gets an IPlayer either way.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicPlayer.getInstance().setPlayer(IPlayer.Stub.asInterface(service));
        }

        // Called when the bound service's process dies; clearing the player stops MusicPlayer from
        // using a dead binder, and the binding reconnects through onServiceConnected once the
        // service restarts.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            MusicPlayer.getInstance().setPlayer(null);
        }
    };

    /**
     * ACTION_SCREEN_OFF reaches only receivers registered at run time, which is why this one is
     * registered in onCreate.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PreferenceUtil.getInstance().getBoolean(context, "_tag_lock_screen_", false)) {
                Intent lockIntent = new Intent(context, LockScreenActivity.class);
                // NEW_TASK is required because the receiver's context is not an Activity.
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockIntent);
            }
        }
    };

    /**
     * Binding yields no interface; the service is meant to be started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, PlayerService.class), connection, Context.BIND_AUTO_CREATE);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        unbindService(connection);
        // unbindService does not call onServiceDisconnected, so the player is cleared here
        // explicitly.
        MusicPlayer.getInstance().setPlayer(null);
        super.onDestroy();
    }
}
