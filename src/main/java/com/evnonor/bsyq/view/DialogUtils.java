/*
 * Keeps at most one dialog per instance, created lazily and reused across Show and closeDialog.
 * createLoadingDialog is the shared builder of the dark rounded panel, also used by DialogUtilsPay
 * with its own text.
 */
package com.evnonor.bsyq.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wait box shown while a request runs: a spinner over "加载中...". The dialog is built on the
 * first Show(), so creating one and closing it at once shows nothing. Show() while it is showing
 * and closeDialog() while it is closed do nothing. Back closes it.
 */
public class DialogUtils {

    private Context context;
    /**
     * Null until the first Show(); closeDialog checks for that, so it may be called before any
     * Show.
     */
    private Dialog dialog;

    public DialogUtils(Context context) {
        this.context = context;
    }

    public void Show() {
        if (dialog == null) {
            // Built only once; later calls reuse the same dialog and its text.
            dialog = createLoadingDialog(context, "加载中...");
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

    static Dialog createLoadingDialog(Context context, String msg) {
        float density = context.getResources().getDisplayMetrics().density;
        // Padding is 20 dp truncated to whole pixels, for example 60 at density 3.
        int pad = (int) (20 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        // Black with alpha CC, about 80 percent opaque.
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(10 * density);
        root.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        root.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tipText = new TextView(context);
        // The message uses android.R.id.message, so it can be found by that id.
        tipText.setId(android.R.id.message);
        tipText.setText(msg);
        tipText.setTextColor(Color.WHITE);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = (int) (10 * density);
        root.addView(tipText, tipParams);

        Dialog loadingDialog = new Dialog(context);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(root);
        loadingDialog.setCancelable(true);
        // A touch outside the panel is ignored.
        loadingDialog.setCanceledOnTouchOutside(false);
        Window window = loadingDialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the rounded panel visible, and a dim
            // amount of 0 keeps the screen behind undarkened.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0f);
        }
        return loadingDialog;
    }
}
