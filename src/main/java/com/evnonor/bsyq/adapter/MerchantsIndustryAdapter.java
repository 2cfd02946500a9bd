package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.listener.SelectNotice;
import com.evnonor.bsyq.model.TradeModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of trade categories with a single choice. Every change is reported to the SelectNotice:
 * Notice(item, true) when an item becomes the choice, Notice(item, false) when it stops being
 * it. Choosing another item first deselects the old one, so the listener never holds more than
 * one item. Tapping the chosen item again deselects it.
 */
public class MerchantsIndustryAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<TradeModel> data;
    private SelectNotice notice;
    /**
     * Position of the chosen item, or -1 when nothing is chosen.
     */
    private int selected = -1;

    public MerchantsIndustryAdapter(Context mContext, ArrayList<TradeModel> data, SelectNotice notice) {
        this.mContext = mContext;
        this.data = data;
        this.notice = notice;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_merchantsindustry, null);
            holder = new ViewHolder();
            holder.llayindustry = (LinearLayout) convertView.findViewById(R.id.llayindustry);
            holder.ivindustry = (ImageView) convertView.findViewById(R.id.ivindustry);
            holder.tvindustry = (TextView) convertView.findViewById(R.id.tvindustry);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TradeModel model = data.get(position);
        holder.tvindustry.setText(model.getName());
        ImageLoader.getInstance().displayImage(model.getPictureUrl(), holder.ivindustry, BsApplication.options);
        if (position == selected) {
            holder.llayindustry.setBackgroundColor(0xFFFFF1E6);
            holder.tvindustry.setTextColor(0xFFFF6600);
        } else {
            holder.llayindustry.setBackgroundColor(0xFFFFFFFF);
            holder.tvindustry.setTextColor(0xFF333333);
        }
        holder.llayindustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selected == position) {
                    selected = -1;
                    notice.Notice(data.get(position), false);
                } else {
                    choose(position);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Deselects the given item if it is the chosen one.
     */
    public void Cancel(TradeModel model) {
        int position = data.indexOf(model);
        if (position != -1 && position == selected) {
            selected = -1;
            notice.Notice(model, false);
            notifyDataSetChanged();
        }
    }

    /**
     * Chooses the item whose id is the given text (the saved category id); nothing happens when no
     * item has that id.
     */
    public void Select(String id) {
        if (id == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            if (id.equals("" + data.get(i).getId())) {
                if (selected != i) {
                    choose(i);
                    notifyDataSetChanged();
                }
                return;
            }
        }
    }

    private void choose(int position) {
        if (selected != -1) {
            TradeModel old = data.get(selected);
            selected = -1;
            notice.Notice(old, false);
        }
        selected = position;
        notice.Notice(data.get(position), true);
    }

    class ViewHolder {
        LinearLayout llayindustry;
        ImageView ivindustry;
        TextView tvindustry;
    }
}
