/*
 * Builds a centered prompt on a DialogCard, which supplies the dialog, title view, positive and
 * negative buttons and their divider; this class adds the message view and decides which buttons
 * appear. builder() must be called before every other method, since each of them uses the card,
 * its views or the dialog set there.
 */
package com.evnonor.bsyq.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Centered message dialog: a title (提示 unless set), a message and one or two buttons. Without
 * any button set, a 确定 button that only closes the dialog is shown. A button click runs its
 * listener and closes the dialog. Back cancels it and runs the cancel listener.
 */
public class AlertDialog {

    private Context context;
    private DialogCard card;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    /**
     * These flags, not the calls that set them, decide visibility: buttons are shown or hidden
     * only in setLayout() at show time.
     */
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        txtMsg = new TextView(context);
        txtMsg.setId(android.R.id.message);
        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txtMsg.setTextColor(Color.parseColor("#333333"));
        txtMsg.setGravity(Gravity.CENTER);
        card = new DialogCard(context, txtMsg);
        dialog = card.dialog;
        txtTitle = card.title;
        txtTitle.setText("提示");
        // Everything starts hidden; setLayout() reveals what was configured.
        card.negative.setVisibility(View.GONE);
        card.positive.setVisibility(View.GONE);
        card.line.setVisibility(View.GONE);
        return this;
    }

    public AlertDialog setTitle(String title) {
        // A null title becomes empty text, but the title view stays visible until
        // setTitleVisibility hides it.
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
        // Runs when the dialog is cancelled, such as by the back key, not when a button dismisses
        // it.
        dialog.setOnCancelListener(listener);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        card.setButton(card.positive, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        card.setButton(card.negative, text, listener);
        return this;
    }

    private void setLayout() {
        if (!showPosBtn && !showNegBtn) {
            // This call also sets showPosBtn, so the lines below then show the button.
            setPositiveButton("确定", null);
        }
        card.positive.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
        card.negative.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
        // The divider shows only between two buttons; a single button gets none.
        card.line.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
    }

    public void show() {
        setLayout();
        dialog.show();
    }
}
