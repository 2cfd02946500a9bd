package com.evnonor.bsyq.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Wait box of the pay result screen, shown while the order state is queried. Same behaviour as
 * DialogUtils, with its own text.
 */
public class DialogUtilsPay {

    private Context context;
    private Dialog dialog;

    public DialogUtilsPay(Context context) {
        this.context = context;
    }

    public void Show() {
        if (dialog == null) {
            dialog = DialogUtils.createLoadingDialog(context, "正在查询支付结果...");
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
