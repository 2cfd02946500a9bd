package com.evnonor.bsyq.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Card-style page transition: the current page is shown at full size and full opacity, its
 * neighbours are scaled down to MIN_SCALE and faded to MIN_ALPHA, in proportion to their offset.
 */
public class NGGuidePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        float factor;
        if (position < -1 || position > 1) {
            factor = 0f;
        } else {
            factor = 1f - Math.abs(position);
        }
        float scale = MIN_SCALE + (1f - MIN_SCALE) * factor;
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (1f - MIN_ALPHA) * factor);
    }
}
