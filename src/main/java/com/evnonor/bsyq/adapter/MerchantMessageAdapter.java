package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.evnonor.bsyq.model.MMesageModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Merchant messages (system notices): time, title, optional picture and text. A message whose
 * parameter holds a link opens it in MainActivity (extras "Url" and "Tag" "1"), as a tapped push
 * of the same message does.
 */
public class MerchantMessageAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MMesageModel> data;

    public MerchantMessageAdapter(Context mContext, ArrayList<MMesageModel> data) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_row, null);
            holder = new ViewHolder();
            holder.llaymessage = (LinearLayout) convertView.findViewById(R.id.llaymessage);
            holder.tvtime = (TextView) convertView.findViewById(R.id.tvmessagetime);
            holder.tvtitle = (TextView) convertView.findViewById(R.id.tvmessagetitle);
            holder.ivpicture = (ImageView) convertView.findViewById(R.id.ivmessagepicture);
            holder.tvdetails = (TextView) convertView.findViewById(R.id.tvmessagedetails);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MMesageModel model = data.get(position);
        holder.tvtime.setText(MyMessAgeAdapter.showTime(model.getCreationTime()));
        holder.tvtitle.setText(model.getTitle());
        holder.tvdetails.setText(model.getDetails());
        if (MyMessAgeAdapter.isSet(model.getPictureUrl())) {
            holder.ivpicture.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(model.getPictureUrl(), holder.ivpicture, BsApplication.options);
        } else {
            holder.ivpicture.setVisibility(View.GONE);
        }
        holder.llaymessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyMessAgeAdapter.isSet(model.getParameter())) {
                    Intent intent = new Intent();
                    intent.putExtra("Url", model.getParameter());
                    intent.putExtra("Tag", "1");
                    intent.setClass(mContext, MainActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        LinearLayout llaymessage;
        TextView tvtime;
        TextView tvtitle;
        ImageView ivpicture;
        TextView tvdetails;
    }
}
