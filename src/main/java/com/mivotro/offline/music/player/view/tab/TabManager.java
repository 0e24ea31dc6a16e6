/*
 * Builds each tab in code as a vertical title-over-indicator pair, keeps the tab's config on its
 * tag, and keeps the selection in step with the pager in both directions through selectTab. Tabs
 * map to pages by position, so they must be added in page order. setupViewPager may come before or
 * after addTab because clicks read the pager field at tap time, and it does not read the pager's
 * current item, so the first selection comes only from the configs.
 */
package com.mivotro.offline.music.player.view.tab;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.audio.player.util.ScreenUtil;
import com.mivotro.offline.music.player.view.tab.config.TabConfigBuilder;

/**
 * A row of equal-width tabs bound to a ViewPager: a page change selects its tab, a tap on a tab
 * shows its page. The selected tab's title takes its selected colour and shows the indicator
 * under it; the others take their normal colour and hide it.
 */
public class TabManager extends LinearLayout {

    private ViewPager viewPager;

    /**
     * Kept in a field so release can remove this same listener from the pager.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public TabManager(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabManager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public TabManager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setupViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Adds a tab for the next page: the title over the indicator. A config marked selected
     * selects this tab.
     */
    public void addTab(TabConfigBuilder config) {
        // The child count before adding is this tab's page position, fixed here for the click
        // handler.
        final int index = getChildCount();

        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        // showTab reads the config back from the tag to pick colours, so every child must be a tab
        // built here.
        tab.setTag(config);

        TextView title = new TextView(getContext());
        title.setText(config.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getTextSize());
        title.setGravity(Gravity.CENTER);
        tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The indicator keeps its own size; the minimum shows a drawable that has none.
        ImageView indicator = new ImageView(getContext());
        // FIT_XY stretches the drawable to whatever size the view gets.
        indicator.setImageResource(config.getIndicator());
        indicator.setScaleType(ImageView.ScaleType.FIT_XY);
        indicator.setMinimumWidth((int) ScreenUtil.dpToPx(getContext(), 16));
        indicator.setMinimumHeight((int) ScreenUtil.dpToPx(getContext(), 2));
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.topMargin = (int) ScreenUtil.dpToPx(getContext(), 4);
        tab.addView(indicator, indicatorParams);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab is marked at once; setCurrentItem then fires onPageSelected only if the
                // page actually changes, and a repeated selectTab for the same index changes
                // nothing.
                selectTab(index);
                if (viewPager != null) {
                    viewPager.setCurrentItem(index);
                }
            }
        });
        // Zero width with weight 1 splits the row equally among all tabs.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        // selectTab clears every other tab, so if several configs are marked selected the last one
        // added wins; an unmarked tab added later leaves the current selection alone.
        if (config.isSelected()) {
            selectTab(index);
        } else {
            showTab(tab, false);
        }
    }

    /**
     * A position outside the tabs leaves every tab unselected.
     */
    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            showTab((LinearLayout) getChildAt(i), i == position);
        }
    }

    private void showTab(LinearLayout tab, boolean selected) {
        TabConfigBuilder config = (TabConfigBuilder) tab.getTag();
        // The title is child 0 and the indicator child 1, as addTab builds them; Color.parseColor
        // throws IllegalArgumentException for a colour string it cannot read.
        tab.setSelected(selected);
        ((TextView) tab.getChildAt(0)).setTextColor(Color.parseColor(selected ? config.getSelectedColor() : config.getNormalColor()));
        // INVISIBLE rather than GONE keeps the indicator's space, so titles do not shift as the
        // selection moves.
        tab.getChildAt(1).setVisibility(selected ? VISIBLE : INVISIBLE);
    }

    /**
     * Unhooks the pager and drops the tabs.
     */
    public void release() {
        // After this, page changes no longer reach the view, and the tab click handlers go with
        // the removed tabs.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager = null;
        }
        removeAllViews();
    }
}
