/*
 * Feeds a RecyclerView with product rows from data and, when adverts exist, puts one
 * auto-scrolling banner at position 8. getItemViewType and onBindViewHolder use the same test
 * (position 8 and a non-empty adlist), so the holder that onCreateViewHolder builds always matches
 * the branch that binds it. Product rows and banner pages open MainActivity with a URL and a tag.
 * Banner pages that are not web links launch a WeChat mini program through BsApplication.wx_api.
 * The screen width read in the constructor sets the size of both the product icons and the banner.
 */
package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evnonor.bsyq.tool.MyImageLoader;
import com.evnonor.bsyq.view.MyBanner;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<MyFragmentModel> data;
    /**
     * Screen width in pixels, read once in the constructor; it sets the product icon height and
     * the banner width and height.
     */
    private int width;
    /**
     * Any non-empty list turns position 8 into the banner. Every entry becomes a banner page, and
     * only entry 0's picture sets the banner height.
     */
    private ArrayList<AdvertBean> adlist;
    private boolean ishasAdvert=false;

    public HomeAdapter(Context mContext, ArrayList<MyFragmentModel> data, ArrayList<AdvertBean> adlist) {
        this.mContext = mContext;
        this.data = data;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        this.adlist=adlist;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 8 gets type 1, and only while adverts exist; every other position gets the
        // default type 0 from the superclass.
        if(position==8&&adlist.size()>0){
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 builds a product row; any other type builds the banner row.
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_homefragment, null);
            ViewHolder holder = new ViewHolder(view);
            holder.ivTemporary = (ImageView) view.findViewById(R.id.ivTemporary);
            holder.rlayitem = (RelativeLayout) view.findViewById(R.id.rlayitem);
            holder.ivicon = (RoundedImageView) view.findViewById(R.id.ivicon);
            holder.ivtake = (ImageView) view.findViewById(R.id.ivtake);
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvrepertory = (TextView) view.findViewById(R.id.tvrepertory);
            holder.tvtake = (TextView) view.findViewById(R.id.tvtake);
            return holder;
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_homead, null);
            AdHolder holder = new AdHolder(view);
            holder.rlayrotation = (RelativeLayout) view.findViewById(R.id.rlayrotation);
            holder.banner = (MyBanner) view.findViewById(R.id.Banner);
            return holder;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This test matches getItemViewType, so the holder is an AdHolder here. getItemCount stays
        // data.size(), so the banner takes the slot of data index 8 rather than being added, and
        // it only shows when data holds more than 8 items.
        if (position==8&&adlist.size()>0) {
                        final AdHolder adHolder= (AdHolder) holder;
                        // Loads only the first advert picture, as a bitmap, to size the banner
                        // box: full screen width, with the height scaled by the picture's aspect
                        // ratio. For a 1080 px screen and a 750x300 picture, the height is
                        // 1080*300/750 = 432.
                        Glide.with(mContext).load(adlist.get(0).getPictureUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                int width = resource.getWidth();
                                int height = resource.getHeight();
                                // The cast needs rlayrotation's layout params to be LinearLayout
                                // params, which depends on its parent in item_homead.
                                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) adHolder.rlayrotation.getLayoutParams();
                                linearParams.width = HomeAdapter.this.width;
                                linearParams.height = HomeAdapter.this.width * height / width;
                                adHolder.rlayrotation.setLayoutParams(linearParams);
                            }
                        });
                // URLs are added in adlist order, so a banner page index is also the adlist index
                // that the click handler reads.
                ArrayList<String> list_path = new ArrayList<>();
                for(int j=0;j<adlist.size();j++){
                    list_path.add(adlist.get(j).getPictureUrl());
                }
                adHolder.banner.setImages(list_path);
                //设置轮播动画（默认为Default，可选样式参考demo）
                adHolder.banner.setBannerAnimation(Transformer.Default);
                //设置自定义的图片加载器
                adHolder.banner.setImageLoader(new MyImageLoader());
                //设置轮播时间
                adHolder.banner.setDelayTime(4000);
                // 设置指示器的位置
                adHolder.banner.setIndicatorGravity(7);
                //Banner设置点击事件
                adHolder.banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        //banner点击事件
                        if(adlist.get(position).getJumpUrl()!=null
                                &&adlist.get(position).getJumpUrl().length()!=0){
                            // Values holding an http or https scheme open MainActivity with the
                            // URL and a tag. Any other value is treated as a mini program target.
                            if(adlist.get(position).getJumpUrl().contains("https://")||adlist.get(position).getJumpUrl().contains("http://")){
                                String tag="";
                                // The tag is "3" only for the common portal host (http or https);
                                // the shop host and every other web link get "1".
                                if(adlist.get(position).getJumpUrl().contains("https://www.shop.example")){//Url中含这个固定的网页时tag为1
                                    tag="1";
                                }else {
                                    //Url中含common网页时tag为3，否则为1
                                    if(adlist.get(position).getJumpUrl().contains("https://common.portal.example")||adlist.get(position).getJumpUrl().contains("http://common.portal.example")){
                                        tag="3";
                                    }else {
                                        tag = "1";
                                    }
                                }
                                Intent intent=new Intent();
                                intent.putExtra("Url",adlist.get(position).getJumpUrl());
                                intent.putExtra("Tag",tag);
                                intent.setClass(mContext, MainActivity.class);
                                mContext.startActivity(intent);
                            }else {
                                String str_path= adlist.get(position).getJumpUrl();
                                // A "$" value is cut at the first comma and the first "}". For
                                // example, "$:abc,gh_1}pages/a" gives id "abc" (from index 2 up to
                                // the comma), path "gh_1" and type "pages/a". If the value lacks a
                                // comma or a "}", indexOf returns -1 and substring throws.
                                if(str_path.contains("$")){//小程序不同版本的跳转
                                    String id= str_path.substring(2,str_path.indexOf(","));
                                    String path= str_path.substring(str_path.indexOf(",")+1,str_path.indexOf("}"));
                                    String type= str_path.substring(str_path.indexOf("}")+1,str_path.length());
                                    Log.e("OnBannerClick",id+" "+path+" "+type);
                                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                    // The segment between the comma and the brace becomes the
                                    // userName. The text after the brace is set as the page path
                                    // only when it is non-empty, so an empty tail leaves req.path
                                    // unset.
                                    req.userName = path; // 填小程序原始id
                                    if(type.length()!=0){
                                        req.path = type;                  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
                                    }
                                    // This branch takes its version type from
                                    // BsApplication.SmallVersion; the branch below always sends 0.
                                    req.miniprogramType =BsApplication.SmallVersion;// 可选打开 开发版，体验版和正式版
                                    BsApplication.wx_api.sendReq(req);
                                }else {
                                    //跳转小程序
                                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                    req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                                    req.path =adlist.get(position).getJumpUrl();                  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
                                    req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
                                    BsApplication.wx_api.sendReq(req);
                                }
                            }
                        }
                    }
                });
                //开始执行
                adHolder.banner.start();

        }else {
            // Product rows index data by adapter position with no offset.
            final MyFragmentModel model = data.get(position);
            ViewHolder viewHolder= (ViewHolder) holder;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.ivicon.getLayoutParams();
            // Two icons plus three x20 gaps fill the screen width, so the icon is as tall as one
            // column is wide. For example, with a 1080 px screen and x20 at 20 px, the height is
            // (1080 - 60) / 2 = 510.
            params.height = (width - (int) (3 * mContext.getResources().getDimension(R.dimen.x20))) / 2;
            viewHolder.ivicon.setLayoutParams(params);
            ImageLoader.getInstance().displayImage(model.getLogoPicture(), viewHolder.ivicon, BsApplication.options);
            viewHolder.tvName.setText(model.getActivityName());
            viewHolder.tvrepertory.setText("库存:" + model.getStockOfFree());
            viewHolder.rlayitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("Url", model.getActivityUrl());
                    intent.putExtra("Tag", "1");
                    intent.setClass(mContext, MainActivity.class);
                    mContext.startActivity(intent);
                }
            });
            // Corner, border and color are set again on every bind, not once when the holder is
            // created.
            viewHolder.ivicon.setCornerRadius(10);
            viewHolder.ivicon.setBorderWidth(2f);
            viewHolder.ivicon.setBorderColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView ivicon;
        ImageView ivtake;
        RelativeLayout rlayitem;
        TextView tvName, tvrepertory, tvtake;
        ImageView ivTemporary;

        public ViewHolder(View view) {
            super(view);
        }
    }
    class AdHolder extends RecyclerView.ViewHolder {
        MyBanner banner;
        RelativeLayout rlayrotation;
        public AdHolder(View view) {
            super(view);
        }
    }

}
