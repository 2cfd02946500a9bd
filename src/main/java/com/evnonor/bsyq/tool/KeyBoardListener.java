package com.evnonor.bsyq.tool;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps the content of an activity above the soft keyboard: when the bottom of the window's
 * visible part rises by more than a quarter of the screen (the keyboard is shown), the content
 * view is made to end there; when the keyboard goes, the content fills its parent again. Used
 * where the window's adjustResize does not take effect (e.g. full-screen pages with a web view).
 */
public class KeyBoardListener {

    private Activity activity;
    private FrameLayout mContent;
    private View mChildOfContent;
    private int visibleBottomPrevious = -1;

    private KeyBoardListener(Activity activity) {
        this.activity = activity;
    }

    public static KeyBoardListener getInstance(Activity activity) {
        return new KeyBoardListener(activity);
    }

    public void init() {
        mContent = (FrameLayout) activity.findViewById(android.R.id.content);
        if (mContent == null || mContent.getChildCount() == 0) {
            return;
        }
        mChildOfContent = mContent.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int visibleBottom = r.bottom;
        if (visibleBottom == visibleBottomPrevious) {
            return;
        }
        visibleBottomPrevious = visibleBottom;
        ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
        if (params == null) {
            return;
        }
        int rootHeight = mChildOfContent.getRootView().getHeight();
        int keyboardHeight = rootHeight - visibleBottom;
        int height;
        if (keyboardHeight > rootHeight / 4) {
            // 键盘弹出：内容区底部对齐可见区域底部
            int[] location = new int[2];
            mContent.getLocationOnScreen(location);
            height = visibleBottom - location[1];
        } else {
            // 键盘收起
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (params.height != height) {
            params.height = height;
            mChildOfContent.requestLayout();
        }
    }
}
