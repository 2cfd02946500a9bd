/*
 * Returns the display's width and height in pixels together, both read from the context's resource
 * display metrics on each call.
 */
package com.evnonor.bsyq.tool;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size helpers.
 */
public class ScreenUtils {

    /**
     * 获取屏幕宽高（像素）
     *
     * @return {width, height}
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
