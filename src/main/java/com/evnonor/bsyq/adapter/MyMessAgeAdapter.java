/*
 * Shows a list of messages. getView reuses or inflates a row, fills the time, title and text,
 * shows the picture only when its URL is set, and sets a click that opens the message's parameter
 * as a link. isSet is the one test for a usable server string and is used for the picture, the
 * link and the time; showTime trims a timestamp for display.
 */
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
import com.evnonor.bsyq.model.MyMessAgeMode;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * User messages (activity and coupon reminders): time, title, optional picture and text. A
 * message whose parameter holds a link opens it in MainActivity (extras "Url" and "Tag" "1").
 */
public class MyMessAgeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The wildcard lets callers pass a list of any MyMessAgeMode subtype; this field is only read
     * here, never added to.
     */
    private ArrayList<? extends MyMessAgeMode> data;

    public MyMessAgeAdapter(Context mContext, ArrayList<? extends MyMessAgeMode> data) {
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
        final MyMessAgeMode model = data.get(position);
        holder.tvtime.setText(showTime(model.getCreationTime()));
        holder.tvtitle.setText(model.getTitle());
        holder.tvdetails.setText(model.getDetails());
        // Both branches set the visibility because a reused row may still show the previous
        // message's picture.
        if (isSet(model.getPictureUrl())) {
            holder.ivpicture.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(model.getPictureUrl(), holder.ivpicture, BsApplication.options);
        } else {
            holder.ivpicture.setVisibility(View.GONE);
        }
        // The listener is set on every row, even one without a link, so a reused row never keeps
        // the previous message's link. When the parameter is not set, the tap does nothing.
        holder.llaymessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSet(model.getParameter())) {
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

    /**
     * True for a real value: org.json's getString gives "null" for a JSON null.
     */
    static boolean isSet(String value) {
        // The checks run in order, so trim is never called on null. "  " and "null" give false,
        // while "NULL" gives true because equals is case-sensitive.
        return value != null && value.trim().length() > 0 && !value.equals("null");
    }

    /**
     * The server's time as "yyyy-MM-dd HH:mm:ss": "2020-05-01T10:20:30.123+08:00" shows as
     * "2020-05-01 10:20:30". Other text is shown as it is.
     */
    static String showTime(String time) {
        if (!isSet(time)) {
            return "";
        }
        String text = time.replace('T', ' ');
        // The length test comes first so that charAt(10) never runs on a short string. For
        // example, "2020-05-01 10:20" (16 chars) is returned whole, while a longer time with '-'
        // at index 4 and the replaced 'T' at index 10 is cut to its first 19 chars.
        if (text.length() > 19 && text.charAt(4) == '-' && text.charAt(10) == ' ') {
            text = text.substring(0, 19);
        }
        return text;
    }

    class ViewHolder {
        LinearLayout llaymessage;
        TextView tvtime;
        TextView tvtitle;
        ImageView ivpicture;
        TextView tvdetails;
    }
}
