package com.evnonor.bsyq.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.widget.TextView;

/**
 * Image span for the tag icon in front of a product title on the home list: the icon is drawn
 * centred on the text line (between ascent and descent), and a line holding it grows only when
 * the icon is taller than the text.
 */
public class HomeImageSpan extends ImageSpan {

    private Context context;
    private TextView textView;

    public HomeImageSpan(Context context, int resourceId, int verticalAlignment, TextView textView) {
        super(context, resourceId, verticalAlignment);
        this.context = context;
        this.textView = textView;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = rect.bottom - rect.top;
            if (drHeight > fontHeight) {
                // 图片比文字高时，行高按图片高度上下均分
                int centerY = fmPaint.ascent + fontHeight / 2;
                fm.ascent = centerY - drHeight / 2;
                fm.descent = fm.ascent + drHeight;
            } else {
                fm.ascent = fmPaint.ascent;
                fm.descent = fmPaint.descent;
            }
            fm.top = Math.min(fm.ascent, fmPaint.top);
            fm.bottom = Math.max(fm.descent, fmPaint.bottom);
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // 文字中线：基线y加上(ascent+descent)/2
        int transY = y + (fm.ascent + fm.descent) / 2 - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
