/*
 * build() recreates every child of the inner row from titles and channelSplit, tagging each tab
 * with its Integer index; setCurrentChannelItem finds tabs by that tag to restyle them and scroll.
 * The current position survives a rebuild from setChannelSplit, but setTitles resets it to none.
 */
package com.evnonor.bsyq.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrollable row of text tabs. Tapping a tab marks it current, scrolls it into view and tells
 * the listeners its position; setting the current tab from code tells no one. With channel split
 * on, thin lines separate the tabs.
 */
public class HorizontalNavigationBar extends HorizontalScrollView {

    public interface OnHorizontalNavigationSelectListener {
        void select(int position);
    }

    /**
     * The single child a HorizontalScrollView allows; tabs and divider lines live here.
     */
    private LinearLayout items;
    private List<OnHorizontalNavigationSelectListener> listeners = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private boolean channelSplit = false;
    /**
     * -1 means no current tab: it matches no tag, so every tab is drawn plain and nothing scrolls.
     */
    private int currentPosition = -1;

    public HorizontalNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.HORIZONTAL);
        items.setGravity(Gravity.CENTER_VERTICAL);
        addView(items, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void setTitles(List<String> titles) {
        // Copies the list, so later changes to the caller's list do not reach the bar.
        this.titles = new ArrayList<>(titles);
        currentPosition = -1;
        build();
    }

    public void setChannelSplit(boolean channelSplit) {
        this.channelSplit = channelSplit;
        build();
    }

    public void addOnHorizontalNavigationSelectListener(OnHorizontalNavigationSelectListener listener) {
        // Null and an already added listener are ignored, so each listener is told once per tap.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setCurrentChannelItem(int position) {
        // The position is not range checked; a value with no tab leaves every tab plain.
        currentPosition = position;
        for (int i = 0; i < titles.size(); i++) {
            // findViewWithTag compares with equals, so the boxed i matches the Integer tag set in
            // build; divider views carry no tag.
            TextView tab = (TextView) items.findViewWithTag(i);
            if (tab != null) {
                boolean current = i == position;
                tab.setSelected(current);
                tab.setTextColor(current ? Color.parseColor("#FF5000") : Color.parseColor("#333333"));
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, current ? 16 : 14);
            }
        }
        final View tab = items.findViewWithTag(position);
        if (tab != null) {
            // Posted so the scroll reads the tab's left and width after layout, since tabs just
            // made by build are not measured yet. It centres the tab: left 300 and width 100 in a
            // bar 400 wide give 300 - 150 = 150; a result below 0 is clamped.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
                }
            });
        }
    }

    private void build() {
        items.removeAllViews();
        int pad = dp(12);
        for (int i = 0; i < titles.size(); i++) {
            // A 1 pixel by 14 dp line goes before every tab but the first, only when channel split
            // is on.
            if (i > 0 && channelSplit) {
                View split = new View(getContext());
                split.setBackgroundColor(Color.parseColor("#DDDDDD"));
                items.addView(split, new LinearLayout.LayoutParams(1, dp(14)));
            }
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setTag(position);
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentChannelItem(position);
                    // Loops over a copy, so a listener that adds another during select does not
                    // break the iteration.
                    for (OnHorizontalNavigationSelectListener listener : new ArrayList<>(listeners)) {
                        listener.select(position);
                    }
                }
            });
            items.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Restores the current tab's look on the new views.
        setCurrentChannelItem(currentPosition);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
