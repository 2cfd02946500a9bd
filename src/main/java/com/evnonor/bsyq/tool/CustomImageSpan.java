/*
 * An ImageSpan that draws its drawable centred vertically on the text line rather than sitting on
 * the baseline. It overrides draw, which positions the image, and getSize, which reports the image
 * width and reshapes the line's font metrics.
 */
package com.evnonor.bsyq.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.widget.TextView;

public class CustomImageSpan extends ImageSpan {

	private Context context;
	// 居中对齐方式
	private int ALIGN_FONTCENTER = 2;
	private TextView textView;

    public CustomImageSpan(Context context, int resourceId) {
        super(context, resourceId);
        this.context = context;
    }

    public CustomImageSpan(Context context, int resourceId, int verticalAlignment, TextView textView) {
        super(context, resourceId, verticalAlignment);
        this.context = context;
        this.textView = textView;
    }

	/*
	 * 需要看FontMetricsInt源码，可以看到各个参数代表的含义 因为我需要的是上下剧中，所以需要重写draw和getSize方法
	 */
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		Drawable b = getDrawable();
		// The text's vertical centre is the baseline plus the average of ascent and descent, and
		// subtracting half the drawable height centres the image on it. Example: y 100, ascent
		// -30, descent 10 and bounds bottom 40 give 90 - 20 = 70.
		int transY = ((y + fm.descent + y + fm.ascent) / 2) - b.getBounds().bottom / 2;
		canvas.save();
		canvas.translate(x, transY); // avoid show it on left top of screen
		b.draw(canvas);
		canvas.restore();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable drawable = getDrawable();
		Rect rect = drawable.getBounds();
		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.bottom - fmPaint.top + 50;
			int drHeight = rect.bottom - rect.top;
			int centerY = fontHeight / 4;
			int top = drHeight / 2 - centerY;
			fm.ascent = -(drHeight / 2) - centerY;
			fm.top = fm.ascent;
			fm.bottom = top;
			fm.descent = top;
		}
		// The reported width is bounds.right, which equals the drawable width when its left bound
		// is 0.
		return rect.right;
	}

}
