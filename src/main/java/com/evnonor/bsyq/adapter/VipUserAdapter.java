/*
 * Backs a read-only ListView of VIP entries. getView inflates or reuses a row, caches the two text
 * views in a ViewHolder tag, and sets the name and phone of the entry at the position; rows have
 * no click.
 */
package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnonor.bsyq.R;
import com.evnonor.bsyq.model.VipUserItem;

import java.util.ArrayList;

/**
 * The VIP white list: name and phone number of each entry.
 */
public class VipUserAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<VipUserItem> data;

    public VipUserAdapter(Context mContext, ArrayList<VipUserItem> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when entries are added or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when none is offered for reuse, and the tag keeps the looked-up
        // views for the next reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vipuser, null);
            holder = new ViewHolder();
            holder.tvname = (TextView) convertView.findViewById(R.id.tvvipname);
            holder.tvphone = (TextView) convertView.findViewById(R.id.tvvipphone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvname.setText(data.get(position).getName());
        holder.tvphone.setText(data.get(position).getPhone());
        return convertView;
    }

    class ViewHolder {
        TextView tvname;
        TextView tvphone;
    }
}
