/*
 * Each addLove call is independent: it adds a heart text view and runs its own animation, a 300 ms
 * scale-in from 0.3 to full size followed by a 3000 ms rise, sway and fade, and removes the view
 * from this layout when that animation ends.
 */
package com.evnonor.bsyq.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * Floating hearts: each addLove() puts a heart of a random colour at the bottom centre, which
 * drifts up with a random sideways sway while it fades, and is removed when it reaches the top.
 */
public class LoveLikeLayout extends RelativeLayout {

    private static final int[] COLORS = {
            Color.parseColor("#FF4C61"), Color.parseColor("#FF9A3C"), Color.parseColor("#FFD03C"),
            Color.parseColor("#4CD964"), Color.parseColor("#3CB4FF"), Color.parseColor("#B45CFF")
    };

    private final Random random = new Random();

    public LoveLikeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLove() {
        final TextView heart = new TextView(getContext());
        heart.setText("\u2665");
        heart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        // Picks one of the six colours with equal chance.
        heart.setTextColor(COLORS[random.nextInt(COLORS.length)]);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(heart, params);

        // Before the first layout the height is 0, so 200 dp is used instead.
        int height = getHeight() > 0 ? getHeight() : dp(200);
        int sway = Math.max(getWidth() / 2, dp(30));
        // endX falls from -0.8 up to just under 0.8 times the sway: a layout 1080 px wide gives
        // sway 540 and endX from -432 to under 432.
        float endX = (random.nextFloat() * 2 - 1) * sway * 0.8f;

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(heart, View.SCALE_X, 0.3f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(heart, View.SCALE_Y, 0.3f, 1f);
        AnimatorSet enter = new AnimatorSet();
        enter.playTogether(scaleX, scaleY);
        enter.setDuration(300);

        // Rises by the height less 30 dp: 1000 px high at 3 px per dp moves it up 910 px.
        ObjectAnimator up = ObjectAnimator.ofFloat(heart, View.TRANSLATION_Y, 0, -(height - dp(30)));
        up.setInterpolator(new LinearInterpolator());
        ObjectAnimator side = ObjectAnimator.ofFloat(heart, View.TRANSLATION_X, 0, endX);
        // Accelerating, so the sideways drift starts slow and widens near the end.
        side.setInterpolator(new AccelerateInterpolator());
        // Runs the full 3000 ms with the rise, so the heart is fully transparent when it stops.
        ObjectAnimator fade = ObjectAnimator.ofFloat(heart, View.ALPHA, 1f, 0f);
        AnimatorSet rise = new AnimatorSet();
        rise.playTogether(up, side, fade);
        rise.setDuration(3000);

        AnimatorSet all = new AnimatorSet();
        all.playSequentially(enter, rise);
        all.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing on end keeps finished hearts from piling up as children; onAnimationEnd
                // also runs if the animation is cancelled.
                removeView(heart);
            }
        });
        all.start();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
