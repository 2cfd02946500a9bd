/*
 * Builds the rounded white card around a caller's body view and wraps it in a dialog through
 * PrivacyDialog.centered. Callers in the package reach the fields directly: they set the title
 * text, bind each button with setButton, and show or close the dialog field. The title and buttons
 * carry android.R.id.title, button1 and button2, so code can find them by the platform's ids.
 */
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
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The white card of the message and input dialogs (AlertDialog, MyAlertDialog): a bold title, the
 * dialog's own body, a divider, then 取消 | 确定 side by side.
 */
public final class DialogCard {
    /**
     * Created last in the constructor from the finished card; setButton closes it after every
     * click.
     */
    final Dialog dialog;
    final TextView title;
    final TextView negative;
    final TextView positive;
    /** the line between the two buttons */
    final View line;

    /**
     * The body is added as a child of the card, so it must not already have a parent; Android
     * throws IllegalStateException when a view that has one is added.
     */
    DialogCard(Context context, View body) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 10));
        root.setBackground(background);

        title = new TextView(context);
        title.setId(android.R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(dp(context, 15), dp(context, 15), dp(context, 15), 0);
        root.addView(title, titleParams);

        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyParams.setMargins(dp(context, 15), dp(context, 12), dp(context, 15), dp(context, 15));
        root.addView(body, bodyParams);

        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
        // The divider is 1 raw pixel high, not 1 dp, so it stays a hairline at every density.
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Negative sits left and positive right; button2 and button1 follow the platform's use of
        // these ids for the negative and positive buttons.
        negative = button(context, android.R.id.button2, "取消");
        positive = button(context, android.R.id.button1, "确定");
        line = new View(context);
        line.setBackgroundColor(Color.parseColor("#DDDDDD"));
        // Zero width with weight 1 on both buttons splits the row equally, less the 1 pixel taken
        // by the line.
        buttons.addView(negative, new LinearLayout.LayoutParams(0, dp(context, 45), 1));
        buttons.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, dp(context, 45), 1));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = PrivacyDialog.centered(context, root);
    }

    /** Names the button; a click runs the listener, if any, and then closes the dialog. */
    void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it can still read the card's views, such as
                // an edit field.
                if (listener != null) {
                    listener.onClick(v);
                }
                // Closes the dialog even when no listener was given, so a null listener makes a
                // plain close button.
                dialog.dismiss();
            }
        });
    }

    /** A bar button of the dialogs and pickers: blue 16 sp text, centred. */
    public static TextView button(Context context, int id, String text) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(Color.parseColor("#037BFF"));
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        return button;
    }

    private static int dp(Context context, float value) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 15 dp at density 2.75 is 41.25,
        // plus 0.5 is 41.75, cast to 41.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
