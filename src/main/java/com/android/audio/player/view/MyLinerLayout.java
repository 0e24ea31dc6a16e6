/*
 * A LinearLayout capped in height. onMeasure swaps whatever height spec the parent gives for an
 * AT_MOST spec of ScreenUtil.dpToPx for 300. The layout and its children are therefore measured to
 * at most that height, even when the parent allows more or demands an exact size. The width spec
 * passes through unchanged.
 */
package com.android.audio.player.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.audio.player.util.ScreenUtil;

public class MyLinerLayout extends LinearLayout {
    public MyLinerLayout(Context context) {
        super(context);
    }

    public MyLinerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) ScreenUtil.dpToPx(getContext(), 300), MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
