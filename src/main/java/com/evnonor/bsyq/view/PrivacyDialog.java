package com.evnonor.bsyq.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Centered dialog around a view the caller made (setView, then builder). It cannot be cancelled
 * with back or an outside touch: only the caller's own buttons close it.
 */
public class PrivacyDialog {

    private Context context;
    private Dialog dialog;
    private View rootView;

    public PrivacyDialog(Context context) {
        this.context = context;
    }

    public PrivacyDialog setView(View view) {
        rootView = view;
        return this;
    }

    public PrivacyDialog builder() {
        dialog = centered(context, rootView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return this;
    }

    /** A title-less dialog around the view, 85% of the screen wide, on a clear background. */
    static Dialog centered(Context context, View view) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
            window.setAttributes(lp);
        }
        return dialog;
    }

    public View getRootView() {
        return rootView;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
