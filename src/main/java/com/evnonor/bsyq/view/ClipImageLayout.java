package com.evnonor.bsyq.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crop box: a zoomable image under a crop frame. The frame spans the width less the horizontal
 * padding (dp) on each side, with the set proportion; the image can be moved and zoomed but
 * always covers the frame. clip() returns the part of the image inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

    private ZoomImageView mZoomImageView;
    private ChoiceBorderView mClipImageView;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mZoomImageView = new ZoomImageView(context);
        mClipImageView = new ChoiceBorderView(context);
        ViewGroup.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mZoomImageView, lp);
        addView(mClipImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mClipImageView.setHorizontalPadding(horizontalPadding);
        requestLayout();
    }

    public void setProportion(int width, int height) {
        mClipImageView.setProportion(width, height);
        requestLayout();
    }

    /**
     * Loads the image behind uri, scaled down to at most about twice the screen width. A uri
     * that cannot be read leaves the box empty.
     */
    public void setImageDrawable(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                return;
            }
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int maxSide = getResources().getDisplayMetrics().widthPixels * 2;
            int sample = 1;
            while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = resolver.openInputStream(uri);
            if (in == null) {
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap != null) {
                mZoomImageView.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mZoomImageView.setClipFrame(new Rect(mClipImageView.getFrame(r - l, b - t)));
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * The image area inside the frame, at screen size.
     */
    public Bitmap clip() {
        int width = mZoomImageView.getWidth();
        int height = mZoomImageView.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mZoomImageView.draw(canvas);
        Rect frame = mClipImageView.getFrame(width, height);
        if (frame.width() <= 0 || frame.height() <= 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
    }
}
