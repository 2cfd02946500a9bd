/*
 * Supplies rows for a list of strings using the item_market layout, with a styled rounded icon on
 * each row. getCount, getItem and getItemId follow the backing list directly, and the views are
 * reused through a ViewHolder kept in the view tag. Tapping any row opens MarketDetailsActivity.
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

import com.evnonor.bsyq.R;
import com.evnonor.bsyq.merchants.MarketDetailsActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

/*
* 营销指导适配器*/
public class MarketAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<String> data;

    public MarketAdapter(Context mContext, ArrayList<String> data) {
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
        if(convertView==null){
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_market,null);
            holder=new ViewHolder();
            holder.rlayitem=(RelativeLayout)convertView.findViewById(R.id.rlayitem);
            holder.tvtitle=(TextView)convertView.findViewById(R.id.tvtitle);
            holder.tvread=(TextView)convertView.findViewById(R.id.tvread);
            holder.ivicon=(RoundedImageView)convertView.findViewById(R.id.ivicon);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        // Rounded corners and a white border are reapplied on each bind, so recycled and new rows
        // look the same.
        holder.ivicon.setCornerRadius(10);
        holder.ivicon.setBorderWidth(2f);
        holder.ivicon.setBorderColor(Color.WHITE);
        holder.rlayitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, so every row opens the same details screen no
                // matter its position.
                mContext.startActivity(new Intent(mContext,MarketDetailsActivity.class));
            }
        });

        return convertView;
    }

    class ViewHolder{
        RoundedImageView ivicon;
        TextView tvtitle,tvread;
        RelativeLayout rlayitem;
    }
}
