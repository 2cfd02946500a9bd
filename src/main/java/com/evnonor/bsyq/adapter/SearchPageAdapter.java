/*
 * Shows product search results in a RecyclerView and opens the product's detail page in
 * MainActivity on tap. Each card has an image, a struck-through original price, a discount label,
 * the lowest price and a title that may carry a store icon. Image size follows one of two paths.
 * Once any created card has reported its width through a pre-draw listener, images are made square
 * at that width. Until then each image is also fetched as a bitmap with Glide, and its view's
 * height is set from the bitmap's aspect ratio.
 */
package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.model.ProductModel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchPageAdapter extends RecyclerView.Adapter<SearchPageAdapter.ViewHolder> {
    /**
     * Card width from the latest pre-draw pass of any card's root layout, shared by all holders as
     * the side of the square image; -1 until the first measurement.
     */
    private int height = -1;
    class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView iv;
        LinearLayout llayitem;
        TextView tvtitle;
        TextView tvoriginaprice;
        TextView tvdiscountprice;
        TextView tvfold;
        public ViewHolder(View view ) {
            super(view);
        }
    }
    private ArrayList<ProductModel> data ;
    public  Context mContext;

    public SearchPageAdapter(Context context, ArrayList<ProductModel> data) {
        mContext = context;
        this.data = data;

        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(mContext).inflate(R.layout.item_searchpage,parent,false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.llayitem = (LinearLayout) view.findViewById(R.id.llayitem);
        viewHolder.iv =  (RoundedImageView) view.findViewById(R.id.iv);
        viewHolder.tvtitle =  (TextView) view.findViewById(R.id.tvtitle);
        viewHolder.tvdiscountprice =  (TextView) view.findViewById(R.id.tvdiscountprice);
        viewHolder.tvoriginaprice =  (TextView) view.findViewById(R.id.tvoriginaprice);
        viewHolder.tvfold =  (TextView) view.findViewById(R.id.tvfold);
        // The listener stays registered and returns true so drawing goes on. It updates height on
        // every pre-draw of this card, including after size changes.
        viewHolder.llayitem.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                height = viewHolder.llayitem.getWidth();
                return true;
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Universal Image Loader shows the image in both paths; the Glide request below only
        // supplies dimensions for sizing.
        ImageLoader.getInstance().displayImage(data.get(position).getMainPictureUrl(),  holder.iv, BsApplication.options);
        if (height != -1) {
            // Square sizing: for a card 360 px wide, the image view becomes 360 by 360.
            ViewGroup.LayoutParams params = holder.iv.getLayoutParams();
            params.width =  height;
            params.height = height;
            holder.iv.setLayoutParams(params);
        } else {
            // Fallback path, used while no card width is known yet.
            Glide.with(mContext)
                    .load(data.get(position).getMainPictureUrl())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                            //按图片宽高比设置 iv 控件的高度
                            final int width = resource.getWidth();
                            final int height = resource.getHeight();
                            // The holder may have been rebound to another item by the time the
                            // bitmap arrives, and then the size is left alone.
                            if (holder.getAdapterPosition() != position) {
                                return;
                            }
                            // The view has not been laid out yet, so sizing waits for the next
                            // pre-draw. The listener removes itself so it fires once, and it
                            // checks position and width again.
                            if (holder.iv.getWidth() == 0) {
                                holder.iv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                    @Override
                                    public boolean onPreDraw() {
                                        holder.iv.getViewTreeObserver().removeOnPreDrawListener(this);
                                        if (holder.getAdapterPosition() == position && holder.iv.getWidth() != 0) {
                                            ViewGroup.LayoutParams params = holder.iv.getLayoutParams();
                                            params.width =  holder.iv.getWidth();
                                            params.height = height*holder.iv.getWidth()/width;
                                            holder.iv.setLayoutParams(params);
                                        }
                                        return true;
                                    }
                                });
                                return;
                            }

                            ViewGroup.LayoutParams params = holder.iv.getLayoutParams();
                            params.width =  holder.iv.getWidth();
                            // Multiplying before dividing keeps integer precision: a 600 by 900
                            // bitmap in a view 300 px wide gives 900*300/600 = 450 px tall.
                            params.height = height*holder.iv.getWidth()/width;
                            holder.iv.setLayoutParams(params);
                        }
                    });
        }
        SpannableString sp = new SpannableString("¥" + data.get(position).getPrice());
        // The strikethrough covers the whole text, including the currency sign.
        sp.setSpan(new StrikethroughSpan(), 0, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.tvoriginaprice.setText(sp);
        holder.tvfold.setText(data.get(position).getDiscount() + "折");
        holder.tvdiscountprice.setText("¥" + data.get(position).getMinPrice());

        // The leading "1" is a placeholder. For store types 1 and 2, the ivproprietary icon span
        // covers index 0 to 1, followed by two spaces before the title.
        String content = "1  " + data.get(position).getTitle();
        SpannableString str = new SpannableString(content);
        switch (data.get(position).getStoreType()) {
            case 0:
                // Type 0 shows the plain title without the placeholder.
                holder.tvtitle.setText(data.get(position).getTitle());
                break;
            case 1:
                str.setSpan(new com.evnonor.bsyq.tool.HomeImageSpan(mContext, R.mipmap.ivproprietary,
                                1, holder.tvtitle), 0,
                        1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvtitle.setText(str);
                break;
            case 2:
                str.setSpan(new com.evnonor.bsyq.tool.HomeImageSpan(mContext, R.mipmap.ivproprietary,
                                1, holder.tvtitle), 0,
                        1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvtitle.setText(str);
                break;
            default:
                break;
        }

        holder.iv.setCornerRadius(10.0f);
        holder.iv.setBorderWidth(0.0f);
        holder.iv.setBorderColor(Color.WHITE);


        holder.llayitem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // SalesStoreIds may hold several comma-separated ids; only the first is used, so
                // "12,34" gives storeId 12. A single id is passed through whole. Both branches
                // send Tag "3" and the built detail-page URL with the product id.
                if (data.get(position).getSalesStoreIds().contains(",")) {
                    String[] ids = data.get(position).getSalesStoreIds().split(",");
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("Tag", "3");
                    intent.putExtra("Url", "https://common.mall.example/mall-h5/#/detailspage/morestore/index?id=" + data.get(position).getId() + "&storeId=" + ids[0]);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("Tag", "3");
                    intent.putExtra("Url", "https://common.mall.example/mall-h5/#/detailspage/morestore/index?id=" + data.get(position).getId() + "&storeId=" + data.get(position).getSalesStoreIds());
                    mContext.startActivity(intent);
                }
            }
        });
    }




    @Override
    public int getItemCount() {
        // The count follows the caller's list, which is held by reference.
        return data.size();
    }



}
