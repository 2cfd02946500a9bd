package com.evnonor.bsyq.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Centered message dialog: a title (提示 unless set), a message and one or two buttons. Without
 * any button set, a 确定 button that only closes the dialog is shown. A button click runs its
 * listener and closes the dialog. Back cancels it and runs the cancel listener.
 */
public class AlertDialog {

    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private TextView btnNeg;
    private TextView btnPos;
    private View line;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(10));
        root.setBackground(background);

        txtTitle = new TextView(context);
        txtTitle.setId(android.R.id.title);
        txtTitle.setText("提示");
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txtTitle.setTextColor(Color.BLACK);
        txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        txtTitle.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(dp(15), dp(15), dp(15), 0);
        root.addView(txtTitle, titleParams);

        txtMsg = new TextView(context);
        txtMsg.setId(android.R.id.message);
        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txtMsg.setTextColor(Color.parseColor("#333333"));
        txtMsg.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        msgParams.setMargins(dp(15), dp(12), dp(15), dp(15));
        root.addView(txtMsg, msgParams);

        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        btnNeg = button(android.R.id.button2, "取消");
        btnPos = button(android.R.id.button1, "确定");
        line = new View(context);
        line.setBackgroundColor(Color.parseColor("#DDDDDD"));
        buttons.addView(btnNeg, new LinearLayout.LayoutParams(0, dp(45), 1));
        buttons.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(btnPos, new LinearLayout.LayoutParams(0, dp(45), 1));
        btnNeg.setVisibility(View.GONE);
        btnPos.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = PrivacyDialog.centered(context, root);
        return this;
    }

    public AlertDialog setTitle(String title) {
        txtTitle.setText(title == null ? "" : title);
        return this;
    }

    public AlertDialog setTitleVisibility(int visibility) {
        txtTitle.setVisibility(visibility);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txtMsg.setText(msg == null ? "" : msg);
        return this;
    }

    public AlertDialog setMsgGravity(int gravity) {
        txtMsg.setGravity(gravity);
        return this;
    }

    public AlertDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        btnPos.setText(text);
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        btnNeg.setText(text);
        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    private void setLayout() {
        if (!showPosBtn && !showNegBtn) {
            setPositiveButton("确定", null);
        }
        btnPos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
        btnNeg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
        line.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
    }

    public void show() {
        setLayout();
        dialog.show();
    }

    private TextView button(int id, String text) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(Color.parseColor("#037BFF"));
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        return button;
    }

    private int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
