package com.evnonor.bsyq.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

/**
 * Input dialog: a title, one edit field and two buttons. getResult() is the field's current text.
 * A button click runs its listener first (so it can read getResult()) and then closes the dialog.
 */
public class MyAlertDialog {

    private Context context;
    private DialogCard card;
    private EditText edtContent;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public MyAlertDialog builder() {
        edtContent = new EditText(context);
        edtContent.setId(android.R.id.edit);
        edtContent.setSingleLine(true);
        edtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        card = new DialogCard(context, edtContent);
        // until a caller names them, both buttons only close the dialog
        card.setButton(card.negative, "取消", null);
        card.setButton(card.positive, "确定", null);
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        card.title.setText(title == null ? "" : title);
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
        card.setButton(card.positive, text, listener);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        card.setButton(card.negative, text, listener);
        return this;
    }

    public void show() {
        card.dialog.show();
    }
}
