/*
 * Lists history activity items with a logo, a name and the remaining stock, and opens MainActivity
 * with the item's activity URL and tag "1" when a row is tapped. Rows with no stock left, or whose
 * activity has finished, show a marker image over a half-transparent logo. Views are recycled
 * through a ViewHolder stored in the view tag, so each bind resets the marker and alpha before it
 * applies them.
 */
package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.model.HistoryItem;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ItemAdaoter extends BaseAdapter {

    private Context mContext;
    private List<HistoryItem.ActivityItemsBean> data;

    public ItemAdaoter(Context mContext, List<HistoryItem.ActivityItemsBean> data) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.history_item, null);
            holder = new ViewHolder();
            holder.rlayitem = (RelativeLayout) convertView.findViewById(R.id.rlayitem);
            holder.ivicon = (RoundedImageView) convertView.findViewById(R.id.ivicon);
            holder.ivtake = (ImageView) convertView.findViewById(R.id.ivtake);
            holder.tvtitle = (TextView) convertView.findViewById(R.id.tvtitle);
            holder.tvdescribe = (TextView) convertView.findViewById(R.id.tvdescribe);
            holder.rlaytake = (RelativeLayout) convertView.findViewById(R.id.rlaytake);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Icon styling is reapplied on every bind, whether the view is new or recycled.
        holder.ivicon.setCornerRadius(10);
        holder.ivicon.setBorderWidth(2f);
        holder.ivicon.setBorderColor(Color.WHITE);
        holder.tvtitle.setText(data.get(position).getActivityName());
        // Shows the remaining stock inside the "库存…件" label.
        holder.tvdescribe.setText("库存" + data.get(position).getRestOfStock() + "件");
        ImageLoader.getInstance().displayImage(data.get(position).getLogoPicture(), holder.ivicon, BsApplication.options);
        // The URL is captured per bind, so a recycled row's listener opens the item now shown, not
        // the earlier one.
        final String url=data.get(position).getActivityUrl();
        holder.rlayitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("Url",url);
                intent.putExtra("Tag","1");
                intent.setClass(mContext,MainActivity.class);
                mContext.startActivity(intent);
            }
        });
        // Resets the marker and full opacity first; without this, a recycled row could keep the
        // marker from a sold-out or finished item.
        holder.ivtake.setVisibility(View.GONE);
        holder.ivicon.setAlpha(255);
        // Stock 0 shows the sold-out marker and halves the logo alpha (127 of 255).
        if (data.get(position).getRestOfStock()==0) {
            holder.ivtake.setVisibility(View.VISIBLE);
            holder.ivtake.setImageResource(R.mipmap.takewhat);
            holder.ivicon.setAlpha(127);
        }
        // Checked after the stock test, so a finished item with zero stock shows the end marker,
        // which replaces the sold-out image.
        if(data.get(position).isFinished()){
            holder.ivtake.setVisibility(View.VISIBLE);
            holder.ivtake.setImageResource(R.mipmap.ivend);
            holder.ivicon.setAlpha(127);
        }
        return convertView;
    }

    class ViewHolder {
        RoundedImageView ivicon;
        ImageView ivtake;
        RelativeLayout rlayitem,rlaytake;
        TextView tvtitle, tvdescribe;
    }
}
