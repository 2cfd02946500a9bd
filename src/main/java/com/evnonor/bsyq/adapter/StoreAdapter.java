/*
 * Backs a ListView of shops. getView inflates or reuses a row, caches its views in a ViewHolder
 * tag, loads the sign picture with the shared BsApplication.options, fills the name and address,
 * and sets a click that starts MainActivity for the shop URL. The list given to the constructor is
 * kept and read by position.
 */
package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.model.StoreItem;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Favourite shops: sign picture, name and address. Tapping one opens the shop's page (shopUrl)
 * in MainActivity (extras "Url" and "Tag" "1").
 */
public class StoreAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<StoreItem> data;

    public StoreAdapter(Context mContext, ArrayList<StoreItem> data) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // When there is no reusable row, one is inflated and its four views are looked up once,
        // then stored as the tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_store, null);
            holder = new ViewHolder();
            holder.rlaystore = (RelativeLayout) convertView.findViewById(R.id.rlaystore);
            holder.ivsign = (RoundedImageView) convertView.findViewById(R.id.ivstoresign);
            holder.tvname = (TextView) convertView.findViewById(R.id.tvstorename);
            holder.tvaddress = (TextView) convertView.findViewById(R.id.tvstoreaddress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final StoreItem item = data.get(position);
        // Loading runs on every bind, so a reused row is pointed at the current shop's sign rather
        // than keeping the previous one.
        ImageLoader.getInstance().displayImage(item.getSignPicture(), holder.ivsign, BsApplication.options);
        holder.ivsign.setCornerRadius(10);
        holder.ivsign.setBorderWidth(2f);
        holder.ivsign.setBorderColor(Color.WHITE);
        holder.tvname.setText(item.getName());
        holder.tvaddress.setText(item.getDetailAddress());
        // The item is final so the listener can capture it. A new listener per bind keeps a reused
        // row from opening the previous shop.
        holder.rlaystore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("Url", item.getShopUrl());
                intent.putExtra("Tag", "1");
                intent.setClass(mContext, MainActivity.class);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        RelativeLayout rlaystore;
        RoundedImageView ivsign;
        TextView tvname;
        TextView tvaddress;
    }
}
