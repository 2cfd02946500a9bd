/*
 * Holds one Matrix as the image's transform and sets its base scale in fit() whenever the image,
 * the view's size or the clip frame changes; the fitted flag stops a refit from undoing the user's
 * zoom on later layouts. Touch events go to a double-tap detector, a pinch detector and a drag
 * that follows the mean pointer position. Every matrix change passes through checkBounds before
 * setImageMatrix, and the scale is held between initScale and four times initScale.
 */
package com.evnonor.bsyq.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that can be pinched to zoom (up to 4 times its fitted size), dragged, and
 * double-tapped to switch between fitted and doubled size. A new image starts fitted and centred.
 * When a clip frame is set, the image is kept covering that frame instead.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private float initScale = 1f;
    private boolean fitted = false;
    private Rect clipFrame;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float lastX;
    private float lastY;
    private int lastPointerCount;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the view draw with the matrix set through setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getDrawable() == null) {
                    return true;
                }
                float scale = getScale();
                float factor = detector.getScaleFactor();
                float target = scale * factor;
                // The factor is cut so the product lands exactly on the limit; for example
                // initScale 0.5, scale 1.8 and factor 1.25 give target 2.25 > 2, so factor becomes
                // 2 / 1.8 ≈ 1.11.
                if (target > initScale * MAX_SCALE) {
                    factor = initScale * MAX_SCALE / scale;
                } else if (target < initScale) {
                    factor = initScale / scale;
                }
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkBounds();
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getDrawable() == null) {
                    return true;
                }
                // Below double size it goes to double; at or above double it returns to the fitted
                // scale.
                float target = getScale() < initScale * 2 ? initScale * 2 : initScale;
                float factor = target / getScale();
                matrix.postScale(factor, factor, e.getX(), e.getY());
                checkBounds();
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * Area (in this view's coordinates) the image must keep covering; null for none.
     */
    void setClipFrame(Rect frame) {
        // An equal frame, or null twice, keeps the current zoom instead of refitting.
        if (frame == null ? clipFrame == null : frame.equals(clipFrame)) {
            return;
        }
        clipFrame = frame;
        fitted = false;
        fit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitted = false;
        fit();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitted = false;
        fit();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitted = false;
        fit();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a change of size or position forces a refit; fit() is still called on other layouts
        // because an earlier call may have returned before the view had a size.
        if (changed) {
            fitted = false;
        }
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // Returning here leaves fitted false, so the next layout or image change tries again.
        if (fitted || d == null || width == 0 || height == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (clipFrame != null) {
            // With a frame, the larger ratio makes the image cover the frame; without one, the
            // smaller ratio shows the whole image. For example, a 1000x800 view and a 2000x1000
            // image give min(0.5, 0.8) = 0.5.
            initScale = Math.max(clipFrame.width() * 1f / dw, clipFrame.height() * 1f / dh);
        } else {
            initScale = Math.min(width * 1f / dw, height * 1f / dh);
        }
        matrix.reset();
        // The image is centred on the view first and then scaled about the view's centre, so it
        // stays centred.
        matrix.postTranslate((width - dw) / 2f, (height - dh) / 2f);
        matrix.postScale(initScale, initScale, width / 2f, height / 2f);
        checkBounds();
        setImageMatrix(matrix);
        fitted = true;
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only equal x and y scales and translations are applied, so MSCALE_X is the whole scale.
        return values[Matrix.MSCALE_X];
    }

    private RectF getMatrixRect() {
        Drawable d = getDrawable();
        // The shared rect field is overwritten on each call; the caller needs a non-null drawable.
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the image over the clip frame, or centred where it is smaller than the view.
     */
    private void checkBounds() {
        RectF r = getMatrixRect();
        float left = clipFrame != null ? clipFrame.left : 0;
        float top = clipFrame != null ? clipFrame.top : 0;
        float right = clipFrame != null ? clipFrame.right : getWidth();
        float bottom = clipFrame != null ? clipFrame.bottom : getHeight();
        float dx = 0;
        float dy = 0;
        // When the image is at least as wide as the area, a gap at one edge is closed; for example
        // area 0..1000 with the image at 50..1250 gives dx = -50. A narrower image is centred
        // instead.
        if (r.width() >= right - left) {
            if (r.left > left) {
                dx = left - r.left;
            } else if (r.right < right) {
                dx = right - r.right;
            }
        } else {
            dx = (left + right) / 2f - r.centerX();
        }
        if (r.height() >= bottom - top) {
            if (r.top > top) {
                dy = top - r.top;
            } else if (r.bottom < bottom) {
                dy = bottom - r.bottom;
            }
        } else {
            dy = (top + bottom) / 2f - r.centerY();
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        int pointerCount = event.getPointerCount();
        float x = 0;
        float y = 0;
        // The mean of all pointers lets a two-finger pinch also pan by its centre.
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointerCount;
        y /= pointerCount;
        // When fingers are added or lifted, the anchor is reset so the jump in the mean does not
        // move the image.
        if (pointerCount != lastPointerCount) {
            lastX = x;
            lastY = y;
            lastPointerCount = pointerCount;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(x - lastX, y - lastY);
                checkBounds();
                setImageMatrix(matrix);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to 0 makes the next gesture's first event set a new anchor.
                lastPointerCount = 0;
                break;
            default:
                break;
        }
        // Every event is consumed so that both detectors see the whole gesture.
        return true;
    }
}
