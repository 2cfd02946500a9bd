package com.evnonor.bsyq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Bottom tab bar of the main screen. It takes every touch that lands on it, so taps on its gaps
 * do not fall through to the page under it.
 */
public class BottomLinearLayout extends LinearLayout {

    public BottomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}
