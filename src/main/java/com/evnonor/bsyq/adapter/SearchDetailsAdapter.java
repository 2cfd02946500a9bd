/*
 * Fills a grid of search items using one row layout, and opens the item's activity URL in
 * MainActivity on tap. Items that are out of stock or finished are dimmed and badged. The list
 * passed in is held by reference, not copied. getView resets each recycled row and then applies
 * the unavailable styling. For the first unavailable item in list order it also shows a review bar
 * and enlarges the bottom margin of the grid view given to the constructor.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.model.SearchItem;
import com.evnonor.bsyq.view.MyGridView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchDetailsAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SearchItem> data;
    private Boolean isFinished = false;
    /**
     * The grid that displays this adapter; its bottom margin changes when the first unavailable
     * row is drawn.
     */
    private MyGridView gv;
    private int count = 0;

    public SearchDetailsAdapter(Context context, ArrayList<SearchItem> data, MyGridView gridview) {
        this.mContext = context;
        this.data = data;
        isFinished = false;
        count = 0;
        gv = gridview;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the SearchItem at position; an out-of-range position makes ArrayList.get throw.
     */
    @Override
    public Object getItem(int position) {

        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewgroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_searcheatails, null);
            holder = new ViewHolder();
            holder.llaytotal = (LinearLayout) convertView.findViewById(R.id.llaytotal);
            holder.rlayReview = (RelativeLayout) convertView.findViewById(R.id.rlayReview);
            holder.rlayitem = (RelativeLayout) convertView.findViewById(R.id.rlayitem);
            holder.ivicon = (RoundedImageView) convertView.findViewById(R.id.ivicon);
            holder.ivtake = (ImageView) convertView.findViewById(R.id.ivtake);
            holder.tvname = (TextView) convertView.findViewById(R.id.tvname);
            holder.tvtype = (TextView) convertView.findViewById(R.id.tvtype);
            holder.rlaytake = (RelativeLayout) convertView.findViewById(R.id.rlaytake);
            holder.tvnumber = (TextView) convertView.findViewById(R.id.tvnumber);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row keeps the previous item's badge, dimming and review bar, so these are
        // reset before the current item's state is applied.
        holder.ivtake.setVisibility(View.GONE);
        holder.ivicon.setAlpha(255);
        holder.rlayReview.setVisibility(View.GONE);
        if (data.get(position).getStock() == 0) {
            holder.ivtake.setVisibility(View.VISIBLE);
            holder.ivtake.setImageResource(R.mipmap.takewhat);
            holder.ivicon.setAlpha(127);
            isFinished = true;
            count++;
        }
        // This runs after the stock check, so for an item that is both out of stock and finished
        // the end badge replaces the empty-stock badge.
        if (data.get(position).isFinished()) {
            holder.ivtake.setVisibility(View.VISIBLE);
            holder.ivtake.setImageResource(R.mipmap.ivend);
            holder.ivicon.setAlpha(127);
            isFinished = true;
            count++;
        }

        if (isFinished) {
            // The review bar and margin are applied only on the row of the first unavailable item.
            if (isFirstUnavailable(position)) {

                holder.rlayReview.setVisibility(View.VISIBLE);
                //取出LayoutParams对象
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gv.getLayoutParams();
                params.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.y101);
                //重新设定布局参数
                gv.setLayoutParams(params);

            }
        }

        ImageLoader.getInstance().displayImage(data.get(position).getLogoPicture(), holder.ivicon, BsApplication.options);
        holder.tvname.setText(data.get(position).getActivityName());
        holder.tvtype.setText("已经领取" + data.get(position).getOrderTotalOfFree() + "份");
        holder.tvnumber.setText("需" + data.get(position).getCondition() + "人查看");


        // The position is captured when the row is bound, and a reused row gets a new listener on
        // its next bind.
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

        return convertView;
    }


    /**
     * Returns true only for the lowest-index item that is out of stock or finished; any
     * unavailable item before position makes it false. For example, with [available, stock 0,
     * finished], position 1 gives true, position 2 gives false, and position 0 gives false because
     * it is available. Each call scans from index 0, so the cost grows with position.
     */
    private boolean isFirstUnavailable(int position) {
        for (int i = 0; i < position; i++) {
            if (data.get(i).getStock() == 0 || data.get(i).isFinished()) {
                return false;
            }
        }
        return data.get(position).getStock() == 0 || data.get(position).isFinished();
    }

    class ViewHolder {
        private LinearLayout llaytotal;
        private RelativeLayout rlayReview;
        private RelativeLayout rlayitem;
        private RoundedImageView ivicon;
        private ImageView ivtake;
        private TextView tvname;
        private TextView tvtype;
        private RelativeLayout rlaytake;
        private TextView tvnumber;
    }
}
