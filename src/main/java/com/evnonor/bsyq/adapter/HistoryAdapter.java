/*
 * Shows history grouped by a string label, one row per group, each with the label and a nested
 * grid of that group's items. The map holds the items for each label, and the key list gives the
 * order in which the groups appear.
 */
package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnonor.bsyq.R;
import com.evnonor.bsyq.model.HistoryItem;
import com.evnonor.bsyq.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    private Context mContext;
    private HashMap<String, List<HistoryItem.ActivityItemsBean>> data;
    /**
     * The key list maps row positions to map keys, so its order sets the order of the groups.
     */
    private ArrayList<String> key;

    public HistoryAdapter(Context mContext, HashMap<String, List<HistoryItem.ActivityItemsBean>> data, ArrayList<String> key) {
        this.mContext = mContext;
        this.data = data;
        this.key = key;
    }

    @Override
    public int getCount() {
        // The count comes from the map, while getItem and getView index the key list by position,
        // so the key list needs at least as many entries as the map has keys.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(key.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history, null);
            holder = new ViewHolder();
            holder.tvdata = (TextView) convertView.findViewById(R.id.tvdata);
            holder.lv = (MyGridView) convertView.findViewById(R.id.lv);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        List<HistoryItem.ActivityItemsBean> mData = data.get(key.get(position));

        holder.tvdata.setText(key.get(position));
        // A new grid adapter is built on every bind, so a recycled row shows the group at its
        // current position rather than the group it showed before.
        ItemAdaoter itemAdaoter = new ItemAdaoter(mContext, mData);
        holder.lv.setAdapter(itemAdaoter);


        return convertView;
    }

    class ViewHolder {

        TextView tvdata;
        MyGridView lv;

    }
}
