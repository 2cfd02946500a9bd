package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.model.MyFragmentModel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of recommended activities: logo, name and free stock. An activity with no stock left or
 * that has finished is dimmed and marked (finished wins). Tapping one opens its page in
 * MainActivity (extras "Url" and "Tag" "1").
 */
public class MyFragmentAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MyFragmentModel> data;

    public MyFragmentAdapter(Context mContext, ArrayList<MyFragmentModel> data) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myfragment, null);
            holder = new ViewHolder();
            holder.llayactivity = (LinearLayout) convertView.findViewById(R.id.llayactivity);
            holder.ivicon = (RoundedImageView) convertView.findViewById(R.id.ivactivitylogo);
            holder.ivtake = (ImageView) convertView.findViewById(R.id.ivactivitystate);
            holder.tvname = (TextView) convertView.findViewById(R.id.tvactivityname);
            holder.tvstock = (TextView) convertView.findViewById(R.id.tvactivitystock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MyFragmentModel model = data.get(position);
        ImageLoader.getInstance().displayImage(model.getLogoPicture(), holder.ivicon, BsApplication.options);
        holder.ivicon.setCornerRadius(10);
        holder.ivicon.setBorderWidth(2f);
        holder.ivicon.setBorderColor(Color.WHITE);
        holder.tvname.setText(model.getActivityName());
        holder.tvstock.setText("库存:" + model.getStockOfFree());

        mark(holder.ivtake, holder.ivicon, model.getStockOfFree() == 0, model.isFinished());

        holder.llayactivity.setOnClickListener(opener(mContext, model.getActivityUrl()));
        return convertView;
    }

    /**
     * Marks an activity's cell: sold out or ended dims the logo and shows the mark (ended wins).
     * Recycled cells may carry the mark of another activity, so both states are set.
     */
    static void mark(ImageView mark, RoundedImageView logo, boolean soldOut, boolean finished) {
        mark.setVisibility(soldOut || finished ? View.VISIBLE : View.GONE);
        logo.setImageAlpha(soldOut || finished ? 127 : 255);
        if (finished) {
            mark.setImageResource(R.mipmap.ivend);
        } else if (soldOut) {
            mark.setImageResource(R.mipmap.takewhat);
        }
    }

    /** Opens the activity's page in MainActivity with the user's session (Tag "1"). */
    static View.OnClickListener opener(final Context context, final String activityUrl) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("Url", activityUrl);
                intent.putExtra("Tag", "1");
                intent.setClass(context, MainActivity.class);
                context.startActivity(intent);
            }
        };
    }

    class ViewHolder {
        LinearLayout llayactivity;
        RoundedImageView ivicon;
        ImageView ivtake;
        TextView tvname;
        TextView tvstock;
    }
}
