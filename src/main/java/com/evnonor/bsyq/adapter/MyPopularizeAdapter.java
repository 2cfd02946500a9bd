/*
 * RecyclerView adapter for the user's promotion activities. onCreateViewHolder inflates a row, and
 * the ViewHolder looks up its views once. onBindViewHolder then fills them from the list entry at
 * the position and sets a click that starts MainActivity with the topic URL. The list passed in is
 * kept and read by position and size.
 */
package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.model.PopularizeModel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The user's promotion activities: logo, name and the used and unused rewards. Tapping one opens
 * its topic page in MainActivity (extras "Url" and "Tag" "1").
 */
public class MyPopularizeAdapter extends RecyclerView.Adapter<MyPopularizeAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<PopularizeModel> data;

    public MyPopularizeAdapter(Context mContext, ArrayList<PopularizeModel> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving RecyclerView to attach it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_mypopularize, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PopularizeModel model = data.get(position);
        ImageLoader.getInstance().displayImage(model.getLogoPictureUrl(), holder.ivlogo, BsApplication.options);
        // Corner radius 10, border width 2 and white are set again on every bind. These values are
        // fixed, so rebinding a recycled holder only changes the image and texts.
        holder.ivlogo.setCornerRadius(10);
        holder.ivlogo.setBorderWidth(2f);
        holder.ivlogo.setBorderColor(Color.WHITE);
        holder.tvname.setText(model.getActivityName());
        holder.tvused.setText("已使用奖励:" + model.getUseOfReward());
        holder.tvunused.setText("未使用奖励:" + model.getUnUsedOfReward());
        // A new listener per bind captures this row's model, so a recycled holder opens the topic
        // of the entry it now shows.
        holder.rlayitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("Url", model.getTopicUrl());
                intent.putExtra("Tag", "1");
                intent.setClass(mContext, MainActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlayitem;
        RoundedImageView ivlogo;
        TextView tvname;
        TextView tvused;
        TextView tvunused;

        /**
         * Looks up the five views once per holder; each bind then only sets their contents.
         */
        ViewHolder(View itemView) {
            super(itemView);
            rlayitem = (RelativeLayout) itemView.findViewById(R.id.rlaypopularize);
            ivlogo = (RoundedImageView) itemView.findViewById(R.id.ivpopularizelogo);
            tvname = (TextView) itemView.findViewById(R.id.tvpopularizename);
            tvused = (TextView) itemView.findViewById(R.id.tvpopularizeused);
            tvunused = (TextView) itemView.findViewById(R.id.tvpopularizeunused);
        }
    }
}
