package com.icbc.ndf.jft;

import android.app.Activity;

import com.icbc.ndf.jft.contants.Constants;
import com.icbc.ndf.jft.contants.PayResultVO;
import com.icbc.ndf.jft.utils.OrderResultCallBack;
import com.icbc.ndf.jft.utils.PayUtils;

/**
 * Stand-in for the pay SDK's checkout activity (the SDK is not served here). It opens no screen
 * and takes no money: openPayActivity always answers "not paid" through the callback's onError,
 * with tranCode Constants.JFT_PAY_FAIL and a tranMsg saying payment is not available here.
 */
public class PayActivity extends Activity {
    public static void openPayActivity(Activity activity, String payData, final OrderResultCallBack callBack) {
        PayUtils.callBack = callBack;
        // The SDK answers on the UI thread; the app's callbacks show toasts and start activities.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayResultVO vo = new PayResultVO();
                vo.tranCode = Constants.JFT_PAY_FAIL;
                vo.tranMsg = "支付服务在此不可用 (payment is not available here)";
                callBack.onError(vo);
            }
        });
    }

    /** No pay screen is ever open here, so there is nothing to close. */
    public static void finishPayActivity() {
    }
}
