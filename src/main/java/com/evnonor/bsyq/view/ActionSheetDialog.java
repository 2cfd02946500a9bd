/*
 * Builds a bottom-anchored sheet entirely in code: builder() creates the dialog, the scrollable
 * white item card and the cancel row, addSheetItem calls only queue items in a list, and show()
 * turns the queue into rows before displaying. builder() must run before any other method that
 * touches the dialog, and items added after show() appear only on the next show().
 */
package com.evnonor.bsyq.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom action sheet: one row per sheet item and a 取消 row under them. Items are numbered from
 * 1 in the order they were added, and that number is passed to the item's listener. Any row click
 * closes the sheet.
 */
public class ActionSheetDialog {

    /**
     * Each constant carries a color string that row() passes to Color.parseColor, so a new
     * constant needs a form parseColor accepts, such as #RRGGBB.
     */
    public enum SheetItemColor {
        Blue("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private Context context;
    private Dialog dialog;
    private LinearLayout llayContent;
    private TextView txtCancel;
    /**
     * An item's position in this list, plus one, is the number its listener receives.
     */
    private List<SheetItem> sheetItemList = new ArrayList<>();
    /**
     * Read when the cancel row is clicked, so it may be set before or after builder().
     */
    private View.OnClickListener cancelListener;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(8);
        root.setPadding(pad, pad, pad, pad);

        // Items sit in a ScrollView so a list taller than the window can scroll.
        ScrollView scrollView = new ScrollView(context);
        llayContent = new LinearLayout(context);
        llayContent.setOrientation(LinearLayout.VERTICAL);
        llayContent.setBackground(rounded(Color.WHITE));
        scrollView.addView(llayContent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        txtCancel = row("取消", "#037BFF");
        txtCancel.setId(android.R.id.button2);
        txtCancel.setBackground(rounded(Color.WHITE));
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        cancelParams.topMargin = dp(8);
        root.addView(txtCancel, cancelParams);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                // The listener runs first, while the sheet is still showing; dismissing happens
                // even if no listener was set.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context);
        // Must come before setContentView: Android rejects window feature requests once content
        // has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets only the two rounded white cards show, without
            // the default dialog frame behind them.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Bottom gravity, zero offsets and full width pin the sheet to the bottom edge across
            // the whole screen.
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Listener of the 取消 row, run before the sheet closes.
     */
    public ActionSheetDialog setOnClickListener(View.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
                                          OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    /**
     * Adds one row per string, all with the same listener; the listener tells them apart by the
     * 1-based number it receives.
     */
    public ActionSheetDialog addSheetItem(List<String> strItems, SheetItemColor color,
                                          OnSheetItemClickListener listener) {
        // strItems must not be null; an empty list adds nothing.
        for (String strItem : strItems) {
            sheetItemList.add(new SheetItem(strItem, color, listener));
        }
        return this;
    }

    private void setSheetItems() {
        // Clearing first means calling show() again rebuilds the rows instead of adding a second
        // copy.
        llayContent.removeAllViews();
        // Numbering starts at 1; with three items the rows get 1, 2 and 3, and the two separators
        // go before rows 2 and 3 only.
        for (int i = 1; i <= sheetItemList.size(); i++) {
            // Copied to a final local so each click listener captures its own number rather than
            // the changing loop variable.
            final int index = i;
            final SheetItem sheetItem = sheetItemList.get(i - 1);
            if (i > 1) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#DDDDDD"));
                // Separator height is one raw pixel, not converted with dp().
                llayContent.addView(line, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            // An item added with a null color falls back to Blue.
            SheetItemColor color = sheetItem.color == null ? SheetItemColor.Blue : sheetItem.color;
            TextView textView = row(sheetItem.name, color.getColor());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sheetItem.itemClickListener != null) {
                        sheetItem.itemClickListener.onClick(index);
                    }
                    dialog.dismiss();
                }
            });
            llayContent.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
    }

    public void show() {
        setSheetItems();
        dialog.show();
    }

    private TextView row(String text, String color) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(Color.parseColor(color));
        textView.setGravity(Gravity.CENTER);
        textView.setClickable(true);
        return textView;
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(10));
        return drawable;
    }

    /**
     * Converts dp to px rounding to nearest: with density 1.75, dp(10) is 17.5 + 0.5 = 18.0,
     * giving 18.
     */
    private int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A null listener is allowed; the row then only closes the sheet.
     */
    private static class SheetItem {
        String name;
        OnSheetItemClickListener itemClickListener;
        SheetItemColor color;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }
}
