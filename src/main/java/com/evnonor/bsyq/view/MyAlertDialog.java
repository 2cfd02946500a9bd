package com.evnonor.bsyq.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Input dialog: a title, one edit field and two buttons. getResult() is the field's current text.
 * A button click runs its listener first (so it can read getResult()) and then closes the dialog.
 */
public class MyAlertDialog {

    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private EditText edtContent;
    private TextView btnNeg;
    private TextView btnPos;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public MyAlertDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(10));
        root.setBackground(background);

        txtTitle = new TextView(context);
        txtTitle.setId(android.R.id.title);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txtTitle.setTextColor(Color.BLACK);
        txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        txtTitle.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(dp(15), dp(15), dp(15), 0);
        root.addView(txtTitle, titleParams);

        edtContent = new EditText(context);
        edtContent.setId(android.R.id.edit);
        edtContent.setSingleLine(true);
        edtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editParams.setMargins(dp(15), dp(12), dp(15), dp(15));
        root.addView(edtContent, editParams);

        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        btnNeg = button(android.R.id.button2, "取消");
        btnPos = button(android.R.id.button1, "确定");
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#DDDDDD"));
        buttons.addView(btnNeg, new LinearLayout.LayoutParams(0, dp(45), 1));
        buttons.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(btnPos, new LinearLayout.LayoutParams(0, dp(45), 1));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        btnNeg.setOnClickListener(close);
        btnPos.setOnClickListener(close);

        dialog = PrivacyDialog.centered(context, root);
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        txtTitle.setText(title == null ? "" : title);
        return this;
    }

    /**
     * Fills the edit field and puts the caret at the end.
     */
    public MyAlertDialog setEditText(String text) {
        edtContent.setText(text == null ? "" : text);
        edtContent.setSelection(edtContent.getText().length());
        return this;
    }

    public String getResult() {
        return edtContent.getText().toString();
    }

    public MyAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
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

    public MyAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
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

    public void show() {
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
