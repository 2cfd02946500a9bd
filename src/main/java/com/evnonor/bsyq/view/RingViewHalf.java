package com.evnonor.bsyq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnonor.bsyq.model.CompatibilityZodiacData;

import java.util.ArrayList;

/**
 * Ring menu: the items' images sit evenly on a circle around the view's centre, the first at the
 * start angle (degrees, 0 = right, clockwise) and the rest following. Changing the start angle
 * turns the ring. The view is meant to be half hidden past the right screen edge, so the item
 * nearest the left point (180 degrees) faces the user: Check() enlarges that one and turns the
 * small round image along with the ring. Tapping an item reports its index.
 */
public class RingViewHalf extends ViewGroup {

    public interface OnLogoItemClick {
        void onItemClick(View view, int position);
    }

    private static final float CHECK_ANGLE = 180f;

    private ArrayList<CompatibilityZodiacData> data = new ArrayList<>();
    private int startAngle = 0;
    private ImageView ivSmallround;
    private OnLogoItemClick onItemClick;
    private int checkedPosition = -1;

    public RingViewHalf(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIvSmallround(ImageView ivSmallround) {
        this.ivSmallround = ivSmallround;
    }

    public void setdata(ArrayList<CompatibilityZodiacData> data) {
        this.data = new ArrayList<>(data);
        removeAllViews();
        for (int i = 0; i < this.data.size(); i++) {
            final int position = i;
            CompatibilityZodiacData item = this.data.get(i);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(item.getImageResource());
            imageView.setContentDescription(item.getZodiacName());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null) {
                        onItemClick.onItemClick(v, position);
                    }
                }
            });
            addView(imageView);
        }
        checkedPosition = -1;
        requestLayout();
    }

    public void addOnItemClick(OnLogoItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public int GetStartAngle() {
        return startAngle;
    }

    public void SetStartAngle(int startAngle) {
        this.startAngle = startAngle;
        requestLayout();
    }

    /**
     * Whether an item stands exactly (within a degree) at the facing point.
     */
    public boolean getCheck() {
        int nearest = nearestToCheck();
        return nearest >= 0 && angleToCheck(nearest) < 1f;
    }

    /**
     * Enlarges the item nearest the facing point and turns the small round image with the ring.
     */
    public void Check() {
        int nearest = nearestToCheck();
        if (nearest != checkedPosition) {
            for (int i = 0; i < getChildCount(); i++) {
                float scale = i == nearest ? 1.2f : 1f;
                getChildAt(i).setScaleX(scale);
                getChildAt(i).setScaleY(scale);
            }
            checkedPosition = nearest;
        }
        if (ivSmallround != null) {
            ivSmallround.setRotation(startAngle % 360);
        }
    }

    private float itemAngle(int position) {
        return startAngle + position * 360f / data.size();
    }

    private int nearestToCheck() {
        if (data.isEmpty()) {
            return -1;
        }
        int nearest = 0;
        for (int i = 1; i < data.size(); i++) {
            if (angleToCheck(i) < angleToCheck(nearest)) {
                nearest = i;
            }
        }
        return nearest;
    }

    /**
     * Degrees (0..180) between an item and the facing point.
     */
    private float angleToCheck(int position) {
        return Math.abs(((itemAngle(position) - CHECK_ANGLE) % 360 + 540) % 360 - 180);
    }

    private int itemSize() {
        return Math.min(getMeasuredWidth(), getMeasuredHeight()) / 5;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = itemSize();
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int size = itemSize();
        float radius = Math.min(width, height) / 2f - size / 2f;
        float cx = width / 2f;
        float cy = height / 2f;
        for (int i = 0; i < getChildCount() && i < data.size(); i++) {
            double angle = Math.toRadians(itemAngle(i));
            int x = (int) (cx + radius * Math.cos(angle) - size / 2f);
            int y = (int) (cy + radius * Math.sin(angle) - size / 2f);
            getChildAt(i).layout(x, y, x + size, y + size);
        }
    }
}
