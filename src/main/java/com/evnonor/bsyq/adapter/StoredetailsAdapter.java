/*
 * Backs a ListView of one shop's activities. getView inflates or reuses a row and fills the logo
 * and counters from the model. It then hands the stock mark and the click to MyFragmentAdapter's
 * mark and opener, so both lists dim, mark and open activities the same way.
 */
package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.model.Storedetailsmodel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Activities of one shop: logo, name, how many were taken, what is left and how many views a
 * share needs. One with nothing left or that has finished is dimmed and marked (finished wins).
 * Tapping one opens its page in MainActivity (extras "Url" and "Tag" "1").
 */
public class StoredetailsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Storedetailsmodel> data;

    public StoredetailsAdapter(Context mContext, ArrayList<Storedetailsmodel> data) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_storedetails, null);
            holder = new ViewHolder();
            holder.rlayitem = (RelativeLayout) convertView.findViewById(R.id.rlaystoreactivity);
            holder.ivicon = (RoundedImageView) convertView.findViewById(R.id.ivstoreactivity);
            holder.ivtake = (ImageView) convertView.findViewById(R.id.ivstoreactivitystate);
            holder.tvname = (TextView) convertView.findViewById(R.id.tvstoreactivityname);
            holder.tvreceived = (TextView) convertView.findViewById(R.id.tvstoreactivityreceived);
            holder.tvsurplus = (TextView) convertView.findViewById(R.id.tvstoreactivitysurplus);
            holder.tvcondition = (TextView) convertView.findViewById(R.id.tvstoreactivitycondition);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Storedetailsmodel model = data.get(position);
        ImageLoader.getInstance().displayImage(model.getLogoPictureUrl(), holder.ivicon, BsApplication.options);
        holder.ivicon.setCornerRadius(10);
        holder.ivicon.setBorderWidth(2f);
        holder.ivicon.setBorderColor(Color.WHITE);
        holder.tvname.setText(model.getActivityName());
        // The counts are joined into fixed labels. For example, received 12, surplus 3 and
        // condition 5 give "已领12份", "剩余库存3份" and "需5人查看".
        holder.tvreceived.setText("已领" + model.getOrderTotalOfFree() + "份");
        holder.tvsurplus.setText("剩余库存" + model.getSurplus() + "份");
        holder.tvcondition.setText("需" + model.getCondition() + "人查看");

        // Sold out means a surplus of exactly 0. With surplus 0 and not finished, the logo drops
        // to alpha 127 and shows the takewhat mark; when finished, it shows ivend instead.
        // Otherwise the mark is hidden and alpha goes back to 255, which resets a reused row.
        MyFragmentAdapter.mark(holder.ivtake, holder.ivicon, model.getSurplus() == 0, model.isFinished());

        // opener builds a new listener per bind with this activity's URL and Tag "1", so a reused
        // row opens the activity it now shows.
        holder.rlayitem.setOnClickListener(MyFragmentAdapter.opener(mContext, model.getActivityUrl()));
        return convertView;
    }

    class ViewHolder {
        RelativeLayout rlayitem;
        RoundedImageView ivicon;
        ImageView ivtake;
        TextView tvname;
        TextView tvreceived;
        TextView tvsurplus;
        TextView tvcondition;
    }
}
