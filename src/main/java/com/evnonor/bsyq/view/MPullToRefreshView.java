/*
 * Adapts PullRefreshLayout's two notify hooks to one listener each: a setter replaces the previous
 * listener, and with none set a hook does nothing here. SetBottomView hands its value straight to
 * setFooterVisibility.
 */
package com.evnonor.bsyq.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container: pull down to refresh, pull up to load more (see
 * PullRefreshLayout). SetBottomView(View.VISIBLE) turns loading more on, GONE turns it off.
 */
public class MPullToRefreshView extends PullRefreshLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(MPullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(MPullToRefreshView view);
    }

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public MPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing null stops header refresh callbacks.
     */
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        mOnHeaderRefreshListener = headerRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
        mOnFooterRefreshListener = footerRefreshListener;
    }

    public void SetBottomView(int visibility) {
        setFooterVisibility(visibility);
    }

    /**
     * Passes this view, so one listener can tell several refresh views apart.
     */
    @Override
    void notifyHeaderRefresh() {
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    @Override
    void notifyFooterRefresh() {
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }
}
