/*
 * Binds search result items to a RecyclerView and opens an item's activity URL in MainActivity on
 * tap. Unavailable items, meaning finished or out of stock, get a dimmed icon and a status badge.
 * The adapter keeps its own copy of the item list, which updateData replaces. A review bar is
 * shown under at most one row: the first unavailable row bound while the app-wide
 * BsApplication.isReview flag is false is stored in index, and every later bind shows the bar only
 * at that position.
 */
package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.model.SearchItem;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchDetailAdapter extends RecyclerView.Adapter<SearchDetailAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<SearchItem> data = new ArrayList<SearchItem>();
    /**
     * Becomes true when an unavailable row is bound, and is reset only in the constructor.
     */
    private Boolean isFinished = false;
    /**
     * Adapter position chosen to carry the review bar; -1 means no position has been chosen yet.
     */
    private int index = -1;

    /**
     * Copies the given list's elements into the adapter's own list, so later changes to the
     * caller's list are not seen until updateData is called.
     */
    public SearchDetailAdapter(Context context, ArrayList<SearchItem> data) {
        this.mContext = context;
        this.data.clear();
        this.data.addAll(data);
        Log.e("this.data.size()", this.data.size()+"");
        isFinished = false;
    }

    public void updateData(ArrayList<SearchItem> freeShopping_list) {
        this.data.clear();
        this.data.addAll(freeShopping_list);
        Log.e("this.data.size()", this.data.size()+"");
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llaytotal;
        private RelativeLayout rlayReview;
        private RelativeLayout rlayitem;
        private RoundedImageView ivicon;
        private ImageView ivtake;
        private TextView tvname;
        private TextView tvsurplus;
        private TextView tvtype;
        private RelativeLayout rlaytake;
        private TextView tvnumber;


        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Type 1 marks an unavailable item: either finished, or with stock of exactly 0. Both
        // types inflate the same layout, so the type only drives the styling in onBindViewHolder.
        if (data.get(position).isFinished()) {//领取完成
            return 1;
        } else if (data.get(position).getStock() == 0) {//领取一空
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_searcheatails, null);
        ViewHolder holder  =  new ViewHolder(view);
        holder.llaytotal = (LinearLayout) view.findViewById(R.id.llaytotal);
        holder.rlayReview = (RelativeLayout) view.findViewById(R.id.rlayReview);
        holder.rlayitem = (RelativeLayout) view.findViewById(R.id.rlayitem);
        holder.ivicon = (RoundedImageView) view.findViewById(R.id.ivicon);
        holder.ivtake = (ImageView) view.findViewById(R.id.ivtake);
        holder.tvname = (TextView) view.findViewById(R.id.tvname);
        holder.tvsurplus = (TextView) view.findViewById(R.id.tvsurplus);
        holder.tvtype = (TextView) view.findViewById(R.id.tvtype);
        holder.rlaytake = (RelativeLayout) view.findViewById(R.id.rlaytake);
        holder.tvnumber = (TextView) view.findViewById(R.id.tvnumber);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        if (getItemViewType(position) == 1) {//已领完或已结束
            if (data.get(position).getStock() == 0) {
                holder.ivtake.setVisibility(View.VISIBLE);
                holder.ivtake.setImageResource(R.mipmap.takewhat);
                holder.ivicon.setAlpha(127);
                isFinished = true;
            }
            // This check runs after the stock case, so an item that is both out of stock and
            // finished shows the end badge rather than the empty-stock one.
            if (data.get(position).isFinished()) {
                holder.ivtake.setVisibility(View.VISIBLE);
                holder.ivtake.setImageResource(R.mipmap.ivend);
                holder.ivicon.setAlpha(127);
                isFinished = true;
            }
        }

        if (isFinished ) {
            // BsApplication.isReview is a static, app-wide flag. Once it is true this block claims
            // no further position, so the first qualifying row keeps the bar.
            if(!BsApplication.isReview) {
                index = position;
                BsApplication.isReview = true;
                holder.rlayReview.setVisibility(View.VISIBLE);
            }
        }

        ImageLoader.getInstance().displayImage(data.get(position).getLogoPicture(), holder.ivicon, BsApplication.options);
        holder.tvname.setText(data.get(position).getActivityName());
        holder.tvtype.setText("已领" + data.get(position).getOrderTotalOfFree() + "份");
        holder.tvsurplus.setText("剩余库存" + data.get(position).getStock() + "份");
        holder.tvnumber.setText("需" + data.get(position).getCondition() + "人查看");

        // The listener captures the bind-time position and reads the item on click. MainActivity
        // receives the activity URL under Url, with Tag "1".
        holder.rlayitem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("Url", data.get(position).getActivityUrl());
                intent.putExtra("Tag", "1");
                intent.setClass(mContext, MainActivity.class);
                mContext.startActivity(intent);
            }
        });
        holder.ivicon.setCornerRadius(10.0f);
        holder.ivicon.setBorderWidth(2.0f);
        holder.ivicon.setBorderColor(Color.WHITE);

        // This runs on every bind, so a recycled holder hides the bar unless it sits at the
        // claimed position.
        if(index == position){
            BsApplication.isReview = true;
            holder.rlayReview.setVisibility(View.VISIBLE);
        }else{
            holder.rlayReview.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {

        return data.size();
    }

    public int FindData() {

        // Scans the list for the first item flagged finished; out-of-stock items are not counted.
        // For example, finished flags [false, true, true] give 1, and a list with none gives -1.
        int index = -1;
        for (int k = 0; k < data.size(); k++) {
            if (data.get(k).isFinished()) {
                index = k;
                break;
            }
        }
        return index;
    }
}
