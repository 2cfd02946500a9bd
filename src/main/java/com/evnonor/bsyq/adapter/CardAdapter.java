/*
 * Shows a list of cards, one row per item, with a logo, title, coupon name, quantity and validity
 * range. Each row is styled and made clickable according to the item's order status. Status 2
 * shows a use button that opens CancelActivity and makes the row open MainActivity. Status 4 shows
 * an exchange badge and also makes the row open MainActivity. Status 7 shows a failure badge on a
 * different background, and any other status shows a plain row. Because rows are recycled, getView
 * first restores the default background and clears the row listener, then applies the branch for
 * the current item.
 */
package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.CancelActivity;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.model.CardItem;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;

public class CardAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is kept by reference, and getView and its click listeners read it by position, so
     * each click sees the item at that position when it happens.
     */
    private ArrayList<CardItem> data;

    public CardAdapter(Context mContext, ArrayList<CardItem> data) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Each row is inflated only once, and its child views are cached in a ViewHolder stored as
        // the view's tag; recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_card, null);
            holder = new ViewHolder();
            holder.rlayitem= (RelativeLayout) convertView.findViewById(R.id.rlayitem);
            holder.ivicon = (RoundedImageView) convertView.findViewById(R.id.ivicon);
            holder.tvname = (TextView) convertView.findViewById(R.id.tvname);
            holder.tvsecurities = (TextView) convertView.findViewById(R.id.tvsecurities);
            holder.tvnum = (TextView) convertView.findViewById(R.id.tvnum);
            holder.tvdata = (TextView) convertView.findViewById(R.id.tvdata);
            holder.tvUse = (TextView) convertView.findViewById(R.id.tvUse);
            holder.ivtype = (ImageView) convertView.findViewById(R.id.ivtype);
            // The background is captured from the freshly inflated layout before any status branch
            // can replace it, so later binds of a recycled row can restore it.
            holder.defaultBg = holder.rlayitem.getBackground();
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.ivicon.setCornerRadius(10);
        holder.ivicon.setBorderWidth(2f);
        holder.ivicon.setBorderColor(0xffffffff);


        ImageLoader.getInstance().displayImage(data.get(position).getLogoPicture(), holder.ivicon, BsApplication.options);
        holder.tvname.setText(data.get(position).getTitle());
        holder.tvsecurities.setText(data.get(position).getCouponName());
        // This plain text is the default; statuses 2 and 4 replace it below with a version whose
        // number is coloured.
        holder.tvnum.setText("数量:" + data.get(position).getQuantity());
        holder.tvdata.setText(data.get(position).getBeginIndate() + "至" + data.get(position).getEndIndate());
        // The status is turned into its string form and compared with the literals 2, 4 and 7; any
        // other value, including one whose text is "null", falls through to the final branch.
        String type = data.get(position).getOrderStatus() + "";
        // Status 7 swaps the background and statuses 2 and 4 attach a row listener, so both are
        // reset here; otherwise a recycled row would keep the previous item's look and click
        // action.
        holder.rlayitem.setBackgroundDrawable(holder.defaultBg);
        holder.rlayitem.setOnClickListener(null);
        if(type.equals("2")){
            holder.tvUse.setVisibility(View.VISIBLE);
            holder.tvsecurities.setTextColor(mContext.getResources().getColor(R.color.my_o));
            holder.ivtype.setVisibility(View.GONE);
            SpannableStringBuilder style=new SpannableStringBuilder("数量:"+data.get(position).getQuantity());
            // The span runs from index 3, just past the three-character label, to the label length
            // plus the digit count, so only the quantity is coloured; for a quantity of 12 the
            // text is 数量:12 and the span covers indices 3 to 5.
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.my_r)), 3,("库存:"+data.get(position).getQuantity()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvnum.setText(style);

            // The use button gets a listener only in this branch; every other branch hides it, so
            // a stale listener from a recycled row cannot be clicked.
            holder.tvUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // CancelActivity receives the whole row item as a Serializable extra under the
                    // key CardItem.
                    Intent intent = new Intent(mContext, CancelActivity.class);
                    intent.putExtra("CardItem", (Serializable) data.get(position));
                    mContext.startActivity(intent);
                }
            });
            // Opens MainActivity with the item's activity URL under Url and the Tag extra set to
            // 1; the status 4 branch below starts it the same way.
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

        }else if(type.equals("4")){
            holder.tvUse.setVisibility(View.GONE);
            holder.tvsecurities.setTextColor(mContext.getResources().getColor(R.color.my_o));
            holder.ivtype.setVisibility(View.VISIBLE);
            holder.ivtype.setImageResource(R.mipmap.ivcardexchange);
            SpannableStringBuilder style=new SpannableStringBuilder("数量:"+data.get(position).getQuantity());
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.my_r)), 3,("库存:"+data.get(position).getQuantity()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvnum.setText(style);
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

        }else if(type.equals("7")){
            holder.tvUse.setVisibility(View.GONE);
            holder.tvsecurities.setTextColor(mContext.getResources().getColor(R.color.textbg));
            holder.ivtype.setVisibility(View.VISIBLE);
            holder.ivtype.setImageResource(R.mipmap.ivcardfailure);
            // This background replaces the saved default only for status 7 rows; the reset above
            // puts the default back when the row is reused for another status.
            holder.rlayitem.setBackgroundResource(R.drawable.pop_bg3);
        }else {
            // No row listener is attached here, because the one cleared above stays null, so these
            // rows do nothing when tapped.
            holder.tvUse.setVisibility(View.GONE);
            holder.tvsecurities.setTextColor(mContext.getResources().getColor(R.color.text_dark));
            holder.ivtype.setVisibility(View.GONE);
        }



        return convertView;
    }

    class ViewHolder {

        TextView tvname;    //商品名称
        TextView tvsecurities; //券名称
        TextView tvnum; //数量
        TextView tvdata;    //时间
        TextView tvUse; //使用按钮
        RoundedImageView ivicon;
        RelativeLayout rlayitem;
        ImageView ivtype;
        Drawable defaultBg;

    }
}
