/*
 * Draws a row of vertical bars rising from the bottom padding line and animates them with random
 * heights. Layout rebuilds the bars and works out the spacing so that they fill the width between
 * the paddings; drawing places them left to right. While animating, a Handler message loop gives
 * every bar a new height every 200 ms and redraws. release stops the loop and drops the handler,
 * bars and paint.
 */
package com.android.audio.player.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 *
 * 自定义音频可视化视图
 *
 */
public class VisualizerView extends View {

    // 画笔
    private Paint paint;

    // bar颜色
    private int barColor = Color.RED;
    // 宽度
    private float barWidth;
    // 底部基线
    private float baseline;
    // 水平位置
    private float barX;
    // bar视图
    private List<Bar> bars;
    // bar数量
    private int barCount;
    // bar间隔
    private float barSpacing;
    // 动画
    private boolean animating = false;

    /**
     * Each message sets every bar to a random height and reposts itself 200 ms later while
     * animating is true, so exactly one loop stays alive; it always ends by asking for a redraw.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                for (int inc = 0; inc < bars.size(); inc++) {
                    float fraction = (float) Math.random();
                    // The height is a random fraction in [0, 1) of the space between the top
                    // padding and the baseline, so a bar never rises above the padding.
                    bars.get(inc).setHeight((baseline - getPaddingTop()) * fraction);
                }
                if (animating) {
                    handler.sendEmptyMessageDelayed(0, 200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            invalidate();
        }
    };

    public VisualizerView(Context context) {
        super(context);
        // The color is set before initPaint reads it into the paint; this constructor fixes 4 bars
        // of 3 dp each.
        barColor = Color.parseColor("#ffa200");
        barCount = 4;
        barWidth = ScreenUtil.dpToPx(getContext(), 3);
        // 初始化画笔
        initPaint();
    }

    // 初始化画笔
    private void initPaint() {
        // 画笔
        paint = new Paint();
        // 抗锯齿
        paint.setAntiAlias(true);
        // 画笔颜色
        paint.setColor(barColor);
        // bar列表
        bars = new ArrayList<Bar>();
    }

    // 监听布局
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The baseline is the bottom edge of the content area, where every bar starts.
        baseline = getHeight() - getPaddingBottom();

        Random random = new Random();

        if (bars != null) {
            // Clearing first stops bars from piling up when layout runs more than once.
            bars.clear();
        }

        for (int i = 0; i < barCount; i++) {
            // Starting heights are whole tenths of the content height: nextInt(10) returning 3
            // gives (3+1)*0.1 = 0.4 of it, so each bar starts at between 0.1 and 1.0 of the
            // height.
            bars.add(new Bar((float) ((random.nextInt(10) + 1) * 0.1 * (getHeight() - getPaddingBottom() - getPaddingTop()))));
        }

        // 通过bar的数量和宽度计算间隔
        barSpacing = (getWidth() - getPaddingLeft() - getPaddingRight() - (barWidth * barCount)) / (barCount - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 起点位置
        barX = getPaddingLeft();
        // Example: width 100 px, no padding, bar width 6.5 px, 4 bars: spacing is (100 - 26) / 3 ≈
        // 24.67, so the bars start at 0, 31.17, 62.33 and 93.5, and the last one ends at 100.
        for (int i = 0; i < bars.size(); i++) {
            // 绘制矩形
            canvas.drawRect(barX, baseline - bars.get(i).getHeight(), barX + barWidth, baseline, paint);
            barX += (barWidth + barSpacing);
        }
    }

    // 开始动画
    public void startAnimation() {
        // The animating flag keeps a second start from launching another loop.
        if (!animating) {
            // A frame still pending from before a stop is dropped, so only one chain runs.
            if (handler != null) {
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
            }
            animating = true;
        }
    }

    // 停止动画
    public void stopAnimation() {
        animating = false;
        // The message sent here gives the bars one last set of random heights and a redraw, but
        // the loop is not reposted because animating is already false.
        handler.sendEmptyMessage(0);
    }

    public void release() {
        if (handler != null) {
            // Pending frames are removed so that no more handler messages touch the bars after
            // they are dropped.
            handler.removeMessages(0);
            handler = null;
        }
        if (bars != null) {
            bars.clear();
            bars = null;
        }
        paint = null;
    }

    // 内部类
    public class Bar {

        // 高度
        private float height;

        // 构造器
        public Bar(float height) {
            this.height = height;
        }
        // 获取高度
        public float getHeight() {
            return height;
        }
        // 设置高度
        public void setHeight(float height) {
            this.height = height;
        }
    }


}
