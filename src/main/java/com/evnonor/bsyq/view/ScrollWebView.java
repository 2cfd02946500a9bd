package com.evnonor.bsyq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that keeps vertical drags for itself while its page can still scroll that way, and
 * lets the parent have them once the page is at its top or bottom.
 */
public class ScrollWebView extends WebView {

    private float downY;

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                // dy > 0 drags the page down (towards its top).
                boolean canScroll = dy > 0 ? canScrollVertically(-1) : canScrollVertically(1);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(canScroll);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
