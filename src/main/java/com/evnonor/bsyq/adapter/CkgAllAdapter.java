/*
 * Fills a list view with shop pictures. Each row loads its picture by url through the shared
 * ImageLoader with the app's display options and shows its introduction. The adapter keeps a
 * reference to the caller's list, and a tap starts the viewer with that same list and the tapped
 * position.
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
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.merchants.StoreCkgActivity;
import com.evnonor.bsyq.model.PicturesItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of all pictures of a shop with their introductions. Tapping one opens the picture viewer
 * (StoreCkgActivity) on that picture, with the whole list as "pictures" and its position as
 * "index".
 */
public class CkgAllAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<PicturesItem> data;

    public CkgAllAdapter(Context mContext, ArrayList<PicturesItem> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return data == null ? 0 : data.size();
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ckgall, null);
            holder = new ViewHolder();
            holder.llaypicture = (LinearLayout) convertView.findViewById(R.id.llaypicture);
            holder.ivpicture = (ImageView) convertView.findViewById(R.id.ivpicture);
            holder.tvintroduction = (TextView) convertView.findViewById(R.id.tvintroduction);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PicturesItem item = data.get(position);
        // The picture loads asynchronously and is cached in memory and on disk, as the options set
        // in BsApplication specify.
        ImageLoader.getInstance().displayImage(item.getPictureUrl(), holder.ivpicture, BsApplication.options);
        holder.tvintroduction.setText(item.getIntroduction());
        // The listener is set on every call, because a recycled row must open the picture at its
        // new position.
        holder.llaypicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, StoreCkgActivity.class);
                // The ArrayList goes in as a Serializable extra, so the viewer gets the whole list
                // along with the index.
                intent.putExtra("pictures", data);
                intent.putExtra("index", position);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        LinearLayout llaypicture;
        ImageView ivpicture;
        TextView tvintroduction;
    }
}
