/*
 * Opens the adapter's dialog with its textmessage text under a fixed payment-notes title.
 */
package com.icbc.ndf.jft.item;

import android.view.View;

class PayInfoClickListener implements View.OnClickListener {
    final MyAdapter adapter;
    PayInfoClickListener(MyAdapter adapter){
        this.adapter=adapter;
    }
    @Override
    public void onClick(View v) {
        adapter.initDialog(adapter.textmessage, "支付说明");
    }
}
