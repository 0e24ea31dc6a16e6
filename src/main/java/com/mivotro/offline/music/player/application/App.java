/*
 * Sets up the application object. MultiDex is installed when the base context attaches. In
 * onCreate, only the process whose name matches the package string records the static instance and
 * initializes AdManager. Other processes return early, so getInstance() stays null in them.
 */
package com.mivotro.offline.music.player.application;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.android.client.AdManager;

public class App extends MultiDexApplication {

    private static App instance;

    public static App getInstance() {
        return App.instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // only the main process initializes the application
        if(!getProcessName(this, android.os.Process.myPid()).equals("com.lalpha.offline.music.player")) {
            return;
        }
        instance = this;
        AdManager.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Scans the running processes for the given pid and returns that process's name. It returns an
     * empty string when none matches, and onCreate treats that as a non-main process.
     */
    public String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo procInfo : am.getRunningAppProcesses()) if (procInfo.pid == pid)
            return procInfo.processName;
        return "";
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

}
