/*
 * Shows a RecyclerView of product cards, with one advert banner in place of position 8 when the
 * advert list is not empty. getItemViewType and onBindViewHolder test the same condition, so the
 * holder made in onCreateViewHolder always matches the branch that casts it. Product cards load a
 * picture and show prices, using isIntegerForDouble to drop a zero fraction. They also add a badge
 * span for some tag types and a live-status strip, and open MainActivity or a WeChat mini program
 * on tap. The shared height field is filled by a pre-draw listener once a card is laid out, and it
 * switches image sizing from the bitmap's ratio to a square.
 */
package ph;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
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
import com.evnonor.bsyq.model.ProductModel;
import com.evnonor.bsyq.tool.HomeImageSpan;
import com.evnonor.bsyq.tool.MyImageLoader;
import com.evnonor.bsyq.view.MyBanner;
import com.evnonor.bsyq.view.VoisePlayingIcon;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;

public class HomeWaterfallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate layouts, read the window service, load images with Glide and start
     * MainActivity from the click handlers.
     */
    public Context mContext;
    /**
     * Product list held by reference; getItemCount and every product bind read it directly, so its
     * size sets the number of rows.
     */
    private ArrayList<ProductModel> data;
    /**
     * Advert list held by reference; when it is not empty it puts the banner at position 8 and
     * supplies its pictures and jump strings in one order, so a banner click position indexes it
     * directly.
     */
    private ArrayList<AdvertBean> adlist;
    /**
     * Screen width in pixels from the default display, used as the banner's target width; it is
     * read once in the constructor and not updated afterwards in this class.
     */
    private int mwidth;
    private boolean ishasAdvert;
    /**
     * Width of a product card's root layout, written by the pre-draw listener; -1 means no card
     * has been measured yet, so images are sized from the bitmap instead.
     */
    private int height = -1;

    /**
     * Views of one product card, filled by onCreateViewHolder for view type 0.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llayitem;
        LinearLayout llayVoise;
        VoisePlayingIcon vpl;
        TextView tvVoiseStatus;
        RoundedImageView iv;
        TextView tvtitle;
        TextView tvdiscountprice;
        TextView tvoriginaprice;
        TextView tvfold;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Banner views, filled for view type 1; rlayrotation must sit in a LinearLayout because
     * onBindViewHolder casts its params to LinearLayout.LayoutParams.
     */
    class AdHolder extends RecyclerView.ViewHolder {
        MyBanner banner;
        RelativeLayout rlayrotation;

        public AdHolder(View view) {
            super(view);
        }
    }

    public HomeWaterfallAdapter(Context context, ArrayList<ProductModel> data, ArrayList<AdvertBean> adlist) {
        this.mContext = context;
        this.data = data;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        this.mwidth = wm.getDefaultDisplay().getWidth();
        this.adlist = adlist;
        if (adlist.size() > 0) {
            ishasAdvert = true;
        } else {
            ishasAdvert = false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder viewHolder;
        // Type 0 comes from the default getItemViewType, which covers every position except the
        // banner slot.
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_homewaterfall, parent, false);
            viewHolder = new ViewHolder(view);
            ((ViewHolder) viewHolder).llayitem = (LinearLayout) view.findViewById(R.id.llayitem);
            ((ViewHolder) viewHolder).llayVoise = (LinearLayout) view.findViewById(R.id.llayVoise);
            ((ViewHolder) viewHolder).vpl = (VoisePlayingIcon) view.findViewById(R.id.vpl);
            ((ViewHolder) viewHolder).tvVoiseStatus = (TextView) view.findViewById(R.id.tvVoiseStatus);
            ((ViewHolder) viewHolder).iv = (RoundedImageView) view.findViewById(R.id.iv);
            ((ViewHolder) viewHolder).tvtitle = (TextView) view.findViewById(R.id.tvtitle);
            ((ViewHolder) viewHolder).tvdiscountprice = (TextView) view.findViewById(R.id.tvdiscountprice);
            ((ViewHolder) viewHolder).tvoriginaprice = (TextView) view.findViewById(R.id.tvoriginaprice);
            ((ViewHolder) viewHolder).tvfold = (TextView) view.findViewById(R.id.tvfold);
            ((ViewHolder) viewHolder).llayitem.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Runs before every draw of this card, so height keeps the width of whichever
                    // card drew last; returning true lets the draw go ahead.
                    height = ((ViewHolder) viewHolder).llayitem.getWidth();
                    return true;
                }
            });
        } else {
            View view2 = LayoutInflater.from(mContext).inflate(R.layout.item_homead, null);
            viewHolder = new AdHolder(view2);
            ((AdHolder) viewHolder).rlayrotation = (RelativeLayout) view2.findViewById(R.id.rlayrotation);
            ((AdHolder) viewHolder).banner = (MyBanner) view2.findViewById(R.id.Banner);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Must match getItemViewType, because this test decides that the holder is an AdHolder;
        // while adverts exist, the product at index 8 of data is not shown.
        if (position == 8 && adlist.size() > 0) {
            final AdHolder hold = (AdHolder) holder;
            // Loads only the first advert's picture to learn its aspect ratio, then resizes the
            // banner container to screen width. Example: a 750×300 bitmap on a 1080-pixel screen
            // gives 300*1080/750 = 432 pixels high, with integer division dropping any remainder.
            Glide.with(mContext).load(adlist.get(0).getPictureUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    int bmpHeight = resource.getHeight();
                    int bmpWidth = resource.getWidth();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hold.rlayrotation.getLayoutParams();
                    //获取imageView的高度 根据宽度等比例获取
                    int height = (bmpHeight * mwidth) / bmpWidth;
                    params.width = mwidth;
                    params.height = height;
                    hold.rlayrotation.setLayoutParams(params);
                }
            });

            // Picture URLs are kept in adlist order, so a banner click position maps back to the
            // same AdvertBean.
            ArrayList<String> lstPic = new ArrayList<>();
            for (int i = 0; i < adlist.size(); i++) {
                lstPic.add(adlist.get(i).getPictureUrl());
            }
            hold.banner.setImages(lstPic);
            hold.banner.setBannerAnimation(Transformer.Default);
            hold.banner.setImageLoader(new MyImageLoader());
            // Each slide stays 4000 ms before the next.
            hold.banner.setDelayTime(4000);
            hold.banner.setIndicatorGravity(7);
            hold.banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // A null or empty jump string makes the click do nothing.
                    if (adlist.get(position).getJumpUrl() == null || (adlist.get(position).getJumpUrl() != null && adlist.get(position).getJumpUrl().length() == 0))
                        return;
                    // A jump string containing an http or https scheme opens in MainActivity; Tag
                    // is 3 for the mall host and 1 otherwise.
                    if (adlist.get(position).getJumpUrl().contains("https://") || adlist.get(position).getJumpUrl().contains("http://")) {
                        String tag = "1";
                        if (adlist.get(position).getJumpUrl().contains("https://www.live-site.example")) {
                            tag = "1";
                        } else if (adlist.get(position).getJumpUrl().contains("https://common.mall-site.example") || adlist.get(position).getJumpUrl().contains("http://common.mall-site.example")) {
                            tag = "3";
                        }
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("Url", adlist.get(position).getJumpUrl());
                        intent.putExtra("Tag", tag);
                        mContext.startActivity(intent);
                    } else {
                        // The string is read as two leading characters, then an ID up to the first
                        // comma, a userName up to the first '}', and an optional page path after
                        // it. Example: "${abc,def}ghi" gives ID abc (only logged), userName def
                        // and path ghi. A missing comma or '}' makes substring throw
                        // StringIndexOutOfBoundsException.
                        if (adlist.get(position).getJumpUrl().contains("$")) {
                            String ID = adlist.get(position).getJumpUrl().substring(2, adlist.get(position).getJumpUrl().indexOf(","));
                            String path = adlist.get(position).getJumpUrl().substring(adlist.get(position).getJumpUrl().indexOf(",") + 1, adlist.get(position).getJumpUrl().indexOf("}"));
                            String store = adlist.get(position).getJumpUrl().substring(adlist.get(position).getJumpUrl().indexOf("}") + 1, adlist.get(position).getJumpUrl().length());
                            Log.e("OnBannerClick", ID + " " + path + " " + store);
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            req.userName = path; // 填小程序原始id
                            // An empty tail leaves req.path unset.
                            if (store.length() != 0) {
                                req.path = store;////拉起小程序页面的可带参路径，不填默认拉起小程序首页
                            }
                            req.miniprogramType = BsApplication.SmallVersion;//可选打开 开发版，体验版和正式版
                            BsApplication.wx_api.sendReq(req);
                        } else {
                            // Without '$', the whole jump string is sent as the page path of a
                            // fixed mini program, with type 0.
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            req.userName = "gh_000000000000"; // 填小程序原始id
                            req.path = adlist.get(position).getJumpUrl();////拉起小程序页面的可带参路径，不填默认拉起小程序首页
                            req.miniprogramType = 0;//可选打开 开发版，体验版和正式版
                            BsApplication.wx_api.sendReq(req);
                        }
                    }
                }
            });
            hold.banner.start();
        } else {
            final ViewHolder hold = (ViewHolder) holder;
            // ImageLoader displays the picture, and the view's size is decided separately below.
            ImageLoader.getInstance().displayImage(data.get(position).getMainPictureUrl(), hold.iv, BsApplication.options);
            // Once any card has been measured, the image becomes a height×height square; before
            // that, Glide fetches the same URL only to size it.
            if (height != -1) {
                ViewGroup.LayoutParams params = hold.iv.getLayoutParams();
                params.width = height;
                params.height = height;
                hold.iv.setLayoutParams(params);
            } else {
                Glide.with(mContext).load(data.get(position).getMainPictureUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        int bmpHeight = resource.getHeight();
                        int bmpWidth = resource.getWidth();
                        ViewGroup.LayoutParams params = hold.iv.getLayoutParams();
                        //获取imageView的高度 根据宽度等比例获取
                        int height = (bmpHeight * hold.iv.getWidth()) / bmpWidth;
                        params.width = hold.iv.getWidth();
                        params.height = height;
                        hold.iv.setLayoutParams(params);
                    }
                });
            }

            String price = "";
            // Whole numbers drop the fraction: 99.0 shows as ¥99, 99.5 as ¥99.5.
            if (isIntegerForDouble(data.get(position).getPrice())) {
                price = (int) data.get(position).getPrice() + "";
            } else {
                price = data.get(position).getPrice() + "";
            }
            SpannableString spanSite = new SpannableString("¥" + price);
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            // The strike covers the whole text, currency sign included.
            spanSite.setSpan(strikethroughSpan, 0, spanSite.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            hold.tvoriginaprice.setText(spanSite);
            hold.tvfold.setText(data.get(position).getDiscount() + "折");

            String minprice = "";
            if (isIntegerForDouble(data.get(position).getMinPrice())) {
                minprice = (int) data.get(position).getMinPrice() + "";
            } else {
                minprice = data.get(position).getMinPrice() + "";
            }
            hold.tvdiscountprice.setText("¥" + minprice);

            // The leading "1" is a placeholder character that the badge span replaces, followed by
            // two spaces before the title.
            SpannableString spanSiteTitle = new SpannableString("1" + "  " + data.get(position).getTitle());
            // Types 0 and 2 show the plain title and 1 and 3 add a badge image; any other value
            // sets no text, so a recycled view keeps its previous title.
            switch (data.get(position).getTagType())//1自营，3不动产
            {
                case 0:
                    hold.tvtitle.setText(data.get(position).getTitle());
                    break;
                case 1:
                    spanSiteTitle.setSpan(new HomeImageSpan(mContext, R.mipmap.ivproprietary, 1, hold.tvtitle), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    hold.tvtitle.setText(spanSiteTitle);
                    break;
                case 2:
                    hold.tvtitle.setText(data.get(position).getTitle());
                    break;
                case 3:
                    spanSiteTitle.setSpan(new HomeImageSpan(mContext, R.mipmap.ivrealestate, 1, hold.tvtitle), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    hold.tvtitle.setText(spanSiteTitle);
                    break;
            }

            hold.iv.setCornerRadius(10);
            hold.iv.setBorderWidth(0f);
            hold.iv.setBorderColor(Color.WHITE);

            // The listener captures this bind's position and reads data at that index when tapped.
            hold.llayitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With several comma-separated store ids, only the first goes into the detail
                    // URL; a single id is used whole.
                    if (data.get(position).getSalesStoreIds().contains(",")) {//多店铺
                        String[] S_id = data.get(position).getSalesStoreIds().split(",");
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("Tag", "3");
                        intent.putExtra("Url", "https://common.mall-site.example/mall-h5/#/detailspage/morestore/index?id=" + data.get(position).getId() + "&storeId=" + S_id[0]);
                        mContext.startActivity(intent);
                    } else {//单店铺
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("Tag", "3");
                        intent.putExtra("Url", "https://common.mall-site.example/mall-h5/#/detailspage/morestore/index?id=" + data.get(position).getId() + "&storeId=" + data.get(position).getSalesStoreIds());
                        mContext.startActivity(intent);
                    }
                }
            });
            // -1 hides the strip; a value not listed here leaves its visibility and animation as
            // the recycled view last had them.
            switch (data.get(position).getLiveStatus())//直播状态，101：直播中，102：未开始，103：回放
            {
                case -1:
                    hold.llayVoise.setVisibility(View.GONE);
                    break;
                case 101:
                    hold.llayVoise.setVisibility(View.VISIBLE);
                    hold.vpl.start();
                    hold.tvVoiseStatus.setText("直播中");
                    break;
                case 102:
                    hold.llayVoise.setVisibility(View.VISIBLE);
                    hold.vpl.stop();
                    hold.tvVoiseStatus.setText("未开始");
                    break;
                case 103:
                    hold.llayVoise.setVisibility(View.VISIBLE);
                    hold.vpl.start();
                    hold.tvVoiseStatus.setText("回放中");
                    break;
            }

            // Only the live and replay states get a click handler. Other states clear the handler
            // and turn off clickability, which matters because views are recycled from cards that
            // had one.
            if (data.get(position).getLiveStatus() == 101 || data.get(position).getLiveStatus() == 103) {
                hold.llayVoise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = "gh_000000000000"; // 填小程序原始id
                        req.path = "pages/golive?id=" + data.get(position).getLiveRoomId();////拉起小程序页面的可带参路径，不填默认拉起小程序首页
                        req.miniprogramType = BsApplication.SmallVersion;//可选打开 开发版，体验版和正式版
                        BsApplication.wx_api.sendReq(req);
                    }
                });
            } else {
                hold.llayVoise.setOnClickListener(null);
                hold.llayVoise.setClickable(false);
            }
        }
    }

    /**
     * Treats a value as whole when its fraction is under 1e-10; 3.00000000001 counts, but
     * 2.9999999999 does not, because its fraction is close to 1.
     */
    public boolean isIntegerForDouble(double obj) {
        double eps = 1e-10;  //精度范围
        return obj - Math.floor(obj) < eps;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 8 becomes the banner only when adverts exist; every other position keeps the
        // default type 0 from the superclass.
        if (position == 8 && adlist.size() > 0)
            return 1;
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Counts only products, so the banner takes a product slot rather than adding a row; it
        // appears only when data has at least nine items.
        return data.size();
    }
}
