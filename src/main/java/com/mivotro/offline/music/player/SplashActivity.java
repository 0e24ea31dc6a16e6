/*
 * Splash screen that starts BridgeService, initializes AdManager and forwards each lifecycle
 * callback to it. It then checks storage and record-audio permissions. When all three are already
 * granted it posts message 101 after 2 s. Otherwise it requests them and posts 101 after 3 s,
 * whatever the user answers. Message 101 opens LocalMusicActivity and finishes the splash.
 */
package com.mivotro.offline.music.player;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.android.client.AdManager;
import com.mivotro.offline.music.player.service.BridgeService;
import com.lalpha.offline.music.player.R;

public class SplashActivity extends AppCompatActivity {

    /**
     * Only message 101 does anything: it opens the music list with a custom transition and
     * finishes, so Back does not return to the splash.
     */
    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                startActivity(new Intent(SplashActivity.this, LocalMusicActivity.class));
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                finish();
            }
        }
    };

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startService(new Intent(this, BridgeService.class));
        AdManager.init(this, new AdManager.AdCallback());

        //权限处理
        checkPermissionsAndProceed();
    }
    @Override protected void onResume() { super.onResume(); AdManager.resume(this); }
    @Override protected void onPause() { super.onPause(); AdManager.pause(); }
    @Override protected void onStart() { super.onStart(); AdManager.start(); }
    @Override protected void onStop() { super.onStop(); AdManager.stop(); }

    private void checkPermissionsAndProceed() {
        // All three permissions must already be granted to take the short 2-second path. If any
        // one is missing, the whole request dialog is shown.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            handler.sendEmptyMessageDelayed(101, 2000);
        } else {
            // Request code 100 is never checked in the result callback.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 100);
        }
    }
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //对于权限的访问结果,不作任何处理
        handler.sendEmptyMessageDelayed(101, 3000);
    }
    /**
     * Removes any pending 101 so a destroyed splash cannot still launch the next screen, then
     * drops the handler.
     */
    @Override protected void onDestroy() { AdManager.destroy(); super.onDestroy(); if (null != handler) { handler.removeMessages(101); } handler = null; }
}
