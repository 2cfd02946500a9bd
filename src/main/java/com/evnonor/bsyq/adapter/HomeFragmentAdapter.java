/*
 * Shows a product grid with adverts mixed in through a BaseAdapter, where each row view holds both
 * a product layout and an advert image and one of them is hidden. getView decides from the
 * position and the size of adlist whether a row is an advert, then maps the remaining positions
 * back onto data indexes. Advert images load through Glide and resize to the screen width once the
 * bitmap arrives. A tag on the image view lets a late load notice that the view was recycled.
 */
package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.model.AdvertBean;
import com.evnonor.bsyq.model.MyFragmentModel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter that mixes adverts into the product list. Every position that is a nonzero multiple of 8
 * shows an advert while adverts remain; the others show products. getCount is data.size() plus the
 * adverts that fit among the products.
 */
public class HomeFragmentAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MyFragmentModel> data;
    /**
     * Screen width in pixels, read once; it sets the advert width and height and the product icon
     * height.
     */
    private int width;
    private RecyclerView gv;
    private ArrayList<AdvertBean> adlist;

    public HomeFragmentAdapter(Context mContext, ArrayList<MyFragmentModel> data, ArrayList<AdvertBean> adlist, RecyclerView gv) {
        this.mContext = mContext;
        this.data = data;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        this.adlist=adlist;
        this.gv=gv;
    }

    @Override
    public int getCount() {
        // Each advert needs seven products ahead of it. For example, with 15 products and 3
        // adverts, (15-1)/7 = 2, so the count is 17 and the adverts sit at positions 8 and 16.
        // With no products, (0-1)/7 truncates to 0, so the count is 0.
        return data.size()+Math.min(adlist.size(), (data.size()-1)/7);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_homefragment, null);
            holder = new ViewHolder();
            holder.ivTemporary = (ImageView) convertView.findViewById(R.id.ivTemporary);
            holder.rlayitem = (RelativeLayout) convertView.findViewById(R.id.rlayitem);
            holder.ivicon = (RoundedImageView) convertView.findViewById(R.id.ivicon);
            holder.ivtake = (ImageView) convertView.findViewById(R.id.ivtake);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvrepertory = (TextView) convertView.findViewById(R.id.tvrepertory);
            holder.tvtake = (TextView) convertView.findViewById(R.id.tvtake);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position 0 is never an advert. Position 8 shows advert 0, 16 shows advert 1, and so on.
        // Position 8k shows a product when adlist holds fewer than k entries.
        if(position%8==0&&position!=0&&position/8<=adlist.size()){
            // The same inflated layout can be reused for either kind of row, so each branch sets
            // both visibilities.
            holder.ivTemporary.setVisibility(View.VISIBLE);
            holder.rlayitem.setVisibility(View.GONE);
            final ImageView ivitem=holder.ivTemporary;
            // Position 8 maps to advert 0, 16 to advert 1, and so on.
            final String url=adlist.get(position/8-1).getPictureUrl();
            // The exact String object is stored so the Glide callback can test whether this view
            // still shows the same advert.
            ivitem.setTag(url);
            Glide.with(mContext).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // This is a reference comparison against the tag set above. Once the view
                        // is rebound to a product (tag null) or to another advert, a late bitmap
                        // is dropped instead of resizing the wrong row.
                        if (ivitem.getTag() != url) {
                            return;
                        }
                        // For example, with a 1080 px screen and an 800x400 bitmap, the view
                        // becomes 1080 x 540.
                        int width =resource.getWidth();
                        int height =resource.getHeight();

                        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) ivitem.getLayoutParams(); //取控件ivitem当前的布局参数 线性布局参数


                        linearParams.width=HomeFragmentAdapter.this.width;// 控件的宽设成屏幕宽度

                        linearParams.height =HomeFragmentAdapter.this.width*height/width;// 控件的高按图片比例设置

                        ivitem.setLayoutParams(linearParams); //使设置好的布局参数应用到控件ivitem
                        ivitem.setImageBitmap(resource) ;
                }
            });
        }else {
            holder.ivTemporary.setVisibility(View.GONE);
            // Clearing the tag makes any pending advert load for this view return early.
            holder.ivTemporary.setTag(null);
            holder.rlayitem.setVisibility(View.VISIBLE);
            // Subtracts the adverts shown before this position. For example, with 3 adverts,
            // position 9 gives data index 8 and position 17 gives 15. Once adverts run out, the
            // offset stops growing at adlist.size().
            int startposition=position-Math.min(position/8, adlist.size());
            final MyFragmentModel model = data.get(startposition);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.ivicon.getLayoutParams();
            // (screen width minus three x20 gaps) / 2, the same formula as the RecyclerView
            // product rows.
            params.height = (width - (int) (3 * mContext.getResources().getDimension(R.dimen.x20))) / 2;
            holder.ivicon.setLayoutParams(params);
            ImageLoader.getInstance().displayImage(model.getLogoPicture(), holder.ivicon, BsApplication.options);
            holder.tvName.setText(model.getActivityName());
            holder.tvrepertory.setText("库存:" + model.getStockOfFree());

            holder.rlayitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("Url", model.getActivityUrl());
                    intent.putExtra("Tag", "1");
                    intent.setClass(mContext, MainActivity.class);
                    mContext.startActivity(intent);
                }
            });
            holder.ivicon.setCornerRadius(10);
            holder.ivicon.setBorderWidth(2f);
            holder.ivicon.setBorderColor(Color.WHITE);
        }

        return convertView;
    }

    //dp转换成px
    public static int dip2px(Context context, float dpValue) {
        // Adds 0.5 before truncating to round to the nearest pixel. For example, 15 dp at density
        // 1.5 gives 22.5 + 0.5 = 23 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    class ViewHolder {
        RoundedImageView ivicon;
        ImageView ivtake;
        RelativeLayout rlayitem;
        TextView tvName, tvrepertory, tvtake;
        ImageView ivTemporary;
    }
}
