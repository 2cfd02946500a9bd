/*
 * Converts dp to whole pixels by screen density, rounding through +0.5 truncation.
 */
package com.evnonor.bsyq.tool;

import android.content.Context;

public class DensityUtil {
	
	public static int dip2px(Context context, Float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
