/*
 * Drives a home screen that combines a pull-to-load product grid, two ad banners, a rotating menu
 * ring, a row of three latest products and a share popup, all fed by HTTP requests through
 * NetVolleyManager. Every request registers this activity under the single notify id _CurrentID
 * and tags itself with its own random UUID flag, and the requestSucceed overloads pick a branch by
 * that flag. Loading runs as a chain: the fixed-position ad request fills adlist, its success
 * triggers the product page request, and each product response then sends the counts, carousel,
 * temporary-ad and latest-product requests. The current city code, held in code and mirrored to
 * BsApplication.code, goes with the ad and carousel requests. It changes through the location
 * dialog or the city picker result, each of which resets paging and restarts the chain. Two
 * handlers animate the ring and the heart layout on repeating timers while isRunning is true.
 */
package com.evnonor.bsyq.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.CardActivity;
import com.evnonor.bsyq.CommonLoginActivity;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.MainBigstageActivity;
import com.evnonor.bsyq.MyMessAgeHomeActivity;
import com.evnonor.bsyq.PosterShareDialog;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.SearchDetails;
import com.evnonor.bsyq.SearchPageActivity;
import com.evnonor.bsyq.adapter.HomeAdapter;
import com.evnonor.bsyq.animation.MyRefreshLottieHeader;
import com.evnonor.bsyq.model.AdvertBean;
import com.evnonor.bsyq.model.AdvertTemporaryBean;
import com.evnonor.bsyq.model.Channel;
import com.evnonor.bsyq.model.CityResult;
import com.evnonor.bsyq.model.CompatibilityZodiacData;
import com.evnonor.bsyq.model.LatestModel;
import com.evnonor.bsyq.model.MyFragmentModel;
import com.evnonor.bsyq.model.ProductModel;
import com.evnonor.bsyq.model.ShuffModelsNew;
import com.evnonor.bsyq.tool.CommonRequestPermissionUtils;
import com.evnonor.bsyq.tool.Constants;
import com.evnonor.bsyq.tool.MyImageLoader;
import com.evnonor.bsyq.tool.RecyclerViewSpacesItemDecoration;
import com.evnonor.bsyq.tool.ScreenUtils;
import com.evnonor.bsyq.tool.SharePop;
import com.evnonor.bsyq.view.AlertDialog;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.view.GoTopScrollView;
import com.evnonor.bsyq.view.HorizontalNavigationBar;
import com.evnonor.bsyq.view.LoveLikeLayout;
import com.evnonor.bsyq.view.MyBanner;
import com.evnonor.bsyq.view.MyHorizontalNavigationBar;
import com.evnonor.bsyq.view.RingViewHalf;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.HomeWaterfallAdapter;

/**
 * Acts as its own listener for the channel bar, view clicks, refresh and load-more, network
 * callbacks and top-banner clicks, so one instance receives all of them and onClick branches on
 * the view id.
 */
public class HomeActivity extends AppCompatActivity implements HorizontalNavigationBar.OnHorizontalNavigationSelectListener, View.OnClickListener, OnRefreshListener, OnLoadmoreListener, NetVolleyManager.INetVolleyNotify, OnBannerListener {
    /**
     * Channel bar; select reads Top by the chosen position. It is hidden in init and by the
     * carousel response, and is shown again only by a choiceness response that has items.
     */
    private MyHorizontalNavigationBar bar;
    private GoTopScrollView sv;
    private ImageView ivbottom, ivScan, ivhomesever, ivhomeshare, ivlogo, ivMessage, ivbigstage, ivSmallround;
    private MyBanner ban;
    private MyBanner banTemporary;
    private RecyclerView gv;
    private RingViewHalf ringView_half_right;
    private TextView tvMore, tvcity, tvleftnum, tvmiddle, tvnodata, tvform, tvvalue, tvdiscountprice, tvform2, tvdiscountprice2, tvvalue2, tvform3, tvdiscountprice3, tvvalue3;
    private LoveLikeLayout loveLikeLayout;
    private ArrayList<Channel> Top;
    /**
     * Carousel entries from the last carousel response, kept index-aligned with ImageURL so
     * OnBannerClick(position) finds the jump URL of the picture that was tapped.
     */
    private ArrayList<ShuffModelsNew> shufflist;
    /**
     * Items from the choiceness response; a first page clears it and later pages append to it.
     */
    private ArrayList<MyFragmentModel> data = new ArrayList<>();
    /**
     * Total count reported by the last paged response, -1 until one arrives. onLoadmore compares
     * it with skipCount * 10, so while it is still -1 the first load-more attempt reports the end
     * at once.
     */
    private int totalCount = -1;
    /**
     * Notify id shared by every request here; each request method removes and re-adds this
     * activity under it before sending, and each callback branch checks it before comparing the
     * flag.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    /**
     * Per-request flags, one random UUID each, passed as the request's flag and compared with
     * equals in the callbacks so each response reaches only its own branch. GetCarousel,
     * GetCarousel(String) and HomeIndex all use _HomeIndex, so all of their responses are parsed
     * as carousel lists.
     */
    private String _GetChoiceness = UUID.randomUUID().toString();
    private String _GetVitalCoefficients = UUID.randomUUID().toString();
    private String _GetTemporary = UUID.randomUUID().toString();
    private String _GetIndexAd = UUID.randomUUID().toString();
    private String _HomeIndex = UUID.randomUUID().toString();
    private String _Room = UUID.randomUUID().toString();
    private String _homeShareData = UUID.randomUUID().toString();
    private String _GetProducts = UUID.randomUUID().toString();

    private String _Salesman = UUID.randomUUID().toString();
    private String _Latest = UUID.randomUUID().toString();
    private String _Identity = UUID.randomUUID().toString();
    /**
     * Picture URLs for the top banner, rebuilt on each carousel response; a non-zero size tells
     * the city-change code that auto play must be stopped first.
     */
    private ArrayList<String> ImageURL = new ArrayList<>();
    /**
     * Page size sent with product and choiceness requests; onLoadmore uses the literal 10 in its
     * end test, which equals this value.
     */
    private int maxResultCount = 10;
    /**
     * One-based page number. It resets to 1 on refresh and on city change, goes up before each
     * load-more request, and drops back by one when a product page request fails. When it is 1,
     * responses clear the old list before adding new items.
     */
    private int skipCount = 1;
    private HomeAdapter adapter;
    /**
     * Fixed-position ads; a non-empty list makes the first page repeat its item at index 8 and
     * makes grid position 8 span both columns.
     */
    private ArrayList<AdvertBean> adlist = new ArrayList<>();
    /**
     * Temporary-position ads, index-aligned with TemporaryURL so the temporary banner's click
     * handler can read the jump URL by position.
     */
    private ArrayList<AdvertTemporaryBean> advertTemporaryList = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;

    /**
     * Name of the SharedPreferences file opened into sp; the recent-city list lives in it under
     * the entry CityResult.
     */
    private String key = "HistoryCity";
    /**
     * Current city code sent with the ad and carousel requests; it starts at this value and is
     * replaced by the location dialog or by the city picker result.
     */
    private String code = "4509";
    /**
     * Raw JSON body of the share-data response; Sharedialog and the poster dialog read shareTitle,
     * shareDes, shareImgUrl and shareUrl from it.
     */
    private String homeShareData = "";
    private ArrayList<String> TemporaryURL = new ArrayList<>();
    private ArrayList<CompatibilityZodiacData> zodiacLists = new ArrayList<>();
    /**
     * Keeps both handler loops alive: each handler re-posts its message only while this is true,
     * and onDestroy clears it.
     */
    private boolean isRunning = false;
    /**
     * Delay in milliseconds between ring steps; at one degree per step a full turn takes 360 × 100
     * ms = 36 s.
     */
    private int AD_TIME = 100;
    /**
     * Set when the user accepts the located city, so the next product response builds a new grid
     * adapter and layout manager instead of notifying the existing adapter; that response clears
     * it again.
     */
    private boolean iscity = false;
    /**
     * Screen width in pixels, used to scale both banner containers to the aspect ratio of their
     * first image.
     */
    private int w;
    /**
     * Product grid data passed to HomeWaterfallAdapter; page 1 clears it and later pages append to
     * it.
     */
    private ArrayList<ProductModel> pmdata = new ArrayList<>();
    private HomeWaterfallAdapter WaterfallAdapter;
    /**
     * Value of the platform query parameter in the product request.
     */
    private int platformType = 0;
    /**
     * Status read from the salesman response; only the value 3 leads on to the identity request.
     */
    private int auditStatus = 0;
    /**
     * Identity string from the identity request; when non-empty it is appended to shareUrl as
     * ?identity= and saved to the User preferences by the share-data response.
     */
    private String Salesmanid = "";
    private LinearLayout llayindustry1, llayindustry2, llayindustry3, llayIndustry;
    private RoundedImageView iv, iv2, iv3;
    /**
     * Latest products; the three tiles show only when it holds exactly three, and each tile's
     * click reads its own index.
     */
    private ArrayList<LatestModel> latedate = new ArrayList<>();
    /**
     * Ring animation loop: each message takes the start angle modulo 360 and adds one, so the
     * angle stays within 1..360 (359 becomes 360, and 360 becomes 0 + 1 = 1). It then refreshes
     * the ring and re-posts itself after AD_TIME while isRunning holds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int star = ringView_half_right.GetStartAngle() % 360;
            ringView_half_right.SetStartAngle(star + 1);
            ringView_half_right.getCheck();
            ringView_half_right.Check();
            if (isRunning) {
                handler.sendEmptyMessageDelayed(0, AD_TIME);
            }
        }
    };
    /**
     * Adds one heart to loveLikeLayout per second and re-posts itself while isRunning is true.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loveLikeLayout.addLove();
            if (isRunning) {
                mhandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
    private RelativeLayout rlayrotation, rlayTemporary;
    private RelativeLayout ring_right_outside_rl;
    MyRefreshLottieHeader mRefreshLottieHeader;
    private DialogUtils mWaitDialog;
    private SharedPreferences sp;
    private EditText mEditText;
    private RelativeLayout rlaysearch;
    private RelativeLayout rlayIndustry;
    /**
     * Receives Tencent location fixes. A successful fix with a named city saves latitude and
     * longitude, maps the city name with 市 removed to a code through FindCode, and offers a switch
     * only when that code is non-empty and differs from the current one. A failed fix only shows a
     * toast and leaves updates running.
     */
    TencentLocationListener listener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(final TencentLocation tencentLocation, int i, String string) {
            if (i == TencentLocation.ERROR_OK) {
                mtencentLocation = tencentLocation;
                // 定位成功
                if (tencentLocation.getCity() != null) {
                    // An Unknown city returns before removeUpdates, so the 10-second updates keep
                    // arriving until a fix with a real city name comes in.
                    if (tencentLocation.getCity().equalsIgnoreCase("Unknown")) {
                        return;
                    }
                    // Coordinates are saved before the code check, so they are stored even when no
                    // switch is offered.
                    SharedPreferences sharedPreferences = getSharedPreferences("User", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("latitude", tencentLocation.getLatitude() + "");
                    editor.putString("longitude", tencentLocation.getLongitude() + "");
                    editor.commit();
                    final String Code = FindCode(tencentLocation.getCity().replace("市", ""));
                    Log.e("code", Code + " " + code + " ");
                    // Accepting updates the label and both copies of the code, sets iscity so the
                    // next product response rebuilds the grid, resets paging, stops any running
                    // banners, and reloads the carousel and the ad chain. Cancelling changes
                    // nothing.
                    if (!Code.equals("") && !Code.equals(code)) {
                        new AlertDialog(HomeActivity.this).builder()
                                .setTitleVisibility(View.GONE)
                                .setMsg("切换当前" + tencentLocation.getCity().replace("市", "") + "城市，了解身边商友圈。")
                                .setPositiveButton("确定", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tvcity.setText(tencentLocation.getCity().replace("市", ""));
                                        BsApplication.code = Code;
                                        iscity = true;
                                        code = Code;
                                        skipCount = 1;
                                        refreshLayout.setLoadmoreFinished(false);
                                        mRefreshLottieHeader.SetText("上拉加载更多");
                                        if (ImageURL.size() != 0) {
                                            ban.stopAutoPlay();
                                        }
                                        if (TemporaryURL.size() != 0) {
                                            banTemporary.stopAutoPlay();
                                        }
                                        // GetCarousel refreshes the top banner right away, while
                                        // GetIndexAd leads through GetProducts to another carousel
                                        // request later in the chain.
                                        GetCarousel();
                                        GetIndexAd();
                                    }
                                })
                                .setNegativeButton("取消", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    }
                    // Runs for every named city, whether or not a switch is offered, so the first
                    // fix with a named city ends the updates until Location() asks again.
                    TencentLocationManager.getInstance(getApplication()).removeUpdates(listener);
                }
            } else {
                // 定位失败
                Toast.makeText(getApplicationContext(), "请手动打开定位权限或者检查网络", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStatusUpdate(String s, int i, String s1) {

        }

    };
    /**
     * Last successful fix; it is stored even when the city turns out to be null or Unknown.
     */
    private TencentLocation mtencentLocation;
    private PosterShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested before setContentView adds the content view, as window
        // features must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_home);
        init();
    }

    public List<CityResult> getDataList(String key) {
        List<CityResult> CityResultlist = new ArrayList<>();
        String json = sp.getString(key, null);
        if (json == null) {
            return CityResultlist;
        }
        try {
            Gson gson = new Gson();
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            for (final JsonElement elem : array) {
                CityResultlist.add(gson.fromJson(elem, CityResult.class));
            }
        } catch (Exception e) {

        }
        return CityResultlist;
    }

    /**
     * Wires views and listeners, sizes layouts, registers the location broadcast receiver, starts
     * both animation loops and sends the first requests. onCreate calls it once, right after
     * setContentView, so every findViewById here depends on fragment_home.
     */
    private void init() {
        mWaitDialog = new DialogUtils(this);
        // The wait dialog starts closed; each request method shows it and each success or failure
        // callback closes it.
        mWaitDialog.closeDialog();
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableOverScrollBounce(true);//是否启用越界回弹
        mRefreshLottieHeader = new MyRefreshLottieHeader(this);
        // MyRefreshLottieHeader serves as the footer, and its text reflects the load-more state:
        // onLoadmore sets the end text, while refresh and city changes set the pull-up text back.
        refreshLayout.setRefreshFooter(mRefreshLottieHeader);
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
        refreshLayout.setEnableScrollContentWhenRefreshed(true);//是否在刷新完成时滚动列表显示新的内容
        refreshLayout.setEnablePureScrollMode(false);//是否开启纯滚动模式
        refreshLayout.setEnableNestedScroll(true);//是否启用嵌套滚动
        refreshLayout.setEnableFooterFollowWhenLoadFinished(false);//完成加载并成功后是否跟随内容偏移
        // Stored in the field for the banner image callbacks; init later reads the width again
        // into a local of the same name for the top-area height.
        w = getWindowManager().getDefaultDisplay().getWidth();
        sp = getSharedPreferences(key, MODE_PRIVATE);
        sv = findViewById(R.id.sv);
        ivbottom = findViewById(R.id.ivbottom);
        mEditText = findViewById(R.id.edittext);
        rlaysearch = findViewById(R.id.rlaysearch);
        ivScan = findViewById(R.id.ivScan);
        bar = findViewById(R.id.bar);
        ban = findViewById(R.id.banner);
        banTemporary = findViewById(R.id.viewTemporary);
        gv = findViewById(R.id.gv);

        //首頁細項
        ivhomeshare = findViewById(R.id.ivhomeshare);
        ivhomesever = findViewById(R.id.ivhomesever);
        loveLikeLayout = findViewById(R.id.loveLikeLayout);
        rlayTemporary = findViewById(R.id.rlayTemporary);
        // The same x15 spacing on all four sides of each grid item.
        HashMap<String, Integer> each = new HashMap<>();
        each.put("top_decoration", (int) getResources().getDimension(R.dimen.x15));
        each.put("bottom_decoration", (int) getResources().getDimension(R.dimen.x15));
        each.put("left_decoration", (int) getResources().getDimension(R.dimen.x15));
        each.put("right_decoration", (int) getResources().getDimension(R.dimen.x15));
        gv.addItemDecoration(new RecyclerViewSpacesItemDecoration(each));

        tvnodata = findViewById(R.id.tvnodata);
        ivlogo = findViewById(R.id.ivlogo);
        ivMessage = findViewById(R.id.ivMessage);
        tvMore = findViewById(R.id.tvMore);
        ivbigstage = findViewById(R.id.ivbigstage);
        rlayrotation = findViewById(R.id.rlayrotation);
        tvcity = findViewById(R.id.tvcity);
        tvleftnum = findViewById(R.id.tvleftnum);
        tvmiddle = findViewById(R.id.tvmiddle);
        ring_right_outside_rl = findViewById(R.id.ring_right_outside_rl);
        ringView_half_right = (RingViewHalf) findViewById(R.id.ringView_half_right);
        ivSmallround = findViewById(R.id.ivSmallround);
        ringView_half_right.setIvSmallround(ivSmallround);

        llayindustry1 = findViewById(R.id.llayindustry1);
        iv = findViewById(R.id.iv);
        tvdiscountprice = findViewById(R.id.tvdiscountprice);
        tvform = findViewById(R.id.tvform);
        tvvalue = findViewById(R.id.tvvalue);
        llayindustry2 = findViewById(R.id.llayindustry2);
        iv2 = findViewById(R.id.iv2);
        tvdiscountprice2 = findViewById(R.id.tvdiscountprice2);
        tvform2 = findViewById(R.id.tvform2);
        tvvalue2 = findViewById(R.id.tvvalue2);
        llayindustry3 = findViewById(R.id.llayindustry3);
        iv3 = findViewById(R.id.iv3);
        tvdiscountprice3 = findViewById(R.id.tvdiscountprice3);
        tvform3 = findViewById(R.id.tvform3);
        tvvalue3 = findViewById(R.id.tvvalue3);
        llayIndustry = findViewById(R.id.llayIndustry);
        rlayIndustry = findViewById(R.id.rlayIndustry);

        llayindustry1.setOnClickListener(this);
        llayindustry2.setOnClickListener(this);
        llayindustry3.setOnClickListener(this);
        rlayIndustry.setOnClickListener(this);

        // Once the first layout pass gives iv a width, its height is set equal to it, making the
        // tile square. The same LayoutParams object is handed to iv2 and iv3, so all three share
        // one size. The listener removes itself first so this runs only once, and the tile row is
        // then hidden until UpdataLatest has three products to show.
        iv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                iv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams ivparames = iv.getLayoutParams();
                int height = iv.getWidth();
                ivparames.height = height;
                iv.setLayoutParams(ivparames);
                iv2.setLayoutParams(ivparames);
                iv3.setLayoutParams(ivparames);
                llayIndustry.setVisibility(View.GONE);
            }

        });
        iv.setCornerRadius(10f);
        iv.setBorderWidth(0f);
        iv.setBorderColor(Color.WHITE);

        iv2.setCornerRadius(10f);
        iv2.setBorderWidth(0f);
        iv2.setBorderColor(Color.WHITE);

        iv3.setCornerRadius(10f);
        iv3.setBorderWidth(0f);
        iv3.setBorderColor(Color.WHITE);
        /**
         * 点击事件
         */
        tvMore.setOnClickListener(this);
        ivbigstage.setOnClickListener(this);
        ivlogo.setOnClickListener(this);
        ivScan.setOnClickListener(this);
        rlaysearch.setOnClickListener(this);
        ivMessage.setOnClickListener(this);
        ivhomeshare.setOnClickListener(this);
        ivhomesever.setOnClickListener(this);
        bar.setChannelSplit(true);
        mEditText.setOnClickListener(this);
        tvcity.setOnClickListener(this);

        //设置顶部图片的大小
        int w = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams imagetopParams = rlayrotation.getLayoutParams();
        // Initial height of the top area at a 5:8 ratio with integer division: for w = 1080, 1080
        // / 8 = 135 and 135 × 5 = 675. The carousel response later replaces it with the first
        // picture's ratio.
        int imagwtopheight = w / 8 * 5;
        imagetopParams.height = imagwtopheight;
        rlayrotation.setLayoutParams(imagetopParams);
        /*
        广播
         */
        location = new Location();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("location");
        registerReceiver(location, intentFilter);

        /**
         * 广告（特写）
         */
        BsApplication.code = code;
        // Starts the load chain: the ad response calls GetProducts, and the products response
        // sends the counts, carousel, temporary-ad and latest-product requests.
        GetIndexAd();
        ApplyLocation();
        HomeShareData();
        /**
         * 展示数据
         */
        gv.setFocusable(false);
        gv.setFocusableInTouchMode(false);
        refreshLayout.setFocusableInTouchMode(false);
        refreshLayout.setFocusable(false);
        // Eight ring entries. The click handler chooses an action by position % 4, so entries four
        // apart share a branch, except that positions 0 and 4 are told apart inside the
        // remainder-0 case.
        zodiacLists.add(new CompatibilityZodiacData(R.mipmap.article180, "博士戏文", "8/23 - 9/22"));
        zodiacLists.add(new CompatibilityZodiacData(R.mipmap.platform180, "大戏台", "9/23 - 10/22"));
        zodiacLists.add(new CompatibilityZodiacData(R.mipmap.on270, "直播", "10/23 - 11/21"));
        zodiacLists.add(new CompatibilityZodiacData(R.mipmap.playback90, "直播回放", "7/23 - 8/22"));
        zodiacLists.add(new CompatibilityZodiacData(R.mipmap.article, "抢房圈", "3/21 - 4/19"));
        zodiacLists.add(new CompatibilityZodiacData(R.mipmap.platform, "大戏台", "4/20 - 5/20"));
        zodiacLists.add(new CompatibilityZodiacData(R.mipmap.on90, "直播", "5/21 - 6/20"));
        zodiacLists.add(new CompatibilityZodiacData(R.mipmap.playback270, "直播回放", "7/23 - 8/22"));
        ringView_half_right.setdata(zodiacLists);
        ringView_half_right.addOnItemClick(new RingViewHalf.OnLogoItemClick() {
            @Override
            public void onItemClick(View view, int postion) {
                Log.e("pos", postion + "");
                Intent intent = new Intent(getApplication(), SearchDetails.class);
                // Positions map as follows: 0 opens the article list, 4 launches a mini program, 1
                // and 5 open the big stage page, 2 and 6 look up the live room, and 3 and 7 open
                // the playback page.
                switch (postion % 4) {
                    case 0:
                        // The SearchDetails intent is redirected to MainActivity with tag 1 for
                        // position 0; position 4 instead sends a mini program launch with a fixed
                        // user name and the application's mini program type.
                        if (postion == 0) {
                            intent.putExtra("Url", "https://m.mall-site.example/daily/article_list_v5.aspx");
                            intent.putExtra("Tag", "1");
                            intent.setClass(getApplication(), MainActivity.class);
                            startActivity(intent);
                        } else {
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                            req.miniprogramType = BsApplication.SmallVersion;
                            BsApplication.wx_api.sendReq(req);
                        }
                        break;
                    case 1:
                        Intent intent2 = new Intent();
                        intent2.putExtra("Url", "https://m.mall-site.example/ledvideo/bo/index.aspx");
                        intent2.setClass(getApplication(), MainBigstageActivity.class);
                        startActivity(intent2);
                        break;
                    case 2:
                        // Room does not navigate by itself; it fetches a room id, and the _Room
                        // response launches the live mini program with that id.
                        Room();
                        break;
                    case 3:
                        Intent intent2playback = new Intent();
                        intent2playback.putExtra("Url", "https://www.live-site.example/client/index.html#/live-playback");
                        intent2playback.putExtra("Tag", "1");
                        intent2playback.setClass(getApplication(), MainActivity.class);
                        startActivity(intent2playback);
                        break;
                }
            }
        });


        RelativeLayout.LayoutParams ring_right_outside_rlparams = (RelativeLayout.LayoutParams) ring_right_outside_rl.getLayoutParams();
        // A negative right margin of 225 x1 units shifts the ring container right, so part of it
        // lies beyond its parent's right edge.
        int ivwidth_minus_half = (int) (0 - getResources().getDimension(R.dimen.x1) * 225);
        ring_right_outside_rlparams.rightMargin = ivwidth_minus_half;
        ring_right_outside_rl.setLayoutParams(ring_right_outside_rlparams);


        // Both loops start here and stop only when onDestroy clears isRunning and removes their
        // pending messages.
        isRunning = true;
        handler.sendEmptyMessageDelayed(0, AD_TIME);
        mhandler.sendEmptyMessageDelayed(0, 1000);
        bar.setVisibility(View.GONE);

        //回到顶部
        sv.setImgeViewOnClickGoToFirst(ivbottom);

        ivbottom.setOnClickListener(this);

        int[] screenSizes = ScreenUtils.getScreenSize(getApplicationContext());
        int height = screenSizes[1];
        sv.setScreenHeight(height);
        // These two requests run alongside the ad chain; every products response sends them again.
        GetCarousel();
        GetAdvertising();
    }

    /**
     * Sends a plain-string request whose body is a room id; the String requestSucceed builds the
     * path pages/golive?id= from it.
     */
    private void Room() {
        mWaitDialog.Show();
        HashMap<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        String RoomURL = "https://www.live-site.example/client/room.txt";
        NetVolleyManager.GetInstance().getStr(this, _CurrentID, _Room, RoomURL, null);
    }

    /**
     * Fetches the share JSON as a plain string. init and every onResume call it, so the share data
     * and any Salesmanid suffix are refreshed each time the screen comes back.
     */
    private void HomeShareData() {
        mWaitDialog.Show();
        HashMap<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        String RoomURL = "https://www.live-site.example/homeShareData.json";
        NetVolleyManager.GetInstance().getStr(this, _CurrentID, _homeShareData, RoomURL, null);
    }

    private Location location;

    /**
     * Starts location updates when fine location is granted, and asks for the permission when it
     * has not been asked yet or was denied. When further prompts are blocked it only logs. The
     * permission reply comes back in onRequestPermissionsResult.
     */
    public void ApplyLocation() {
        int auth = CommonRequestPermissionUtils.getFineLocationAuthInfo(this);
        if (auth == CommonRequestPermissionUtils.AUTH_NOT_REQUESTED) {
            Log.e("ZFL", "GPS权限还未请求");
            CommonRequestPermissionUtils.requestFineLocation(this);
        } else if (auth == CommonRequestPermissionUtils.AUTH_GRANTED) {
            Log.e("ZFL", "GPS权限已授予");
            Location();
        } else if (auth == CommonRequestPermissionUtils.AUTH_DENIED) {
            Log.e("ZFL", "GPS权限已拒绝");
            CommonRequestPermissionUtils.requestFineLocation(this);
        } else if (auth == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
            Log.e("ZFL", "GPS权限已拒绝，用户禁止再次询问");
        }
    }

    /**
     * Requests product page skipCount with maxResultCount items; for skipCount 2 the query holds
     * current=2&size=10. The response fills pmdata and sends the follow-up requests.
     */
    private void GetProducts() {
        mWaitDialog.Show();
        HashMap<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        String RoomURL = "https://common.mall-site.example/mall/app/products?platform=" + platformType + "&current=" + skipCount + "&size=" + maxResultCount + "&showLiveStatus=true";
        NetVolleyManager.GetInstance().getobjactHome(this, _CurrentID, _GetProducts, RoomURL, map);
    }

    /**
     * 临时广告位
     */
    private void GetAdvertising() {
        // Temporary ad position for the current city code; the response fills the second banner or
        // hides its container when the result is empty.
        mWaitDialog.Show();
        HashMap<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        String RoomURL = "https://www.live-site.example/api/services/app/AdFrontEnd/GetAdByPositionName?positionName=indexTemporaryPosition&CityCode=" + code;
        NetVolleyManager.GetInstance().getobjact(this, _CurrentID, _GetTemporary, RoomURL, map);
    }

    /**
     * 广告（特写）
     */
    private void GetIndexAd() {
        // Fixed ad position for the current city, and the first link of the load chain: its
        // successful response fills adlist and then calls GetProducts.
        mWaitDialog.Show();
        HashMap<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        String RoomURL = "https://www.live-site.example/api/services/app/AdFrontEnd/GetAdByPositionName?positionName=indexFixedPosition&CityCode=" + code;
        NetVolleyManager.GetInstance().getobjact(this, _CurrentID, _GetIndexAd, RoomURL, map);
    }

    /**
     * Posts to the landing-page index with an empty body map; the reply is handled by the
     * _HomeIndex branch, which reads result as a carousel array.
     */
    private void HomeIndex() {
        mWaitDialog.Show();
        HashMap<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        String HomeIndexURL = "https://www.live-site.example/api/services/app/LandingPage/Index";
        NetVolleyManager.GetInstance().postObject(this, _CurrentID, _HomeIndex, HomeIndexURL, map);
    }

    /**
     * 轮播图
     */
    private void GetCarousel() {
        // Carousel ads for the current city, sent through the token variant and tagged _HomeIndex,
        // so the _HomeIndex branch builds the top banner from them.
        mWaitDialog.Show();
        HashMap<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        String HomeIndexURL = "https://www.live-site.example/api/services/app/AdFrontEnd/GetAdByPositionName?positionName=carousel&CityCode=" + code;
        NetVolleyManager.GetInstance().getobjactToken(this, _CurrentID, _HomeIndex, HomeIndexURL);
    }

    /**
     * 轮播图
     */
    private void GetCarousel(String code) {
        // The same banner flow for an explicitly given city code, through the landing-page
        // carousel endpoint; the parameter shadows the code field inside this method.
        mWaitDialog.Show();
        String HomeIndexURL = "https://www.live-site.example/api/services/app/LandingPage/GetCarousel?CityCode=" + code;
        Log.e("GetCarousel", HomeIndexURL);
        HashMap<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjact(this, _CurrentID, _HomeIndex, HomeIndexURL, map);
    }

    /**
     * Requests Tencent location updates at request level 3 every 10 s. The listener removes them
     * after the first fix with a named city, and onDestroy removes them as well.
     */
    public void Location() {
        // 创建定位请求
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setRequestLevel(3);
        // 设置定位周期（位置监听器回调周期）为10s
        request.setInterval(10000);
        TencentLocationManager.getInstance(this).requestLocationUpdates(request, listener);
    }

    /**
     * Stops once the pages loaded so far cover totalCount. With totalCount 25, the tests 1 × 10
     * and 2 × 10 are not above 25, so pages 2 and 3 are fetched, and then 3 × 10 = 30 ends
     * loading. Otherwise the page number goes up before the request, so the response appends
     * rather than clears.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        Log.e("skipCount", skipCount + " " + totalCount);
        if (skipCount * 10 > totalCount) {
            mRefreshLottieHeader.SetText("已经到底了");
            refreshlayout.finishLoadmoreWithNoMoreData();
            return;
        }
        skipCount++;
        GetProducts();
    }

    /**
     * Refresh restarts at page 1, reopens load-more and reloads from the ad request; that chain
     * reaches GetProducts, whose page-1 response clears pmdata before refilling it.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        skipCount = 1;
        refreshLayout.setLoadmoreFinished(false);
        mRefreshLottieHeader.SetText("上拉加载更多");
        GetIndexAd();
    }

    /**
     * 参与人数与浏览量
     */
    private void GetVitalCoefficients() {
        // Fetches the participant and view totals shown in tvleftnum and tvmiddle.
        mWaitDialog.Show();
        HashMap<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        String HomeIndexURL = "https://www.live-site.example/api/services/app/LandingPage/GetVitalCoefficients";
        NetVolleyManager.GetInstance().getobjact(this, _CurrentID, _GetVitalCoefficients, HomeIndexURL, map);
    }

    /**
     * Posts a paged choiceness query in which skipCount is sent as an item offset, skipCount ×
     * maxResultCount, so page 1 sends 10 and page 2 sends 20.
     */
    private void GetChoiceness() {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<>();
        map.put("maxResultCount", maxResultCount + "");
        map.put("skipCount", skipCount * maxResultCount + "");
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        String HomeIndexURL = "https://www.live-site.example/api/services/app/LandingPage/ChoicenessList";
        NetVolleyManager.GetInstance().postObject(this, _CurrentID, _GetChoiceness, HomeIndexURL, map);
    }

    /**
     * The same paged body plus a city code, sent with the token variant and tagged _GetChoiceness,
     * so the choiceness branch parses the reply.
     */
    private void RecommendList(String city) {
        Map<String, String> map = new HashMap<>();
        map.put("maxResultCount", maxResultCount + "");
        map.put("skipCount", skipCount * maxResultCount + "");
        map.put("cityCode", city);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        String HomeIndexURL = "https://www.live-site.example/api/services/app/LandingPage/RecommendList";
        NetVolleyManager.GetInstance().postObjectToken(this, _CurrentID, _GetChoiceness, HomeIndexURL, map, null);
    }

    /**
     * One SearchDetails intent is built up front for the tvMore branch; other branches create
     * their own intents. Message and scan need a non-empty BsApplication.token and open the login
     * screen otherwise.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, SearchDetails.class);
        switch (v.getId()) {
            case R.id.ivMessage:
                if (!BsApplication.token.equals("")) {
                    startActivity(new Intent(HomeActivity.this, MyMessAgeHomeActivity.class));
                } else {
                    startActivity(new Intent(HomeActivity.this, CommonLoginActivity.class));
                }
                break;
            case R.id.ivScan:
                if (!BsApplication.token.equals("")) {
                    Intent card = new Intent(HomeActivity.this, CardActivity.class);
                    card.putExtra("filter", "2");
                    startActivity(card);
                } else {
                    startActivity(new Intent(HomeActivity.this, CommonLoginActivity.class));
                }
                break;
            case R.id.ivsearch:
                Toast.makeText(this, "搜索", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tvMore:
                intent.putExtra("tag", "2");
                intent.putExtra("code", code);
                startActivity(intent);
                break;
            case R.id.ivlogo:
                break;
            case R.id.tvcity:
                // City picking needs location permission. When it is granted, CityActivity opens
                // with request code 100, and onActivityResult handles its reply when the result
                // code is 998.
                int auth = CommonRequestPermissionUtils.getLocationAuthInfo(this);
                if (auth == CommonRequestPermissionUtils.AUTH_NOT_REQUESTED) {
                    Log.e("ZFL", "网络权限还未请求");
                    CommonRequestPermissionUtils.requestFineLocation(this);
                } else if (auth == CommonRequestPermissionUtils.AUTH_GRANTED) {
                    Log.e("ZFL", "网络权限已授予");
                    startActivityForResult(new Intent(getApplication(), CityActivity.class), 100);
                } else if (auth == CommonRequestPermissionUtils.AUTH_DENIED) {
                    Log.e("ZFL", "网络权限已拒绝");
                    CommonRequestPermissionUtils.requestFineLocation(this);
                } else if (auth == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                    Log.e("ZFL", "网络权限已拒绝，用户禁止再次询问");
                    CommonRequestPermissionUtils.showPermissionTip(this, Manifest.permission.ACCESS_FINE_LOCATION);
                }
                break;
            case R.id.ivbigstage:  //大舞台
                Intent intent2 = new Intent();
                intent2.putExtra("Url", "https://m.mall-site.example/ledvideo/bo/index.aspx");
                intent2.setClass(this, MainBigstageActivity.class);
                startActivity(intent2);
                break;
            case R.id.rlaysearch:   //搜索
                startActivity(new Intent(this, SearchPageActivity.class));
                break;
            case R.id.ivhomeshare: //分享
                Sharedialog();
                break;
            case R.id.ivhomesever: //客服
                startActivity(new Intent(this, ServiceActivity.class));
                break;
            case R.id.rlayIndustry: //公益
                Intent intent3 = new Intent();
                intent3.putExtra("Url", "https://common.mall-site.example/mall-h5/#/homepage/publicwelfare");
                intent3.putExtra("Tag", "3");
                intent3.setClass(this, MainActivity.class);
                startActivity(intent3);
                break;
            // Each tile opens the product page for its own index in latedate. When salesStoreIds
            // holds a comma-separated list, only the first store id is used, so 12,34 gives
            // storeId=12.
            case R.id.llayindustry1:

                // Returning early when the list is too short makes a tap before the latest
                // products load do nothing.
                if (latedate.size() < 1) {
                    return;
                }
                LatestModel lmodel = latedate.get(0);
                if (lmodel.getSalesStoreIds().contains(",")) {
                    String[] splittext = lmodel.getSalesStoreIds().split(",");
                    Intent intent4 = new Intent(getApplication(), MainActivity.class);
                    intent4.putExtra("Tag", "3");
                    intent4.putExtra("Url", "https://common.mall-site.example/mall-h5/#/detailspage/morestore/index?id=" + lmodel.getId() + "&storeId=" + splittext[0]);
                    startActivity(intent4);
                } else {
                    Intent intent4 = new Intent(getApplication(), MainActivity.class);
                    intent4.putExtra("Tag", "3");
                    intent4.putExtra("Url", "https://common.mall-site.example/mall-h5/#/detailspage/morestore/index?id=" + lmodel.getId() + "&storeId=" + lmodel.getSalesStoreIds());
                    startActivity(intent4);
                }
                break;
            case R.id.llayindustry2:

                if (latedate.size() < 2) {
                    return;
                }
                LatestModel lmodel1 = latedate.get(1);
                if (lmodel1.getSalesStoreIds().contains(",")) {
                    String[] splittext = lmodel1.getSalesStoreIds().split(",");
                    Intent intent5 = new Intent(getApplication(), MainActivity.class);
                    intent5.putExtra("Tag", "3");
                    intent5.putExtra("Url", "https://common.mall-site.example/mall-h5/#/detailspage/morestore/index?id=" + lmodel1.getId() + "&storeId=" + splittext[0]);
                    startActivity(intent5);
                } else {
                    Intent intent5 = new Intent(getApplication(), MainActivity.class);
                    intent5.putExtra("Tag", "3");
                    intent5.putExtra("Url", "https://common.mall-site.example/mall-h5/#/detailspage/morestore/index?id=" + lmodel1.getId() + "&storeId=" + lmodel1.getSalesStoreIds());
                    startActivity(intent5);
                }
                break;
            case R.id.llayindustry3:
                // The third tile needs exactly three products, the same count UpdataLatest needs
                // before it shows the row.
                if (latedate.size() != 3) {
                    return;
                }
                LatestModel lmodel2 = latedate.get(2);
                if (lmodel2.getSalesStoreIds().contains(",")) {
                    String[] splittext = lmodel2.getSalesStoreIds().split(",");
                    Intent intent6 = new Intent(getApplication(), MainActivity.class);
                    intent6.putExtra("Tag", "3");
                    intent6.putExtra("Url", "https://common.mall-site.example/mall-h5/#/detailspage/morestore/index?id=" + lmodel2.getId() + "&storeId=" + splittext[0]);
                    startActivity(intent6);
                } else {
                    Intent intent6 = new Intent(getApplication(), MainActivity.class);
                    intent6.putExtra("Tag", "3");
                    intent6.putExtra("Url", "https://common.mall-site.example/mall-h5/#/detailspage/morestore/index?id=" + lmodel2.getId() + "&storeId=" + lmodel2.getSalesStoreIds());
                    startActivity(intent6);
                }
                break;
            case R.id.ivbottom:
                sv.scrollTo(0, 0);
                break;
        }
    }

    /**
     * The share popup currently shown; each Sharedialog call replaces it, and every option
     * listener dismisses it.
     */
    private PopupWindow mPopWindow = null;

    /**
     * 分享
     */
    private void Sharedialog() {
        // Builds a full-screen, focusable share popup. Option listeners are attached only when
        // homeShareData parses and holds all four share keys; otherwise the exception is printed
        // and the popup still opens with only the two close handlers. shareUrl gets ?identity=
        // plus Salesmanid when one is known.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pop_share, null);
        mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWindow.setContentView(view);
        RelativeLayout rlaybg = (RelativeLayout) view.findViewById(R.id.rlaybg);
        RelativeLayout rlaywechat = (RelativeLayout) view.findViewById(R.id.rlayWeChat);
        RelativeLayout rlayline = (RelativeLayout) view.findViewById(R.id.rlayline);
        RelativeLayout rlayQQ = (RelativeLayout) view.findViewById(R.id.rlayQQ);
        RelativeLayout rlaySpace = (RelativeLayout) view.findViewById(R.id.rlaySpace);
        RelativeLayout rlaySina = (RelativeLayout) view.findViewById(R.id.rlaySina);
        RelativeLayout rlayPosters = (RelativeLayout) view.findViewById(R.id.rlayPosters);
        RelativeLayout rlayLink = (RelativeLayout) view.findViewById(R.id.rlayLink);
        TextView tvesc = (TextView) view.findViewById(R.id.tvesc);
        rlaybg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        tvesc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        try {
            JSONObject jsonObject1 = new JSONObject(homeShareData);
            final String shareTitle = jsonObject1.getString("shareTitle");
            final String shareDes = jsonObject1.getString("shareDes");
            final String shareImgUrl = jsonObject1.getString("shareImgUrl");
            // shareUrl is a field, so the listeners read its latest value at click time, while
            // title, description and image are captured as final locals.
            shareUrl = jsonObject1.getString("shareUrl");
            if (!Salesmanid.equals("")) {
                shareUrl += "?identity=" + Salesmanid;
            }
            rlaywechat.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharePop.share(HomeActivity.this, SHARE_MEDIA.WEIXIN, shareUrl, shareImgUrl, shareTitle, shareDes, "");
                    mPopWindow.dismiss();
                }
            });
            rlayline.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharePop.share(HomeActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, shareUrl, shareImgUrl, shareTitle, shareDes, "");
                    mPopWindow.dismiss();
                }
            });
            rlayQQ.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharePop.share(HomeActivity.this, SHARE_MEDIA.QQ, shareUrl, shareImgUrl, shareTitle, shareDes, "");
                    mPopWindow.dismiss();
                }
            });
            rlaySpace.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharePop.share(HomeActivity.this, SHARE_MEDIA.QZONE, shareUrl, shareImgUrl, shareTitle, shareDes, "");
                    mPopWindow.dismiss();
                }
            });
            rlaySina.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharePop.share(HomeActivity.this, SHARE_MEDIA.SINA, shareUrl, shareImgUrl, shareTitle, shareDes, "");
                    mPopWindow.dismiss();
                }
            });
            // The poster dialog gets the raw share JSON and, when one is known, the salesman id.
            rlayPosters.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog = new PosterShareDialog(HomeActivity.this);
                    if (!Salesmanid.equals("")) {
                        shareDialog.setSalesManId(Salesmanid);
                    }
                    shareDialog.setHomeJson(homeShareData);
                    shareDialog.show();
                    mPopWindow.dismiss();
                }
            });
            rlayLink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the share URL, including any identity suffix, to the clipboard as
                    // plain text.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("shareUrl", shareUrl));
                    Toast.makeText(HomeActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                    mPopWindow.dismiss();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mPopWindow.setContentView(view);
        // getParent() returns the activity this one is embedded in and is non-null only in that
        // case; its window is centred before the popup is shown over ivhomeshare.
        getParent().getWindow().setGravity(Gravity.CENTER);
        mPopWindow.showAtLocation(ivhomeshare, Gravity.CENTER, 0, 0);
    }

    /**
     * With a login token present, each pause checks the salesman status. That reply may lead on to
     * Identity, whose id is attached by the next share-data reply, which onResume requests.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (BsApplication.mToken.length() > 0) {
            Salesman();
        }
        boolean b = BsApplication.ishome;
        Log.e("home", "onPause");
    }

    /**
     * Releases share resources, stops location updates and unregisters the receiver, ignoring any
     * exception from unregistering, before the loops are stopped.
     */
    @Override
    protected void onDestroy() {
        UMShareAPI.get(this).release();
        TencentLocationManager.getInstance(this).removeUpdates(listener);
        try {
            unregisterReceiver(location);
        } catch (Exception ignored) {
        }
        // The pending ticks of both the ring and the heart handlers are removed here.
        isRunning = false;
        handler.removeMessages(0);
        mhandler.removeMessages(0);
        // Pauses the Glide requests that go through the application context.
        Glide.with(getApplicationContext()).pauseRequests();
        super.onDestroy();
    }

    /**
     * The top banner plays only while the screen is visible: it starts here and stops in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ban.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("home", "onStop");
        ban.stopAutoPlay();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("home", "onRestart");
    }

    /**
     * 倒计时时间差
     */
    public double countDate(String date) {
        // Milliseconds from now until a time given as yyyy-MM-dd HH:mm, negative once that time
        // has passed and 0 when the text does not parse. A time 90 minutes ahead gives about
        // 5,400,000.
        Date mDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date endDate = null;
        try {
            endDate = sdf.parse(date);
        } catch (ParseException e) {
            return 0;
        }
        if (endDate == null) {
            return 0;
        }
        return endDate.getTime() - mDate.getTime();
    }

    /**
     * Reloads the share data on every resume, so a Salesmanid found since the last pause reaches
     * shareUrl.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("home", "onResume");
        HomeShareData();
        boolean b = BsApplication.ishome;
    }

    /**
     * Fetches the three newest products from page 1 of platform 0; the reply fills latedate and
     * calls UpdataLatest.
     */
    private void Latest() {
        HashMap<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, HomeActivity.this);
        String Url = "https://common.mall-site.example/mall/app/gm/product/latest?current=1&platform=0&size=3";
        NetVolleyManager.GetInstance().getobjact(HomeActivity.this, _CurrentID, _Latest, Url, null);
    }

    /**
     * Token request for the user's salesman record; the reply reads auditStatus and, when it is 3,
     * calls Identity.
     */
    private void Salesman() {
        HashMap<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, HomeActivity.this);
        String Url = "https://common.mall-site.example/mall/app/salesman";
        NetVolleyManager.GetInstance().getobjactHomeToken(HomeActivity.this, _CurrentID, _Salesman, Url);
    }

    /**
     * Token request for the salesman identity string, which the reply stores in Salesmanid.
     */
    private void Identity() {
        HashMap<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, HomeActivity.this);
        String Url = "https://common.mall-site.example/mall/app/salesman/identity";
        NetVolleyManager.GetInstance().getobjactHomeToken(HomeActivity.this, _CurrentID, _Identity, Url);
    }

    /**
     * Position 0 is ignored; any other position opens the category page for the channel at that
     * index in Top, in MainActivity with tag 1.
     */
    @Override
    public void select(int position) {
        if (position != 0) {
            Channel channel = Top.get(position);
            Intent intent = new Intent();
            intent.putExtra("Url", "https://www.live-site.example/index.html#/consumer/categoryResult?id=" + channel.getId());
            intent.putExtra("Tag", "1");
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Handles plain-string replies: the room id and the share JSON. The share branch reads all
     * four share keys, and since getString throws on a missing key, shareUrl is rebuilt only when
     * all of them are present. A failure skips the identity suffix and the Salesmanid save.
     */
    @Override
    public void requestSucceed(String requestId, Object flag, HashMap map, String s) {
        mWaitDialog.closeDialog();
        if (requestId.equals(_CurrentID) && flag.equals(_Room)) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_LIVE_MINI_PROGRAM_ID";
            req.path = "pages/golive?id=" + s;
            req.miniprogramType = BsApplication.SmallVersion;
            BsApplication.wx_api.sendReq(req);
        }
        if (requestId.equals(_CurrentID) && flag.equals(_homeShareData)) {
            Log.e("_homeShareData", s);
            homeShareData = s;
            try {
                JSONObject jsonObject1 = new JSONObject(homeShareData);
                jsonObject1.getString("shareTitle");
                jsonObject1.getString("shareDes");
                jsonObject1.getString("shareImgUrl");
                shareUrl = jsonObject1.getString("shareUrl");
                if (!Salesmanid.equals("")) {
                    shareUrl += "?identity=" + Salesmanid;
                    // Salesmanid is written to the User preferences only here, once share data has
                    // loaded after a successful Identity reply.
                    SharedPreferences.Editor editor = getSharedPreferences("User", MODE_PRIVATE).edit();
                    editor.putString("Salesmanid", Salesmanid);
                    editor.commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles JSON-object replies. It closes the wait dialog and finishes both refresh and
     * load-more as successful for any reply, including ones that are not product pages, then runs
     * the branch whose flag matches. Live-site replies report success through the success and
     * error fields, mall replies through code 200.
     */
    @Override
    public void requestSucceed(String requestId, Object flag, JSONObject jsonObject) {
        mWaitDialog.closeDialog();
        refreshLayout.finishLoadmore(true);
        refreshLayout.finishRefresh(true);
        if (requestId.equals(_CurrentID) && flag.equals(_GetChoiceness)) {
            Log.e("_GetChoiceness", jsonObject.toString());
            try {
                String success = jsonObject.getString("success");
                String error = jsonObject.getString("error");
                // error is read with getString, so a JSON null arrives as the text null and counts
                // as no error.
                if (success.equals("true") && error.equals("null")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                    totalCount = jsonObject1.getInt("totalCount");
                    JSONArray jsonArray = jsonObject1.getJSONArray("items");
                    // Page 1 replaces both data and adlist; later pages append to data.
                    if (skipCount == 1) {
                        data.clear();
                        adlist.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        MyFragmentModel mfm = new MyFragmentModel();
                        mfm.setActivityId(jsonObject2.getInt("activityId"));
                        mfm.setActivityName(jsonObject2.getString("activityName"));
                        mfm.setActivityUrl(jsonObject2.getString("activityUrl"));
                        mfm.setCondition(jsonObject2.getInt("condition"));
                        mfm.setStockOfFree(jsonObject2.getInt("stock"));
                        mfm.setLogoPicture(jsonObject2.getString("logoPicture"));
                        mfm.setFinished(jsonObject2.getBoolean("finished"));
                        mfm.setEndTime(jsonObject2.getString("endTime"));
                        data.add(mfm);
                        /**
                         * adlist提供了图片BannerBean
                         */
                        if (skipCount == 1 && i == 8 && adlist.size() > 0) {
                            data.add(mfm);
                        }
                    }
                    // In both cases counts, carousel and temporary ad reload; only a non-empty
                    // list gets a new HomeAdapter, which replaces the grid's current adapter.
                    if (data.size() > 0) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        bar.setVisibility(View.VISIBLE);
                        tvnodata.setVisibility(View.GONE);
                        GetVitalCoefficients();
                        GetCarousel();
                        GetAdvertising();
                        adapter = new HomeAdapter(this, data, adlist);
                        gv.setAdapter(adapter);
                    } else {
                        refreshLayout.setVisibility(View.GONE);
                        bar.setVisibility(View.GONE);
                        tvnodata.setVisibility(View.VISIBLE);
                        GetVitalCoefficients();
                        GetCarousel();
                        GetAdvertising();
                    }
                } else {
                    Toast.makeText(this, jsonObject.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Carousel reply: shufflist and ImageURL are rebuilt together so banner positions line up
        // with jump URLs; the banner is configured every time but started only when there is at
        // least one picture.
        if (requestId.equals(_CurrentID) && flag.equals(_HomeIndex)) {
            try {
                Log.e("_HomeIndex", jsonObject.toString());
                String success = jsonObject.getString("success");
                String error = jsonObject.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    JSONArray Carouselarray = jsonObject.getJSONArray("result");
                    bar.setVisibility(View.GONE);
                    shufflist = new ArrayList<>();
                    ImageURL.clear();
                    for (int i = 0; i < Carouselarray.length(); i++) {
                        JSONObject itemobject = Carouselarray.getJSONObject(i);
                        ShuffModelsNew smn = new ShuffModelsNew();
                        smn.setId(itemobject.getString("id"));
                        smn.setPictureUrl(itemobject.getString("pictureUrl"));
                        smn.setJumpUrl(itemobject.getString("jumpUrl"));
                        ImageURL.add(itemobject.getString("pictureUrl"));
                        shufflist.add(smn);
                    }
                    ban.setImages(ImageURL);
                    ban.setBannerAnimation(Transformer.Default);
                    ban.setImageLoader(new MyImageLoader());
                    ban.setDelayTime(4000);
                    ban.setIndicatorGravity(6);
                    ban.setOnBannerListener(this);
                    if (ImageURL.size() != 0) {
                        ban.start();
                        // The first picture sets the top area's height so it keeps its aspect
                        // ratio at full screen width: a 750 × 400 picture on w = 1080 gives 400 ×
                        // 1080 / 750 = 576. Multiplying before dividing keeps the integer result
                        // exact to the pixel.
                        Glide.with(this)
                                .load(ImageURL.get(0))
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        int imagewidth = resource.getWidth();
                                        int imageheight = resource.getHeight();
                                        ViewGroup.LayoutParams iv_topParames = rlayrotation.getLayoutParams();
                                        iv_topParames.width = w;
                                        int height = imageheight * w / imagewidth;
                                        iv_topParames.height = height;
                                        rlayrotation.setLayoutParams(iv_topParames);
                                    }
                                });

                    }

                } else {
                    Toast.makeText(this, jsonObject.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (requestId.equals(_CurrentID) && flag.equals(_GetVitalCoefficients)) {
            try {
                // Both totals are read with getString, so they are shown as text whatever their
                // JSON type.
                JSONObject result = jsonObject.getJSONObject("result");
                tvleftnum.setText("参与人数:" + result.getString("totalNumberOfParticipants"));
                tvmiddle.setText("浏览量:" + result.getString("totalBrowsingVolume"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Temporary ads: the bean list and URL list are rebuilt together. An empty result hides
        // the container; otherwise the banner is configured, started, and its container resized
        // from the first picture in the same way as the top banner.
        if (requestId.equals(_CurrentID) && flag.equals(_GetTemporary)) {

            Log.e("_GetTemporary", jsonObject.toString());
            try {
                String success = jsonObject.getString("success");
                String error = jsonObject.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    advertTemporaryList.clear();
                    TemporaryURL.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemobject = jsonArray.getJSONObject(i);
                        AdvertTemporaryBean bean = new AdvertTemporaryBean();
                        bean.setId(itemobject.getString("id"));
                        bean.setJumpUrl(itemobject.getString("jumpUrl"));
                        bean.setPictureUrl(itemobject.getString("pictureUrl"));
                        TemporaryURL.add(itemobject.getString("pictureUrl"));
                        advertTemporaryList.add(bean);
                    }
                    if (advertTemporaryList.size() == 0) {
                        rlayTemporary.setVisibility(View.GONE);
                    } else {
                        rlayTemporary.setVisibility(View.VISIBLE);
                        banTemporary.setImages(TemporaryURL);
                        banTemporary.setBannerAnimation(Transformer.Default);
                        banTemporary.setImageLoader(new MyImageLoader());
                        banTemporary.setDelayTime(4000);
                        banTemporary.setIndicatorGravity(6);
                        banTemporary.setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(int i) {
                                // Jump rules, shared with OnBannerClick: a null or empty URL does
                                // nothing; an http or https URL opens MainActivity with tag 3 for
                                // the mall host and tag 1 for any other; a URL containing $ is
                                // split into appid, user name and path; any other text is sent as
                                // a path to the live mini program.
                                if (advertTemporaryList.get(i).getJumpUrl() != null &&
                                        advertTemporaryList.get(i).getJumpUrl().length() != 0) {
                                    if (advertTemporaryList.get(i).getJumpUrl().contains("https://") ||
                                            advertTemporaryList.get(i).getJumpUrl().contains("http://")) {
                                        String url = advertTemporaryList.get(i).getJumpUrl();
                                        String web = "1";
                                        if (advertTemporaryList.get(i).getJumpUrl().contains("https://www.live-site.example")) {
                                            web = "1";
                                        } else if (advertTemporaryList.get(i).getJumpUrl().contains("https://common.mall-site.example") ||
                                                advertTemporaryList.get(i).getJumpUrl().contains("http://common.mall-site.example")) {
                                            web = "3";
                                        } else {
                                            web = "1";
                                        }
                                        Intent intent2 = new Intent();
                                        intent2.putExtra("Url", url);
                                        intent2.putExtra("Tag", web);
                                        intent2.setClass(getApplication(), MainActivity.class);
                                        startActivity(intent2);
                                    } else {
                                        if (advertTemporaryList.get(i).getJumpUrl().contains("$")) {
                                            // Split by position: appid runs from index 2 to the
                                            // first comma, the user name from just after that
                                            // comma to the first }, and the path is everything
                                            // after it. For ${wx1,name}pages/a that gives wx1,
                                            // name and pages/a. An empty path is left unset on the
                                            // request.
                                            String appid = advertTemporaryList.get(i).getJumpUrl().substring(2,
                                                    advertTemporaryList.get(i).getJumpUrl().indexOf(","));
                                            String username = advertTemporaryList.get(i).getJumpUrl().substring(
                                                    advertTemporaryList.get(i).getJumpUrl().indexOf(",") + 1,
                                                    advertTemporaryList.get(i).getJumpUrl().indexOf("}"));
                                            String path = advertTemporaryList.get(i).getJumpUrl().substring(
                                                    advertTemporaryList.get(i).getJumpUrl().indexOf("}") + 1,
                                                    advertTemporaryList.get(i).getJumpUrl().length());
                                            Log.e("OnBannerClick", appid + " " + username + " " + path);
                                            WXLaunchMiniProgram.Req req_cspro = new WXLaunchMiniProgram.Req();
                                            req_cspro.userName = username; // 填小程序原始id
                                            if (path.length() != 0) {
                                                req_cspro.path = path;
                                            }
                                            req_cspro.miniprogramType = BsApplication.SmallVersion;
                                            BsApplication.wx_api.sendReq(req_cspro);
                                        } else {
                                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                            req.userName = "YOUR_LIVE_MINI_PROGRAM_ID";
                                            req.path = advertTemporaryList.get(i).getJumpUrl();
                                            // This branch uses mini program type 0 rather than
                                            // BsApplication.SmallVersion.
                                            req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
                                            BsApplication.wx_api.sendReq(req);
                                        }
                                    }
                                }
                            }
                        });
                        if (TemporaryURL.size() != 0) {
                            banTemporary.start();
                        }

                        Glide.with(this)
                                .load(advertTemporaryList.get(0).getPictureUrl())
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        int imagewidth = resource.getWidth();
                                        int imageheight = resource.getHeight();
                                        ViewGroup.LayoutParams iv_topParames = rlayTemporary.getLayoutParams();
                                        iv_topParames.width = w;
                                        int height = imageheight * w / imagewidth;
                                        iv_topParames.height = height;
                                        rlayTemporary.setLayoutParams(iv_topParames);
                                    }
                                });
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Fixed ads: adlist is replaced, then GetProducts continues the chain. A reply that does
        // not report success ends here, so no products request is sent.
        if (requestId.equals(_CurrentID) && flag.equals(_GetIndexAd)) {
            Log.e("_GetIndexAd", jsonObject.toString());
            try {

                String success = jsonObject.getString("success");
                String error = jsonObject.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    adlist.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemobject = jsonArray.getJSONObject(i);
                        AdvertBean bean = new AdvertBean();
                        bean.setId(itemobject.getString("id"));
                        bean.setPictureUrl(itemobject.getString("pictureUrl"));
                        bean.setJumpUrl(itemobject.getString("jumpUrl"));
                        adlist.add(bean);
                    }
                    GetProducts();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Product page: total feeds the load-more test, page 1 clears pmdata, and the optional
        // storeIds, salesStoreIds, liveStatus and liveRoomId fall back to an empty string or -1
        // when absent. Every other field is required and throws when missing.
        if (requestId.equals(_CurrentID) && flag.equals(_GetProducts)) {

            try {
                Log.e("_GetProducts", jsonObject.toString());
                // This local code is the reply status and shadows the city-code field inside this
                // branch.
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    totalCount = jsonObject1.getInt("total");
                    JSONArray jsonArray = jsonObject1.getJSONArray("records");
                    if (skipCount == 1) {
                        pmdata.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ProductModel pm = new ProductModel();
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        pm.setId(jsonObject2.getInt("id"));
                        pm.setProductNumber(jsonObject2.getString("productNumber"));
                        pm.setProductCategoryId(jsonObject2.getInt("productCategoryId"));
                        pm.setTitle(jsonObject2.getString("title"));
                        pm.setPrice(jsonObject2.getDouble("price"));
                        pm.setMainPictureId(jsonObject2.getInt("mainPictureId"));
                        pm.setMainPictureUrl(jsonObject2.getString("mainPictureUrl"));
                        pm.setDeliveryMethod(jsonObject2.getString("deliveryMethod"));

                        if (jsonObject2.has("storeIds")) {
                            pm.setStoreIds(jsonObject2.getString("storeIds"));
                        } else {
                            pm.setStoreIds("");
                        }

                        if (jsonObject2.has("salesStoreIds")) {
                            pm.setSalesStoreIds(jsonObject2.getString("salesStoreIds"));
                        } else {
                            pm.setSalesStoreIds("");
                        }
                        pm.setSalesVolume(jsonObject2.getInt("salesVolume"));
                        pm.setTotalStock(jsonObject2.getInt("totalStock"));
                        pm.setMinPrice(jsonObject2.getDouble("minPrice"));
                        pm.setDiscount(jsonObject2.getString("discount"));
                        pm.setTagType(jsonObject2.getInt("tagType"));
                        pm.setTag(jsonObject2.getString("tag"));
                        if (jsonObject2.has("liveStatus")) {
                            pm.setLiveStatus(jsonObject2.getInt("liveStatus"));
                        } else {
                            pm.setLiveStatus(-1);
                        }
                        if (jsonObject2.has("liveRoomId")) {
                            pm.setLiveRoomId(jsonObject2.getInt("liveRoomId"));
                        } else {
                            pm.setLiveRoomId(-1);
                        }
                        pmdata.add(pm);
                        /**
                         * adlist提供了图片BannerBean
                         */
                        if (skipCount == 1 && i == 8 && adlist.size() > 0) {
                            pmdata.add(pm);
                        }
                    }
                    // Every product page, load-more pages included, sends these four requests
                    // again.
                    GetVitalCoefficients();
                    GetCarousel();
                    GetAdvertising();
                    Latest();
                    // An existing adapter is notified unless a location switch set iscity; a
                    // switch or the first reply builds a new adapter with a two-column grid.
                    if (WaterfallAdapter != null && !iscity) {
                        WaterfallAdapter.notifyDataSetChanged();
                    } else if (iscity) {
                        iscity = false;
                        WaterfallAdapter = new HomeWaterfallAdapter(this, pmdata, adlist);
                        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

                        layoutManager.setSmoothScrollbarEnabled(true);
                        layoutManager.setAutoMeasureEnabled(true);
                        gv.setLayoutManager(layoutManager);
                        // Position 8 takes both columns when fixed ads exist, matching the index-8
                        // repeat on the first page; every other position takes one column.
                        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int i) {
                                //在这里根据数据类型或者其他条件判断是否要显示单列 两列等
                                if (i == 8 && adlist.size() > 0) {
                                    return 2;
                                }
                                return 1;
                            }
                        });
                        gv.setAdapter(WaterfallAdapter);
                    } else {
                        WaterfallAdapter = new HomeWaterfallAdapter(this, pmdata, adlist);
                        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
                        layoutManager.setSmoothScrollbarEnabled(true);
                        layoutManager.setAutoMeasureEnabled(true);
                        gv.setLayoutManager(layoutManager);
                        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int i) {
                                //在这里根据数据类型或者其他条件判断是否要显示单列 两列等
                                if (i == 8 && adlist.size() > 0) {
                                    return 2;
                                }
                                return 1;
                            }
                        });
                        gv.setAdapter(WaterfallAdapter);
                    }
                } else {
                    Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A reply without data counts as audit status 0; only status 3 continues to Identity.
        if (requestId.equals(_CurrentID) && flag.equals(_Salesman)) {

            try {
                Log.e("_Salesman", jsonObject.toString());
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    //审核状态
                    if (jsonObject.has("data")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        auditStatus = jsonObject1.getInt("auditStatus");
                    } else {
                        auditStatus = 0;
                    }
                    if (auditStatus == 3) {
                        Identity();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (requestId.equals(_CurrentID) && flag.equals(_Identity)) {

            try {
                Log.e("_Identity", jsonObject.toString());
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    // The identity string is stored as is and takes effect on the next share-data
                    // reply.
                    Salesmanid = jsonObject.getString("data");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Latest products replace latedate before UpdataLatest runs. Every field is required, so a
        // record missing one throws, leaving latedate with only the records read before it and
        // skipping UpdataLatest.
        if (requestId.equals(_CurrentID) && flag.equals(_Latest)) {
            Log.e("_Latest", jsonObject.toString());
            try {
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    JSONObject jsondata = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = jsondata.getJSONArray("records");
                    latedate.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        LatestModel lm = new LatestModel();
                        lm.setId(jsonObject1.getInt("id"));
                        lm.setTitle(jsonObject1.getString("title"));
                        lm.setPrice(jsonObject1.getDouble("price"));
                        lm.setMainPictureId(jsonObject1.getInt("mainPictureId"));
                        lm.setMainPictureUrl(jsonObject1.getString("mainPictureUrl"));
                        lm.setSalesStoreIds(jsonObject1.getString("salesStoreIds"));
                        lm.setTotalStock(jsonObject1.getInt("totalStock"));
                        lm.setSalesVolume(jsonObject1.getInt("salesVolume"));
                        lm.setDiscount(jsonObject1.getDouble("discount"));
                        lm.setMinPrice(jsonObject1.getDouble("minPrice"));
                        latedate.add(lm);
                    }
                    UpdataLatest(latedate);
                } else {
                    Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the tile row only for exactly three products and hides it otherwise. Each tile shows
     * its picture, its minimum price after ¥ and its discount; whole prices drop the decimal, so
     * 99.0 shows as ¥99 and 99.5 as ¥99.5.
     */
    private void UpdataLatest(ArrayList<LatestModel> latedate) {
        if (latedate.size() != 3) {
            llayIndustry.setVisibility(View.GONE);
        } else {
            llayIndustry.setVisibility(View.VISIBLE);
            llayindustry2.setVisibility(View.VISIBLE);
            llayindustry3.setVisibility(View.VISIBLE);
            llayindustry1.setVisibility(View.VISIBLE);
            LatestModel lm1 = latedate.get(0);
            String productPictureUrl1 = lm1.getMainPictureUrl();
            ImageLoader.getInstance().displayImage(productPictureUrl1, iv, BsApplication.options);
            String minPrice1 = "";
            if (isIntegerForDouble(lm1.getMinPrice())) {
                minPrice1 = "" + (int) lm1.getMinPrice();
            } else {
                minPrice1 = "" + lm1.getMinPrice();
            }
            tvdiscountprice.setText("¥" + minPrice1);
            tvvalue.setText(lm1.getDiscount() + "");

            LatestModel lm2 = latedate.get(1);
            String productPictureUrl2 = lm2.getMainPictureUrl();
            ImageLoader.getInstance().displayImage(productPictureUrl2, iv2, BsApplication.options);
            String minPrice2 = "";
            if (isIntegerForDouble(lm2.getMinPrice())) {
                minPrice2 = "" + (int) lm2.getMinPrice();
            } else {
                minPrice2 = "" + lm2.getMinPrice();
            }
            tvdiscountprice2.setText("¥" + minPrice2);
            tvvalue2.setText(lm2.getDiscount() + "");

            LatestModel lm3 = latedate.get(2);
            String productPictureUrl3 = lm3.getMainPictureUrl();
            ImageLoader.getInstance().displayImage(productPictureUrl3, iv3, BsApplication.options);
            String minPrice3 = "";
            if (isIntegerForDouble(lm3.getMinPrice())) {
                minPrice3 = "" + (int) lm3.getMinPrice();
            } else {
                minPrice3 = "" + lm3.getMinPrice();
            }
            tvdiscountprice3.setText("¥" + minPrice3);
            tvvalue3.setText(lm3.getDiscount() + "");

        }
    }

    /**
     * True when the fractional part is below 1e-10: 7.0 leaves 0 and counts as whole, 7.5 leaves
     * 0.5. A value just under a whole number, such as 6.9999999999999, leaves almost 1 and counts
     * as fractional.
     */
    public boolean isIntegerForDouble(double obj) {
        double eps = 1e-10;  // 精度范围
        return obj - Math.floor(obj) < eps;
    }

    @Override
    public void requestSucceed(String requestId, Object flag, JSONArray jsonArray) {

    }

    /**
     * Closes the dialog and finishes refresh and load-more as failed for any request. A failed
     * product page rolls skipCount back, so a failure on page 3 returns it to 2 and the next
     * load-more asks for page 3 again. The body is shown only if it parses as JSON holding
     * error.message.
     */
    @Override
    public void requestFailure(String requestId, Object flag, String s) {
        mWaitDialog.closeDialog();
        Log.e("_Getsms", s);
        refreshLayout.finishLoadmore(false);
        refreshLayout.finishRefresh(false);
        if (requestId.equals(_CurrentID) && flag.equals(_GetProducts) && skipCount > 1) {
            skipCount--;
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            String es = jsonObject.getJSONObject("error").getString("message");
            Toast.makeText(this, es, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every result goes to the share SDK first. For the city picker reply (request 100, result
     * 998), type 1 carries only a city name, which FindCode maps to a code; any other type carries
     * both the name and the code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100 && resultCode == 998) {
            String sCity = "";
            String sCode = "";
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                Log.e("11111111", "1111111");
                sCity = intent.getStringExtra("city");
                sCode = FindCode(intent.getStringExtra("city"));
                tvcity.setText(sCity);

            } else {
                sCity = intent.getStringExtra("city");
                sCode = intent.getStringExtra("code");
                tvcity.setText(sCity);
            }
            // The new code goes to both the field and BsApplication before the ad request uses it.
            code = sCode;
            BsApplication.code = code;
            List<CityResult> CityResultlist = getDataList("CityResult");
            // Keeps at most three recent cities, newest first: with A, B, C stored, choosing D
            // gives D, A, B. Choosing B, which is already present, leaves the list unchanged.
            if (CityResultlist.size() >= 3 && !isContains(CityResultlist, sCode)) {
                CityResultlist.remove(CityResultlist.size() - 1);
                CityResult lm = new CityResult();
                lm.setName(sCity);
                lm.setCode(sCode);
                CityResultlist.add(0, lm);
            } else if (CityResultlist.size() < 3 && !isContains(CityResultlist, sCode)) {
                CityResult lm = new CityResult();
                lm.setName(sCity);
                lm.setCode(sCode);
                CityResultlist.add(0, lm);
            }
            Log.e("code", code + "");
            Gson gson = new Gson();
            String fav = gson.toJson(CityResultlist);
            sp.edit().putString("CityResult", fav).commit();

            // The same reset as a refresh, then the ad chain reloads for the new city; iscity is
            // not set here, so an existing grid adapter is notified rather than replaced.
            skipCount = 1;
            refreshLayout.setLoadmoreFinished(false);
            mRefreshLottieHeader.SetText("上拉加载更多");
            if (ImageURL.size() != 0) {
                ban.stopAutoPlay();
            }
            if (TemporaryURL.size() != 0) {
                banTemporary.stopAutoPlay();
            }
            GetIndexAd();
        }
        // Request 999 with RESULT_OK only shows the returned data_return text.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            String fac = intent.getStringExtra("data_return");
            Toast.makeText(this, fac, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Matches entries by code only and ignores their names.
     */
    private boolean isContains(List<CityResult> cityModelList, String code) {
        for (int i = 0; i < cityModelList.size(); i++) {
            if (code.equals(cityModelList.get(i).getCode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks a city name up in Constants.CITY_LIST: a top-level entry matches by name only when it
     * has exactly one child, and then its own code is returned; otherwise child names are searched
     * and the matching child's code is returned. No match gives an empty string, which the
     * location listener treats as not found.
     */
    private String FindCode(String city) {
        for (int i = 0; i < Constants.CITY_LIST.size(); i++) {
            if (Constants.CITY_LIST.get(i).getName().equals(city) && Constants.CITY_LIST.get(i).getChildren().size() == 1) {
                return Constants.CITY_LIST.get(i).getCode();
            }
            for (int j = 0; j < Constants.CITY_LIST.get(i).getChildren().size(); j++) {
                if (Constants.CITY_LIST.get(i).getChildren().get(j).getName().equals(city)) {
                    return Constants.CITY_LIST.get(i).getChildren().get(j).getCode();
                }
            }
        }
        return "";
    }

    /**
     * Returns false for every key without calling super, so this activity consumes no key-down
     * event and the default handling in Activity.onKeyDown is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }


    /**
     * Share link built from the share data plus any identity suffix; the share and copy listeners
     * read it at click time.
     */
    private String shareUrl = "";
    /**
     * Receiver for the location action registered in init; it restarts updates only when fine
     * location is already granted and never prompts.
     */
    class Location extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int auth = CommonRequestPermissionUtils.getFineLocationAuthInfo(HomeActivity.this);
            if (auth == CommonRequestPermissionUtils.AUTH_GRANTED) {
                Location();
            }
        }
    }

    /**
     * Top banner click, following the same jump rules as the temporary banner but reading
     * shufflist at the clicked position.
     */
    @Override
    public void OnBannerClick(int position) {
        if (shufflist.get(position).getJumpUrl() != null &&
                shufflist.get(position).getJumpUrl().length() != 0) {
            if (shufflist.get(position).getJumpUrl().contains("https://") ||
                    shufflist.get(position).getJumpUrl().contains("http://")) {
                String url = shufflist.get(position).getJumpUrl();
                String web = "1";
                if (shufflist.get(position).getJumpUrl().contains("https://www.live-site.example")) {
                    web = "1";
                } else if (shufflist.get(position).getJumpUrl().contains("https://common.mall-site.example") ||
                        shufflist.get(position).getJumpUrl().contains("http://common.mall-site.example")) {
                    web = "3";
                } else {
                    web = "1";
                }
                Intent intent2 = new Intent();
                intent2.putExtra("Url", url);
                intent2.putExtra("Tag", web);
                intent2.setClass(getApplication(), MainActivity.class);
                startActivity(intent2);
            } else {
                if (shufflist.get(position).getJumpUrl().contains("$")) {
                    String appid = shufflist.get(position).getJumpUrl().substring(2,
                            shufflist.get(position).getJumpUrl().indexOf(","));
                    String username = shufflist.get(position).getJumpUrl().substring(
                            shufflist.get(position).getJumpUrl().indexOf(",") + 1,
                            shufflist.get(position).getJumpUrl().indexOf("}"));
                    String path = shufflist.get(position).getJumpUrl().substring(
                            shufflist.get(position).getJumpUrl().indexOf("}") + 1,
                            shufflist.get(position).getJumpUrl().length());
                    Log.e("OnBannerClick", appid + " " + username + " " + path);
                    WXLaunchMiniProgram.Req req_cspro = new WXLaunchMiniProgram.Req();
                    req_cspro.userName = username; // 填小程序原始id
                    if (path.length() != 0) {
                        req_cspro.path = path;
                    }
                    req_cspro.miniprogramType = BsApplication.SmallVersion;
                    BsApplication.wx_api.sendReq(req_cspro);
                } else {
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = "YOUR_LIVE_MINI_PROGRAM_ID";
                    req.path = shufflist.get(position).getJumpUrl();
                    req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
                    BsApplication.wx_api.sendReq(req);
                }
            }
        }
    }

    /**
     * Codes 7 and 13 start location whenever the result array is non-empty. The fine and coarse
     * location request codes read the permission state again, start updates when granted, and show
     * the settings tip when further prompts are blocked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 7:
            case 13: {
                if (grantResults.length > 0) {
                    Location();
                } else {
                    Toast.makeText(getApplicationContext(), "您拒绝了定位权限,影响App的使用", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case CommonRequestPermissionUtils.REQUEST_CODE_FINE_LOCATION: {
                int auth = CommonRequestPermissionUtils.getFineLocationAuthInfo(HomeActivity.this);
                if (auth == CommonRequestPermissionUtils.AUTH_GRANTED) {
                    Location();
                } else if (auth == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                    CommonRequestPermissionUtils.showPermissionTip(HomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
            break;
            case CommonRequestPermissionUtils.REQUEST_CODE_COARSE_LOCATION: {
                int auth = CommonRequestPermissionUtils.getCoarseLocationAuthInfo(HomeActivity.this);
                if (auth == CommonRequestPermissionUtils.AUTH_GRANTED) {
                    Location();
                } else if (auth == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                    CommonRequestPermissionUtils.showPermissionTip(HomeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }
            break;
            default: {

            }
        }
    }
}
