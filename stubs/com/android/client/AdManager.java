/*
 * loadAd builds its placeholder from the last activity passed to init or resume; before either,
 * getAdView returns null.
 */
package com.android.client;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK, which no registry serves. It shows no ads and calls no network:
 * loadAd makes a plain placeholder view that getAdView returns; the lifecycle calls do nothing.
 */
public class AdManager {

    private static Context context;
    private static View adView;

    public static class AdCallback {
    }

    public static void init(Context appContext) {
    }

    public static void init(Activity activity, AdCallback callback) {
        context = activity;
    }

    public static void loadAd(String placement) {
        if (context == null)
            return;
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        view.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        adView = view;
    }

    public static View getAdView(String placement) {
        return adView;
    }

    public static void resume(Activity activity) {
        context = activity;
    }

    public static void pause() {
    }

    public static void start() {
    }

    public static void stop() {
    }

    public static void destroy() {
    }
}
