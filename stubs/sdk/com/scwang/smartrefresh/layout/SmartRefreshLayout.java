/*
 * Moves the header, content and footer together by giving every child the same translationY, and
 * finds the top and end of the content through its own touch handling and a scroll-change watcher;
 * the library instead works as a nested-scrolling parent and child.
 */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayDeque;

/**
 * Stand-in for the refresh library's pull-to-refresh layout (1.x is not served here): a small
 * ViewGroup of its own around one content child, with a header above it and a footer below it.
 * - Pulling down while the content is at its top, past the header's height, starts a refresh
 *   (onRefresh).
 * - Pulling up while the content is at its end, past the footer's height, or scrolling the
 *   content to its end, starts loading more (onLoadmore) when a load-more listener is set and
 *   load-more is not finished.
 * - finishRefresh / finishLoadmore end the state and slide the content back; finishLoadmore-
 *   WithNoMoreData and setLoadmoreFinished(true) stop load-more until setLoadmoreFinished(false).
 * - setDisableContentWhenRefresh/Loading keep touches from the content while busy; drag rate,
 *   over-scroll drag and pure scroll mode act on the drag. Over-scroll bounce, scroll-content-
 *   when-refreshed, nested scroll and footer-follow are accepted but change nothing here.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private View header;
    private View footer;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private int state = IDLE;
    private int offset;
    private ValueAnimator animator;

    private float dragRate = 0.5f;
    private boolean loadmoreFinished;
    private boolean disableContentWhenRefresh;
    private boolean disableContentWhenLoading;
    private boolean overScrollDrag;
    private boolean pureScrollMode;

    private final int touchSlop;
    private float downY;
    private boolean dragging;

    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    View target = scrollTarget();
                    if (state == IDLE && loadmoreActive() && isShown() && target != null
                            && target.canScrollVertically(-1) && !target.canScrollVertically(1)) {
                        startLoadmore();
                    }
                }
            };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = swap(null, new MaterialHeader(context));
        FrameLayout defaultFooter = new FrameLayout(context);
        defaultFooter.setMinimumHeight(dp(60));
        defaultFooter.addView(new ProgressBar(context), new FrameLayout.LayoutParams(dp(30), dp(30), Gravity.CENTER));
        footer = swap(null, defaultFooter);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A header or footer written in the layout replaces the default one.
        View xmlHeader = null;
        View xmlFooter = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child instanceof RefreshHeader) {
                xmlHeader = child;
            } else if (child != footer && child instanceof RefreshFooter) {
                xmlFooter = child;
            }
        }
        if (xmlHeader != null) {
            header = swap(header, xmlHeader);
        }
        if (xmlFooter != null) {
            footer = swap(footer, xmlFooter);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    // ---- settings ----

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader refreshHeader) {
        header = swap(header, refreshHeader.getView());
        return this;
    }

    @Override
    public SmartRefreshLayout setRefreshFooter(RefreshFooter refreshFooter) {
        footer = swap(footer, refreshFooter.getView());
        return this;
    }

    @Override
    public SmartRefreshLayout setDragRate(float rate) {
        dragRate = rate;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableOverScrollDrag(boolean enable) {
        overScrollDrag = enable;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableOverScrollBounce(boolean enable) {
        return this;
    }

    @Override
    public SmartRefreshLayout setDisableContentWhenRefresh(boolean disable) {
        disableContentWhenRefresh = disable;
        return this;
    }

    @Override
    public SmartRefreshLayout setDisableContentWhenLoading(boolean disable) {
        disableContentWhenLoading = disable;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableScrollContentWhenRefreshed(boolean enable) {
        return this;
    }

    public SmartRefreshLayout setEnablePureScrollMode(boolean enable) {
        pureScrollMode = enable;
        return this;
    }

    public SmartRefreshLayout setEnableNestedScroll(boolean enable) {
        return this;
    }

    public SmartRefreshLayout setEnableFooterFollowWhenLoadFinished(boolean enable) {
        return this;
    }

    @Override
    public SmartRefreshLayout setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
        return this;
    }

    // ---- states ----

    public boolean isRefreshing() {
        return state == REFRESHING;
    }

    /**
     * Here success is ignored and the content slides back at once; the library passes it to the
     * header, which can then show whether the refresh worked.
     */
    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        if (state == REFRESHING) {
            state = IDLE;
            animateTo(0);
        }
        return this;
    }

    /**
     * As with finishRefresh, success is ignored here, while the library passes it on to the
     * footer.
     */
    @Override
    public SmartRefreshLayout finishLoadmore(boolean success) {
        if (state == LOADING) {
            state = IDLE;
            animateTo(0);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmoreWithNoMoreData() {
        loadmoreFinished = true;
        return finishLoadmore(true);
    }

    private void startRefresh() {
        state = REFRESHING;
        animateTo(headerHeight());
        refreshListener.onRefresh(this);
    }

    private void startLoadmore() {
        state = LOADING;
        animateTo(-footerHeight());
        loadmoreListener.onLoadmore(this);
    }

    private boolean loadmoreActive() {
        return loadmoreListener != null && !loadmoreFinished && !pureScrollMode;
    }

    // ---- touch ----

    private boolean contentBlocked() {
        return (state == REFRESHING && disableContentWhenRefresh)
                || (state == LOADING && disableContentWhenLoading);
    }

    /** Whether a vertical move of dy (down positive) may start dragging the content. */
    private boolean mayDrag(float dy) {
        if (state != IDLE || Math.abs(dy) <= touchSlop) {
            return false;
        }
        View target = scrollTarget();
        if (dy > 0) {
            return (refreshListener != null || overScrollDrag)
                    && (target == null || !target.canScrollVertically(-1));
        }
        return (loadmoreActive() || overScrollDrag)
                && (target == null || !target.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (contentBlocked()) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mayDrag(ev.getY() - downY)) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (contentBlocked()) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && mayDrag(ev.getY() - downY)) {
                    dragging = true;
                }
                if (dragging) {
                    dragTo(ev.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragTo(ev.getY());
                    release();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    animateTo(0);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void dragTo(float y) {
        int o = (int) ((y - downY) * dragRate);
        if (animator != null) {
            animator.cancel();
        }
        if (o > 0) {
            setOffset(Math.min(o, headerHeight() * 3));
        } else {
            setOffset(Math.max(o, -footerHeight() * 3));
        }
    }

    private void release() {
        if (!pureScrollMode && offset >= headerHeight() && refreshListener != null) {
            startRefresh();
        } else if (!pureScrollMode && offset <= -footerHeight() && loadmoreActive()) {
            startLoadmore();
        } else {
            animateTo(0);
        }
    }

    // ---- children, measure, layout ----

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    /** The view whose scroll position says whether the content is at its top or end. */
    private View scrollTarget() {
        View content = content();
        if (content == null) {
            return null;
        }
        ArrayDeque<View> queue = new ArrayDeque<View>();
        queue.add(content);
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (v.getVisibility() != VISIBLE) {
                continue;
            }
            if (scrollsVertically(v)) {
                return v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                for (int i = 0; i < group.getChildCount(); i++) {
                    queue.add(group.getChildAt(i));
                }
            }
        }
        return content;
    }

    private static boolean scrollsVertically(View v) {
        if (v instanceof RecyclerView) {
            RecyclerView.LayoutManager manager = ((RecyclerView) v).getLayoutManager();
            return manager != null && manager.canScrollVertically();
        }
        return v instanceof AbsListView || v instanceof ScrollView || v instanceof WebView
                || v instanceof NestedScrollingChild;
    }

    private View swap(View old, View now) {
        if (old == now) {
            return now;
        }
        if (old != null) {
            removeView(old);
        }
        if (now.getParent() == null) {
            addView(now, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        now.setTranslationY(offset);
        return now;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private int headerHeight() {
        int h = header.getMeasuredHeight();
        return h > 0 ? h : Math.max(header.getMinimumHeight(), dp(60));
    }

    private int footerHeight() {
        int h = footer.getMeasuredHeight();
        return h > 0 ? h : Math.max(footer.getMinimumHeight(), dp(60));
    }

    private void setOffset(int value) {
        offset = value;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(value);
        }
    }

    private void animateTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        if (offset == target) {
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int hPad = getPaddingLeft() + getPaddingRight();
        int vPad = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, hPad, lp.width);
            if (child == header || child == footer) {
                int childHeightSpec = lp.height > 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(childWidthSpec, childHeightSpec);
            } else {
                child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, vPad, lp.height));
                contentWidth = Math.max(contentWidth, child.getMeasuredWidth());
                contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(contentWidth + hPad, widthMeasureSpec),
                resolveSize(contentHeight + vPad, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (child == header) {
                child.layout(left, top - h, left + w, top);
            } else if (child == footer) {
                child.layout(left, bottom, left + w, bottom + h);
            } else {
                child.layout(left, top, left + w, top + h);
            }
        }
    }
}
