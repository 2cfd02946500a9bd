package com.evnonor.bsyq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * ScrollView with a "back to top" button: the button shows once the page has scrolled further
 * than one screen height and hides again above that. Clicking it scrolls back to the top unless
 * the caller sets its own click listener on it.
 */
public class GoTopScrollView extends ScrollView {

    private ImageView goTopBtn;
    private int screenHeight;

    public GoTopScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImgeViewOnClickGoToFirst(ImageView goTopBtn) {
        this.goTopBtn = goTopBtn;
        goTopBtn.setVisibility(getScrollY() > screenHeight ? View.VISIBLE : View.GONE);
        goTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smoothScrollTo(0, 0);
            }
        });
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (goTopBtn != null) {
            goTopBtn.setVisibility(t > screenHeight ? View.VISIBLE : View.GONE);
        }
    }
}
