/*
 * Draws an animated waveform of two jagged lines across the view, a blurred glow line and a dashed
 * line, each shaded along a colour gradient from left to right. While animating is true, every
 * onDraw picks fresh random points and posts redrawTask 50 ms later. Its invalidate brings onDraw
 * back, so the loop keeps itself going. setShould_start starts or halts the loop, and
 * stopAnimation removes the pending redraw.
 */
package com.android.audio.player.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class WaveLine extends View {
    private Paint glowPaint = null, dashPaint = null;
    private Handler handler;
    private Runnable redrawTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };
    private boolean animating = false;

    /**
     * Setting false lets an already posted redraw fire once more, but that draw paints nothing and
     * posts nothing new.
     */
    public void setShould_start(boolean should_start) {
        this.animating = should_start;
        invalidate();
    }

    public WaveLine(Context context) {
        super(context);
        initPaints();
    }

    public WaveLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Every constructor creates the paints and the software layer.
        initPaints();
    }

    public WaveLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        // The view draws on a software layer, where the BlurMaskFilter on both paints is applied.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (glowPaint == null) {
            glowPaint = new Paint();
            glowPaint.setStrokeWidth(7);
            glowPaint.setAntiAlias(true);
            // Blur.OUTER draws only the blurred halo outside the stroke, not the stroke itself.
            glowPaint.setMaskFilter(new BlurMaskFilter(100, BlurMaskFilter.Blur.OUTER));
        }
        if (dashPaint == null) {
            dashPaint = new Paint();
            dashPaint.setAntiAlias(true);
            dashPaint.setStrokeWidth(8);
            dashPaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.SOLID));
            dashPaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
            // The later call wins, so the dashed line is drawn without antialiasing.
            dashPaint.setAntiAlias(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animating) {
            boolean firstSegment = true;
            // Integer division: a 1010 px canvas gives 20 px steps, so the 50 segments end at x
            // 1000.
            int distanceBetweenPoints = canvas.getWidth() / 50;
            int y1 = (int) ((Math.random() * canvas.getHeight()) / 2);
            // Points start in the top half; doubling gives the glow line, drawn from y2, twice the
            // swing of the dashed line.
            int y2 = y1 * 2;
            for (int i = 0; i < 50; i++) {
                int y_new1 = (int) ((Math.random() * canvas.getHeight()) / 2);
                int y_new2 = y_new1 * 2;
                int avg1 = (y1 + y_new1) / 2;
                int avg2 = (y2 + y_new2) / 2;
                int middle = canvas.getHeight() / 2;
                int difference1 = avg1 - middle;
                int difference2 = avg2 - middle;
                // On the first segment both ends move by the pair's midpoint offset, which centers
                // that segment on middle.
                if (firstSegment) {
                    firstSegment = false;
                    y1 -= difference1;
                    y2 -= difference2;
                }
                // Later ends move alone, each landing near middle + (raw - previous end) / 2: with
                // height 400, previous end 200 and raw 100, the end is 150.
                y_new1 -= difference1;
                y_new2 -= difference2;
                // i / 49 runs from 0 to 1, so segment 0 takes the first colour and segment 49 the
                // second.
                setColor(i);
                dashPaint.setColor(glowColor(i / 49F));
                canvas.drawLine(i * distanceBetweenPoints, y2, (i + 1) * distanceBetweenPoints, y_new2, glowPaint);
                canvas.drawLine(i * distanceBetweenPoints, y1, (i + 1) * distanceBetweenPoints, y_new1, dashPaint);
                y1 = y_new1;
                y2 = y_new2;
            }
            // Each animated frame posts one redraw; the handler is created on the first frame, on
            // the thread running onDraw.
            if (handler == null) {
                handler = new Handler();
                handler.postDelayed(redrawTask, 50);
            } else {
                handler.postDelayed(redrawTask, 50);
            }
        }
    }

    private void setColor(int i) {
        glowPaint.setColor(gradientColor(i / 49F));
    }

    /**
     * Blends each channel linearly with +0.5 rounding, fully opaque: a channel going from 0 to 255
     * at fraction 0.5 gives (int)(127.5 + 0.5) = 128. The fraction is not clamped.
     */
    public int gradientColor(float fraction) {
        int startRed = Color.red(Color.parseColor("#c109dd"));
        int startBlue = Color.blue(Color.parseColor("#c109dd"));
        int startGreen = Color.green(Color.parseColor("#c109dd"));
        int endRed = Color.red(Color.parseColor("#02e9ff"));
        int endBlue = Color.blue(Color.parseColor("#02e9ff"));
        int endGreen = Color.green(Color.parseColor("#02e9ff"));

        int red = (int) (startRed + ((endRed - startRed) * fraction + 0.5));
        int green = (int) (startGreen + ((endGreen - startGreen) * fraction + 0.5));
        int blue = (int) (startBlue + ((endBlue - startBlue) * fraction + 0.5));

        return Color.argb(255, red, green, blue);
    }

    /**
     * Same blend at alpha 90 of 255; onDraw uses it for the dashed line.
     */
    public int glowColor(float fraction) {
        int startRed = Color.red(Color.parseColor("#c109dd"));
        int startBlue = Color.blue(Color.parseColor("#c109dd"));
        int startGreen = Color.green(Color.parseColor("#c109dd"));
        int endRed = Color.red(Color.parseColor("#02e9ff"));
        int endBlue = Color.blue(Color.parseColor("#02e9ff"));
        int endGreen = Color.green(Color.parseColor("#02e9ff"));

        int red = (int) (startRed + ((endRed - startRed) * fraction + 0.5));
        int green = (int) (startGreen + ((endGreen - startGreen) * fraction + 0.5));
        int blue = (int) (startBlue + ((endBlue - startBlue) * fraction + 0.5));

        return Color.argb(90, red, green, blue);
    }

    /**
     * If no animated frame has run yet, handler is null and the call throws, which is only
     * printed. animating is left as it is, so any later draw while it is true creates a new
     * handler and restarts the loop.
     */
    public void stopAnimation() {
        try {
            handler.removeCallbacks(redrawTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler = null;
    }
}
