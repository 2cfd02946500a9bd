package com.evnonor.bsyq.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shared body of PullToRefreshView and MPullToRefreshView: a vertical container around one
 * content view (the layout's child), with a header above it and a footer below it, both out of
 * sight. Pulling down while the content is at its top reveals the header; released past its
 * height it starts a header refresh. Pulling up while the content is at its end does the same
 * with the footer. A refresh stays shown until its ...RefreshComplete() call.
 */
abstract class PullRefreshLayout extends LinearLayout {

    private static final int PULL_TO_REFRESH = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final TextView mHeaderView;
    private final TextView mFooterView;
    private final int mHeaderHeight;
    private final int mFooterHeight;
    private final int mTouchSlop;
    private View mContentView;
    private int mHeaderState = PULL_TO_REFRESH;
    private int mFooterState = PULL_TO_REFRESH;
    private boolean mHeaderEnabled = true;
    private boolean mFooterEnabled = true;
    private int mPullState = PULL_NONE;
    private float mDownY;
    private float mLastY;

    PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeaderHeight = dp(50);
        mFooterHeight = dp(50);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = indicator("下拉刷新");
        mFooterView = indicator("上拉加载更多");
    }

    private TextView indicator(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return textView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            mContentView = getChildAt(0);
        }
        LayoutParams headerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight);
        headerParams.topMargin = -mHeaderHeight;
        addView(mHeaderView, 0, headerParams);
        addView(mFooterView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFooterHeight));
    }

    abstract void notifyHeaderRefresh();

    abstract void notifyFooterRefresh();

    /**
     * VISIBLE or INVISIBLE shows or hides the header's text (pulling down still refreshes);
     * GONE turns the pull-down refresh off.
     */
    void setHeaderVisibility(int visibility) {
        mHeaderEnabled = visibility != View.GONE;
        mHeaderView.setVisibility(visibility == View.GONE ? View.INVISIBLE : visibility);
    }

    /**
     * VISIBLE turns the pull-up load on, anything else turns it off.
     */
    void setFooterVisibility(int visibility) {
        mFooterEnabled = visibility == View.VISIBLE;
        mFooterView.setVisibility(mFooterEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void onHeaderRefreshComplete() {
        mHeaderState = PULL_TO_REFRESH;
        mHeaderView.setText("下拉刷新");
        if (mFooterState != REFRESHING) {
            scrollTo(0, 0);
        }
    }

    public void onFooterRefreshComplete() {
        mFooterState = PULL_TO_REFRESH;
        mFooterView.setText("上拉加载更多");
        if (mHeaderState != REFRESHING) {
            scrollTo(0, 0);
        }
    }

    private boolean isRefreshing() {
        return mHeaderState == REFRESHING || mFooterState == REFRESHING;
    }

    private boolean contentAtTop() {
        return mContentView == null || !mContentView.canScrollVertically(-1);
    }

    private boolean contentAtBottom() {
        return mContentView == null || !mContentView.canScrollVertically(1);
    }

    /**
     * Whether a drag of dy (positive = down) should move this container rather than the content.
     */
    private boolean startPull(float dy) {
        if (isRefreshing() || Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        if (dy > 0 && mHeaderEnabled && contentAtTop()) {
            mPullState = PULL_DOWN;
            return true;
        }
        if (dy < 0 && mFooterEnabled && contentAtBottom()) {
            mPullState = PULL_UP;
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                mLastY = mDownY;
                mPullState = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startPull(ev.getRawY() - mDownY)) {
                    mLastY = ev.getRawY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mLastY = y;
                mPullState = PULL_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPullState == PULL_NONE) {
                    if (startPull(y - mDownY)) {
                        mLastY = y;
                    }
                    return true;
                }
                // Half the finger's travel, so the pull feels heavy.
                int offset = (int) ((y - mLastY) / 2);
                mLastY = y;
                if (mPullState == PULL_DOWN) {
                    int scroll = Math.min(0, getScrollY() - offset);
                    scrollTo(0, scroll);
                    updateHeader(-scroll);
                } else {
                    int scroll = Math.max(0, getScrollY() - offset);
                    scrollTo(0, scroll);
                    updateFooter(scroll);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullState == PULL_DOWN) {
                    if (mHeaderState == RELEASE_TO_REFRESH) {
                        headerRefreshing();
                    } else {
                        scrollTo(0, 0);
                    }
                } else if (mPullState == PULL_UP) {
                    if (mFooterState == RELEASE_TO_REFRESH) {
                        footerRefreshing();
                    } else {
                        scrollTo(0, 0);
                    }
                }
                mPullState = PULL_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void updateHeader(int distance) {
        if (distance >= mHeaderHeight) {
            mHeaderState = RELEASE_TO_REFRESH;
            mHeaderView.setText("松开刷新");
        } else {
            mHeaderState = PULL_TO_REFRESH;
            mHeaderView.setText("下拉刷新");
        }
    }

    private void updateFooter(int distance) {
        if (distance >= mFooterHeight) {
            mFooterState = RELEASE_TO_REFRESH;
            mFooterView.setText("松开加载");
        } else {
            mFooterState = PULL_TO_REFRESH;
            mFooterView.setText("上拉加载更多");
        }
    }

    private void headerRefreshing() {
        mHeaderState = REFRESHING;
        mHeaderView.setText("正在刷新...");
        scrollTo(0, -mHeaderHeight);
        notifyHeaderRefresh();
    }

    private void footerRefreshing() {
        mFooterState = REFRESHING;
        mFooterView.setText("正在加载...");
        scrollTo(0, mFooterHeight);
        notifyFooterRefresh();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
