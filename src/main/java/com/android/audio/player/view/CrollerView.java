/*
 * Draws a rotary control: a knob image stretched over the view, a grey 300-degree track arc, a
 * progress arc over part of it, and a small rotated marker orbiting the center at the progress
 * end. Both the arc and the marker follow sweepAngle. setProgress derives it from progress, and
 * touch moves derive it from the finger's angle around the center. onMeasure loads the bitmaps and
 * sets all geometry, so a draw before the first measure or after release only reaches the
 * NullPointerException handler. A CrollerListener hears the start, each change and the end of a
 * drag.
 */
package com.android.audio.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.audio.player.R;

public class CrollerView extends View {
    private Bitmap knobBitmap, positiveBitmap, negativeBitmap, rotatedKnob;
    private Paint arcPaint = null;
    private Rect viewRect, knobSrcRect;
    private boolean selected = true;
    /**
     * Angles are degrees clockwise from the positive x axis, as the canvas measures them. The
     * track runs from 120 round to 420 (that is, 60), leaving the 60 to 120 gap at the bottom, and
     * sweepAngle is the share of arcSweep that progress fills.
     */
    private int max = 100, progress = 50, sweepAngle = 0, arcSweep = 300, arcStart = 120;
    private int viewWidth, viewHeight, centerX, centerY;
    private float trackRadius, knobOrbitRadius;
    private RectF arcRect;
    private CrollerListener listener = null;

    public CrollerView(Context context) {
        super(context);
    }

    public CrollerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CrollerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Runs on every measure, but the null checks load each bitmap and the paint only once, or
        // again after release.
        initResources();
        viewRect = new Rect(0, 0, viewWidth, viewHeight);
        // Inset of 5% of the half-width, which is integer-divided first: a 200 px view gives diff
        // 5.0, arc bounds 5..195 and a marker orbit of 100 * 0.30 - 5 = 25.
        float diff = viewRect.width() / 2 * 0.05f;
        trackRadius = viewWidth / 2 - diff;
        arcRect = new RectF(diff, diff, viewRect.width() - diff, viewRect.height() - diff);
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        knobOrbitRadius = viewRect.width() / 2 * 0.30f - diff;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void initResources() {
        if (knobBitmap == null) {
            knobBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_equalizer_croller_knob_selected);
            knobSrcRect = new Rect(0, 0, knobBitmap.getWidth(), knobBitmap.getHeight());
        }
        if (positiveBitmap == null)
            positiveBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_equalizer_croller_positive);
        if (negativeBitmap == null)
            negativeBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_equalizer_croller_negative);
        if (arcPaint == null) {
            arcPaint = new Paint();
            arcPaint.setStrokeWidth(12);
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setAntiAlias(true);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        try {
            canvas.drawBitmap(knobBitmap, knobSrcRect, viewRect, null);
            arcPaint.setColor(Color.parseColor("#2a2d33"));
            canvas.drawArc(arcRect, arcStart, arcSweep, false, arcPaint);
            if (selected) {
                arcPaint.setColor(Color.parseColor("#ffa200"));
                canvas.drawArc(arcRect, arcStart, sweepAngle, false, arcPaint);
            } else {
                arcPaint.setColor(Color.parseColor("#2a2d33"));
                canvas.drawArc(arcRect, arcStart, sweepAngle, false, arcPaint);
            }
            Matrix matrix = new Matrix();
            // The marker turns by sweepAngle - 60 about its own center, which is its position
            // angle minus 180: at sweep 150 it sits at 270, straight above the center, turned 90.
            matrix.setRotate(sweepAngle - 60, positiveBitmap.getWidth() / 2, positiveBitmap.getHeight() / 2);
            // A new rotated bitmap is built every frame, so the previous one is recycled first. With
            // no rotation createBitmap hands back the source itself, which must stay.
            if (rotatedKnob != null && rotatedKnob != positiveBitmap && rotatedKnob != negativeBitmap && !rotatedKnob.isRecycled())
                rotatedKnob.recycle();
            if (selected) {
                rotatedKnob = Bitmap.createBitmap(positiveBitmap, 0, 0,
                        positiveBitmap.getWidth(), positiveBitmap.getHeight(), matrix, true);
                // A rotated createBitmap result has a larger bounding size, so the marker is
                // centered on its orbit point using its own width and height.
                canvas.drawBitmap(rotatedKnob,
                        computeX(knobOrbitRadius, sweepAngle + arcStart) - rotatedKnob.getWidth() / 2,
                        computeY(knobOrbitRadius, sweepAngle + arcStart) - rotatedKnob.getHeight() / 2, null);
            } else {
                rotatedKnob = Bitmap.createBitmap(negativeBitmap, 0, 0,
                        positiveBitmap.getWidth(), positiveBitmap.getHeight(), matrix, true);
                canvas.drawBitmap(rotatedKnob,
                        computeX(knobOrbitRadius, sweepAngle + arcStart) - rotatedKnob.getWidth() / 2,
                        computeY(knobOrbitRadius, sweepAngle + arcStart) - rotatedKnob.getHeight() / 2, null);
            }
        } catch (NullPointerException e) {
            // Reached when a bitmap or the paint is null, before the first onMeasure or after
            // release; whatever was drawn before the failing call stays on the frame.
            e.printStackTrace();
        }
    }

    /**
     * Polar to view coordinates, truncated by the cast. With center (100, 100), radius 25 and
     * angle 270, cos is 0 and sin is -1, giving (100, 75); screen y grows downward, so 270 lies
     * above the center.
     */
    private int computeX(float radius, int angle) {
        return (int) (centerX + radius * Math.cos(angle * Math.PI / 180));
    }

    private int computeY(float radius, int angle) {
        return (int) (centerY + radius * Math.sin(angle * Math.PI / 180));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x, y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTracking(progress);
                break;
            case MotionEvent.ACTION_MOVE:
                x = event.getX();
                y = event.getY();
                int finalAngle = calculateAngle(centerX, centerY, x, y);
                // Angles 0..60 are the track's tail past 360, so they are lifted to 360..420 to
                // keep the sweep continuous: a touch at 30 becomes 390, sweep 270, progress 90
                // with max 100.
                if (finalAngle <= 60) finalAngle = finalAngle + 360;
                // Touches in the bottom gap leave progress alone; 60 itself was lifted to 420, and
                // 120 gives sweep 0.
                if (finalAngle > 60 && finalAngle < 120) return false;
                sweepAngle = finalAngle - arcStart;
                // Touch progress is on the 0..max scale. With max 100, a touch at angle 270 gives
                // sweep 150 and progress 50.
                progress = (int) ((sweepAngle * 1.0f * max) / arcSweep);
                invalidate();
                if (listener != null) listener.onProgressChanged(progress);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTracking(progress);
                break;
        }
        // For ACTION_DOWN, the value View.onTouchEvent returns decides whether the rest of the
        // gesture reaches this view, and for View that depends on the view being clickable.
        return super.onTouchEvent(event);
    }

    /**
     * Gives the touch's clockwise angle around (cx, cy), 0..359. For any nonzero cx, tanA is 0, so
     * the ratio reduces to |dy/dx| and alpha is a reference angle of 0..90 that the quadrant tests
     * place. For example, dx -10 and dy -10 give 45, which is left and above, so 225.
     */
    private int calculateAngle(float cx, float cy, float x, float y) {
        double tanA, tanB, numerator, denominator, alpha = 0;
        tanA = (double) (cy - cy) / ((2 * cx) - cx);
        tanB = (double) (y - cy) / (x - cx);
        numerator = Math.abs(tanA - tanB);
        denominator = 1 + (tanA * tanB);
        alpha = Math.atan(numerator / denominator) / Math.PI * 180;
        if (x > cx && y < cy) {
            alpha = 360 - alpha;
        } else if (x > cx && y > cy) {
            // alpha stays as computed
        } else if (x < cx && y > cy) {
            alpha = 180 - alpha;
        } else if (x < cx && y < cy) {
            alpha = 180 + alpha;
        } else if (x == cx && y < cy) {
            alpha = 270;
        } else if (x == cx && y > cy) {
            alpha = 90;
        } else if (x < cx) {
            // Reached only when y equals cy: left of the center gives 180, while the right side or
            // the center itself falls through to 0.
            alpha = 180;
        } else {
            alpha = 0;
        }
        return (int) alpha;
    }

    public int getMax() {
        return max;
    }

    /**
     * Neither redraws nor rescales sweepAngle; the new max applies at the next setProgress or
     * touch move.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Not clamped: with max 100, progress 50 gives 0.5 * 300 = 150 degrees, and progress above
        // max sweeps past the track end.
        sweepAngle = (int) ((progress * 1.0f / max) * arcSweep);
        invalidate();
    }

    public void setIsSelectedStatus(boolean isSelected) {
        selected = isSelected;
        invalidate();
    }

    public void setListener(CrollerListener listener) {
        this.listener = listener;
    }

    public void release() {
        if (knobBitmap != null && !knobBitmap.isRecycled()) {
            knobBitmap.recycle();
            knobBitmap = null;
        }
        if (negativeBitmap != null && !negativeBitmap.isRecycled()) {
            negativeBitmap.recycle();
            negativeBitmap = null;
        }
        if (positiveBitmap != null && !positiveBitmap.isRecycled()) {
            positiveBitmap.recycle();
            positiveBitmap = null;
        }
        // If createBitmap handed back a source bitmap, that bitmap was already recycled above, and
        // the isRecycled check skips it here.
        if (rotatedKnob != null && !rotatedKnob.isRecycled()) {
            rotatedKnob.recycle();
            rotatedKnob = null;
        }
        arcPaint = null;
        setListener(null);
    }
}
