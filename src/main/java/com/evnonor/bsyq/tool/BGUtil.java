package com.evnonor.bsyq.tool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * 工具类
 */
public class BGUtil {
    /**
     * 生成drawable背景
     *
     * @param strokeWidth 边框宽度 为0不画边框
     * @param radii       8个角半径
     * @param strokeColor 边框颜色 "#00ffff"
     * @param solidColor  填充色 "#00ffff"
     */
    public static GradientDrawable gradientDr(Context context, int strokeWidth, float[] radii, int strokeColor, int solidColor) {
        GradientDrawable gd = new GradientDrawable();
        // solidColor is a string resource id, not a color int. The string must be something
        // Color.parseColor accepts, such as "#00ffff", or it throws IllegalArgumentException.
        gd.setColor(Color.parseColor(context.getResources().getString(solidColor)));
        gd.setCornerRadii(radii);
        // A zero width skips the stroke, and strokeColor is then never read.
        if (strokeWidth != 0) {
            gd.setStroke(strokeWidth, Color.parseColor(context.getResources().getString(strokeColor)));
        }
        return gd;
    }

    /**
     * 生成drawable背景
     *
     * @param strokeWidth 边框宽度 为0不画边框
     * @param radius      统一的角半径
     * @param strokeColor 边框颜色 "#00ffff"
     * @param solidColor  填充色 "#00ffff"
     */
    public static GradientDrawable gradientDr(Context context, int strokeWidth, float radius, int strokeColor, int solidColor) {
        // GradientDrawable takes eight values, an x/y radius pair for each corner, so one radius
        // fills all eight slots.
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        return gradientDr(context, strokeWidth, radii, strokeColor, solidColor);
    }
}
