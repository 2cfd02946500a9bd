/*
 * The constructor builds four rows of three keys once; a key's label is also what it sends, so
 * onKey tells delete and validate apart from digits by comparing labels with the two constants.
 * The grey background shows through 1 pixel margins between keys and rows as the grid lines.
 */
package com.evnonor.bsyq.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Digit keypad: rows 1 2 3 / 4 5 6 / 7 8 9 / 删除 0 验证. A digit key passes its digit to the
 * listener, 删除 asks it to drop the last digit and 验证 asks it to check what was typed.
 */
public class NumberKeyboardView extends LinearLayout {

    public interface OnNumberClickListener {
        void onNumberReturn(String number);

        void onNumberDelete();

        void onValidation();
    }

    /**
     * These labels double as the keys' identities in onKey; changing the text changes which call a
     * key makes.
     */
    private static final String KEY_DELETE = "删除";
    private static final String KEY_VALIDATION = "验证";
    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {KEY_DELETE, "0", KEY_VALIDATION}
    };

    private OnNumberClickListener mOnNumberClickListener;

    public NumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#DDDDDD"));
        // Gap in raw pixels, not dp, so the lines stay one pixel wide at any density.
        int line = 1;
        for (int r = 0; r < KEYS.length; r++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (int c = 0; c < KEYS[r].length; c++) {
                final String key = KEYS[r][c];
                TextView keyView = new TextView(context);
                keyView.setText(key);
                keyView.setGravity(Gravity.CENTER);
                keyView.setTextColor(Color.parseColor("#333333"));
                // Digits are one character and get 24 sp; the two-character 删除 and 验证 get 18 sp.
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, key.length() == 1 ? 24 : 18);
                StateListDrawable background = new StateListDrawable();
                // The pressed state must be added first: StateListDrawable uses the first matching
                // entry, and the empty set matches every state.
                background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#EEEEEE")));
                background.addState(new int[]{}, new ColorDrawable(Color.WHITE));
                keyView.setBackground(background);
                keyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(key);
                    }
                });
                // Zero width with weight 1 gives the three keys of a row equal widths; each key is
                // 54 dp high.
                LayoutParams keyParams = new LayoutParams(0, dp(54), 1);
                // Every key but the first in a row gets a left gap.
                keyParams.setMargins(c == 0 ? 0 : line, 0, 0, 0);
                row.addView(keyView, keyParams);
            }
            LayoutParams rowParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every row, the first included, gets a top gap, so a grey line also runs above the
            // top row.
            rowParams.setMargins(0, line, 0, 0);
            addView(row, rowParams);
        }
    }

    public void setOnNumberClickListener(OnNumberClickListener listener) {
        mOnNumberClickListener = listener;
    }

    private void onKey(String key) {
        // With no listener set, taps do nothing.
        if (mOnNumberClickListener == null) {
            return;
        }
        if (KEY_DELETE.equals(key)) {
            mOnNumberClickListener.onNumberDelete();
        } else if (KEY_VALIDATION.equals(key)) {
            mOnNumberClickListener.onValidation();
        } else {
            // Any other key is a digit, passed as its one-character string.
            mOnNumberClickListener.onNumberReturn(key);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
