/*
 * Shows a JSON array of product objects in a list, one row per element. Each row gets its name,
 * the HadGet field and an inventory label from the element's keys. A row is inflated once and its
 * views are kept in a holder on the row's tag, so recycled rows skip the lookups.
 */
package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnonor.bsyq.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ProductAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray data;
    public ProductAdapter(Context context,JSONArray data) {
        this.mContext = context;
        this.data=data;
    }

    @Override
    public int getCount() {
        // The row count follows the array length at call time. The array is held by reference, so
        // changes to it show up after the list refreshes.
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range index makes JSONArray.get throw, and an empty string is returned in
        // place of an element.
        try {
            return data.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewgroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_product, null);
            holder = new ViewHolder();
            holder.tvInventory= (TextView) convertView.findViewById(R.id.tvInventory);
            holder.tvname = (TextView) convertView.findViewById(R.id.tvname);
            holder.tvtype = (TextView) convertView.findViewById(R.id.tvtype);
            holder.tvreceive = (TextView) convertView.findViewById(R.id.tvreceive);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A missing key or a non-object element throws here. The exception is printed and any
        // later setText calls in this block are skipped.
        try {
            holder.tvname.setText(data.getJSONObject(position).getString("ProductName"));
            holder.tvtype.setText(data.getJSONObject(position).getString("HadGet"));
            holder.tvInventory.setText("剩余："+data.getJSONObject(position).getString("Inventory"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }


    class ViewHolder {
        TextView tvname;
        TextView tvInventory;
        TextView tvtype;
        TextView tvreceive;
    }
}
