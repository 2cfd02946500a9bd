package com.evnonor.bsyq.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transition in which the incoming page grows from the background to full size while the
 * outgoing page shrinks away: a page at offset p (-1..1) is scaled by 1 - |p| (kept at least
 * MIN_SCALE) about its centre, and pages further off are scaled down fully.
 */
public class BackgroundToForegroundTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        float scale;
        if (position < -1 || position > 1) {
            scale = MIN_SCALE;
        } else {
            scale = Math.max(MIN_SCALE, 1f - Math.abs(position));
        }
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
