/*
 * Draws the track, the filled part from the bottom up to the thumb, and the thumb, all from the
 * current size, so any height works. Touch handling turns the finger's y back into progress using
 * the same geometry onDraw uses, so the thumb stays under the finger. Programmatic setProgress and
 * finger drags report through different listener methods, letting the owner tell them apart.
 */
package com.android.audio.player.view.equalizerSeekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical seek bar of one equalizer band: progress 0 at the bottom, max at the top. The finger
 * moves it only while it is checked; unchecked, the filled part and the thumb are drawn grey.
 */
public class CustomEqualizerSeekBar extends View {
    /**
     * With max 0 or below, onDraw keeps the thumb at the bottom and every drag yields 0.
     */
    private int max = 100, progress = 0;
    private boolean checked = false;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private EqualizerSeekBarListener listener = null;

    public CustomEqualizerSeekBar(Context context) {
        super(context);
    }

    public CustomEqualizerSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEqualizerSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Capped at half the width so a narrow bar still fits its thumb; at density 2 the radius is 20
     * px once the view is at least 40 px wide.
     */
    private float thumbRadius() {
        return Math.min(getWidth() / 2f, 10 * getResources().getDisplayMetrics().density);
    }

    // y of the thumb centre at the bottom end (progress 0) and the length of the track
    private float bottomY() {
        return getHeight() - getPaddingBottom() - thumbRadius();
    }

    /**
     * With height 200, no padding and radius 20, bottomY is 180 and the length 160, putting the
     * top end at y 20.
     */
    private float trackLength() {
        return Math.max(0, bottomY() - getPaddingTop() - thumbRadius());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        // Clamped to 0..1, so a progress outside 0..max from setProgress draws at an end; 50 of
        // 100 with the numbers above puts the thumb at y 100.
        float fraction = max > 0 ? Math.max(0, Math.min(1, progress * 1.0f / max)) : 0;
        float thumbY = bottomY() - trackLength() * fraction;

        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#2a2d33"));
        canvas.drawLine(centerX, getPaddingTop() + thumbRadius(), centerX, bottomY(), paint);
        paint.setColor(checked ? Color.parseColor("#ffa200") : Color.parseColor("#5a5d63"));
        canvas.drawLine(centerX, thumbY, centerX, bottomY(), paint);
        paint.setColor(checked ? Color.parseColor("#ffffff") : Color.parseColor("#8a8d93"));
        canvas.drawCircle(centerX, thumbY, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves ACTION_DOWN unconsumed, so the parent handles the touch and no
        // later events of that gesture come here.
        if (!checked) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the vertical drag; released again on
                // up or cancel.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // Start is reported before the first trackTo, so the listener sees start, then
                // level changes, then stop with the final progress.
                if (listener != null) listener.onStartTracking();
                trackTo(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) listener.onStopTracking(progress);
                break;
        }
        return true;
    }

    // Moves the thumb to the touch point and reports the new progress.
    private void trackTo(float y) {
        float length = trackLength();
        // Inverse of onDraw: y 100 with bottomY 180 and length 160 gives fraction 0.5 and, with
        // max 100, progress 50; a finger past either end clamps to 0 or max.
        float fraction = length > 0 ? (bottomY() - y) / length : 0;
        int value = Math.round(Math.max(0, Math.min(1, fraction)) * max);
        // Only a changed value repaints and fires onLevelChanged, so moves within one step report
        // nothing.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) listener.onLevelChanged(progress);
        }
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Not clamped, and it fires onProgressChanged even when the value is unchanged; drags never
     * report through this method.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        if (listener != null) listener.onProgressChanged(progress);
    }

    /**
     * Changes only the colours and whether later touches are taken; progress is kept.
     */
    public void setCheckedState(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnCustomEqualizerSeekBarListener(EqualizerSeekBarListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }
}
