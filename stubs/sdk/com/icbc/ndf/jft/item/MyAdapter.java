package com.icbc.ndf.jft.item;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the pay SDK's pay-method list adapter: keeps only the explanation text and the
 * dialog that shows it (a plain AlertDialog with one OK button).
 */
public class MyAdapter {
    private final Context context;
    public String textmessage;

    public MyAdapter(Context context) {
        this.context = context;
    }

    public void initDialog(String message, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
