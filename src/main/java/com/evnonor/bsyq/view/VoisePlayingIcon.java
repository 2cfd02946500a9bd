/*
 * Draws three filled, rounded bars whose heights are fractions of the padded height, and animates
 * them with a runnable that posts itself again on the view's handler every 60 ms. The running flag
 * is the state they share: start() sets it, seeds staggered levels and posts the first tick if
 * attached, and onAttachedToWindow resumes ticking while it is set. stop() clears it, cancels the
 * pending tick and redraws all bars at 0.3, and onDetachedFromWindow only cancels, so a running
 * icon picks up again on reattach.
 */
package com.evnonor.bsyq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * "Live" equaliser icon: a few vertical bars. After start() the bars rise and fall out of step;
 * stop() freezes them at a low level.
 */
public class VoisePlayingIcon extends View {

    private static final int BAR_COUNT = 3;
    private static final long FRAME_MS = 60;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float[] levels = {0.3f, 0.3f, 0.3f};
    private final float[] speeds = {0.09f, 0.14f, 0.11f};
    private final int[] directions = {1, 1, 1};
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            for (int i = 0; i < BAR_COUNT; i++) {
                // Each bar moves by its own speed and bounces between 0.2 and 1, which keeps the
                // bars out of step; for example 0.94 + 0.09 = 1.03 is clamped to 1 and the bar
                // turns downward.
                levels[i] += speeds[i] * directions[i];
                if (levels[i] >= 1f) {
                    levels[i] = 1f;
                    directions[i] = -1;
                } else if (levels[i] <= 0.2f) {
                    levels[i] = 0.2f;
                    directions[i] = 1;
                }
            }
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public VoisePlayingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        levels[0] = 0.3f;
        levels[1] = 0.8f;
        levels[2] = 0.5f;
        // Clearing any queued tick first keeps a single repost chain, so the bars never advance
        // twice per frame.
        removeCallbacks(tick);
        // A detached view gets no tick now; onAttachedToWindow posts it once the view is attached,
        // because running is already set.
        if (isAttachedToWindow()) {
            post(tick);
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
        for (int i = 0; i < BAR_COUNT; i++) {
            levels[i] = 0.3f;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            removeCallbacks(tick);
            post(tick);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The width is split into 2n-1 equal slots (bar, gap, bar, gap, bar); for example width 50
        // gives slot 10 and bars starting at 0, 20 and 40.
        float gap = width / (BAR_COUNT * 2 - 1);
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BAR_COUNT; i++) {
            float left = getPaddingLeft() + i * gap * 2;
            bar.set(left, bottom - height * levels[i], left + gap, bottom);
            // A corner radius of half the bar width rounds the bar ends fully.
            canvas.drawRoundRect(bar, gap / 2, gap / 2, paint);
        }
    }
}
