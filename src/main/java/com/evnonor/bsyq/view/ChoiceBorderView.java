package com.evnonor.bsyq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Crop frame drawn over an image: a white border around the chosen area, the rest dimmed. The
 * frame is as wide as the view less the horizontal padding on each side, its height follows the
 * proportion (1:1 unless set), and it sits in the middle.
 */
public class ChoiceBorderView extends View {

    private int horizontalPadding;
    private int proportionWidth = 1;
    private int proportionHeight = 1;
    private final int borderWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();

    public ChoiceBorderView(Context context) {
        this(context, null);
    }

    public ChoiceBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalPadding = dp(20);
        borderWidth = dp(1);
    }

    /**
     * Padding in dp between the frame and the left and right edges.
     */
    void setHorizontalPadding(int paddingDp) {
        horizontalPadding = dp(paddingDp);
        invalidate();
    }

    void setProportion(int width, int height) {
        proportionWidth = width;
        proportionHeight = height;
        invalidate();
    }

    /**
     * The frame in this view's coordinates, for a view of the given size.
     */
    Rect getFrame(int width, int height) {
        int frameWidth = width - 2 * horizontalPadding;
        int frameHeight = frameWidth * proportionHeight / proportionWidth;
        if (frameHeight > height) {
            frameHeight = height;
            frameWidth = frameHeight * proportionWidth / proportionHeight;
        }
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        frame.set(left, top, left + frameWidth, top + frameHeight);
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect r = getFrame(getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#AA000000"));
        canvas.drawRect(0, 0, getWidth(), r.top, paint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, r.top, r.left, r.bottom, paint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(Color.WHITE);
        canvas.drawRect(r, paint);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
