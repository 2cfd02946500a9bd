package com.evnonor.bsyq.qr;

import android.content.Context;
import android.util.TypedValue;

/**
 * Size helpers for the QR code screens.
 */
public class BGAQRCodeUtil {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
