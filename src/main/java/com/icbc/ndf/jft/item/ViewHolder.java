/*
 * Caches the tv_tab1 text view of an item view so it is looked up once.
 */
package com.icbc.ndf.jft.item;

import android.view.View;
import android.widget.TextView;

import com.icbc.ndf.jft.R;

class ViewHolder {
    public TextView tvTab1;
    public ViewHolder(View view) {
        tvTab1 = (TextView) view.findViewById(R.id.tv_tab1);
    }
}
