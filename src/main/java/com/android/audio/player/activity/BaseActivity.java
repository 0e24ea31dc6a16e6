/*
 * Shows the base screen that the player's activities build on: it sets the shared base layout with
 * an ad container, passes lifecycle calls to AdManager, and keeps a banner in that container
 * current. onStart sends message 100 to the handler, which calls refreshAd and then re-posts
 * itself. onStop and onDestroy drop pending messages, so refreshing runs only while the activity
 * is started. Subclasses call super.onCreate first, so the base layout exists before they look up
 * their own views in it.
 */
package com.android.audio.player.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.audio.player.R;
import com.android.audio.player.config.PlayerSettings;
import com.android.client.AdManager;

public abstract class BaseActivity extends AppCompatActivity {
    private FrameLayout adContainer;
    protected abstract void setupContent();
    // Refreshes the ad view now and then every 45 seconds
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    refreshAd();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Posted after the try block, so a refresh that throws still schedules the next
                // one 45 seconds later.
                messageHandler.sendEmptyMessageDelayed(100, 45000L);
            }
        }
    };

    public void onLoadingClick(View view) {

    }

    public void onBackButton(View view) {
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdManager.init(this, new AdManager.AdCallback());

        setContentView(R.layout.base);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
    }

    private void refreshAd(){
        View adView = AdManager.getAdView("default");
        if(adView != null){
            adContainer.removeAllViews();
            // A View can have only one parent, and addView throws if it already has one. The
            // shared ad view is therefore detached from wherever it was shown before, after this
            // container has been emptied.
            if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                ((ViewGroup)adView.getParent()).removeAllViews();
            }
            adContainer.addView(adView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.pause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.start();
        // Sent with no delay, so the first refresh happens at once. loadAd only runs when
        // PlayerSettings allows ads.
        messageHandler.sendEmptyMessage(100);
        if (PlayerSettings.isAdEnabled())
            AdManager.loadAd("default");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdManager.stop();
        // Removing message 100 ends the 45-second chain while the activity is not visible; onStart
        // starts it again.
        if(messageHandler != null)
            messageHandler.removeMessages(100);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        AdManager.destroy();
        super.onDestroy();

        if(messageHandler != null) {
            messageHandler.removeMessages(100);
            messageHandler = null;
        }
    }
}
