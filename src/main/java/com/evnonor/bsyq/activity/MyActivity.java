/*
 * Runs the personal-center screen: profile header, WeChat and phone binding prompts, order and
 * coupon shortcuts, an ad banner, a reward-activity list and a paged grid of recommended
 * activities. Every request goes through the NetVolleyManager singleton under one listener id,
 * _CurrentID, plus a random key per request type, and the requestSucceed overloads branch on that
 * key to update views and the "User" SharedPreferences. Session state lives in those preferences
 * and in the static BsApplication.token; init and onResume read both to choose between loading the
 * profile and showing guest placeholders or the login screen. A successful user-info response
 * starts the salesman, identity and share-config requests, while the WeChat auth code arrives
 * later through BindWeixinReceiver, which starts a bind or a rebind. Pull-to-refresh resets
 * skipCount to page 0, load-more advances it, and the list handlers clear their data only for page
 * 0.
 */
package com.evnonor.bsyq.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evnonor.bsyq.BingphoneActivity;
import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.CardActivity;
import com.evnonor.bsyq.CollectionActivity;
import com.evnonor.bsyq.CommonLoginActivity;
import com.evnonor.bsyq.HistoryActivity;
import com.evnonor.bsyq.Main;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.MyMessAgeHomeActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.ScanCodeActivity;
import com.evnonor.bsyq.SeedActivity;
import com.evnonor.bsyq.StoreActivity;
import com.evnonor.bsyq.UserActivity;
import com.evnonor.bsyq.adapter.MyFragmentAdapter;
import com.evnonor.bsyq.adapter.MyPopularizeAdapter;
import com.evnonor.bsyq.animation.MyRefreshLottieHeader;
import com.evnonor.bsyq.model.AdvertTemporaryBean;
import com.evnonor.bsyq.model.MyFragmentModel;
import com.evnonor.bsyq.model.PopularizeModel;
import com.evnonor.bsyq.tool.MyImageLoader;
import com.evnonor.bsyq.view.AlertDialog;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.view.MyBanner;
import com.evnonor.bsyq.view.MyGridView;
import com.evnonor.bsyq.view.MyRecyclerView;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */

public class MyActivity extends Activity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify, OnRefreshListener, OnLoadmoreListener {
    /**
     * Tappable rows for the shortcuts, the coupon filters and the order tabs; init points each one
     * at this activity, and onClick tells them apart by view id.
     */
    private RelativeLayout rlayaction, rlaystore, rlaybrowse, rlaygo, rlaymessage, rlayWait, rlayalready, rlayoverdue, rlayall, rlayuser,
            rlOrderNeedPay, rlOrderNeedUse, rlOrderShipment, rlOrderComplete, rlOrderAll;
    private RoundedImageView ivuser;
    private ImageView ivset, ivsweep, ivdistribution;
    private LinearLayout llayPopularize, llaydistribution;
    private TextView tvname, tvbind;
    private MyGridView gv;
    /**
     * Listener id under which this activity registers with NetVolleyManager. Every request in this
     * class passes it, so each response branch checks it first and then the per-request key.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    /**
     * Random keys created per activity instance, one per request type. Each is passed as the
     * request key, and requestSucceed matches it with equals to find the response's handler.
     * RecommendList and GetChoiceness both use _GetChoiceness, so either one fills the same grid.
     */
    private String _GetUser = UUID.randomUUID().toString();
    private String _GetChoiceness = UUID.randomUUID().toString();
    private String _BindWeixin = UUID.randomUUID().toString();
    private String _ChangeBindWexin = UUID.randomUUID().toString();
    private String _UnBindWeixin = UUID.randomUUID().toString();
    private String _GetTemporary = UUID.randomUUID().toString();
    private String _Salesman = UUID.randomUUID().toString();
    private String _Identity = UUID.randomUUID().toString();
    private String _homeShareData = UUID.randomUUID().toString();
    /**
     * Starts at 0 and becomes -1 once a user-info response succeeds, on either bindWeixin branch,
     * or after a successful bind or rebind. The tvbind case in onClick starts a WeChat auth when
     * it is -1 and calls UnBindWeixin otherwise.
     */
    private int tag = 0;
    private BindWeixinReceiver bindWeixinReceiver;
    /**
     * Page size. skipCount is a page index, not an item offset; requests send skipCount *
     * maxResultCount, so page 2 sends an offset of 20.
     */
    private int maxResultCount = 10;
    private int skipCount = 0;
    private MyFragmentAdapter adapter;
    /**
     * Recommended activities behind the grid. The _GetChoiceness handler clears it only when
     * skipCount is 0, so later pages are appended to what is already shown.
     */
    private ArrayList<MyFragmentModel> data = new ArrayList<>();
    private SharedPreferences share;
    private MyRefreshLottieHeader mRefreshLottieHeader;
    private NestedScrollView sv;
    private RelativeLayout rlayChoiceness;
    private DialogUtils mWaitDialog;
    /**
     * Server total for the recommended list. It stays -1 until the first _GetChoiceness response,
     * and onLoadmore compares the next offset against it to stop paging.
     */
    private int totalCount = -1;
    private String _Popularize = UUID.randomUUID().toString();
    private MyRecyclerView rvPopularize;
    private MyPopularizeAdapter Popularizeadapter;
    /**
     * Rows for the reward-activity list. They are paged with the same skipCount as the grid and
     * cleared only on page 0.
     */
    private ArrayList<PopularizeModel> Popularizedata;

    /**
     * Authenticated GET for the user's reward activities; the _Popularize branch handles the
     * response. With skipCount 1 the query ends maxResultCount=10&skipCount=10.
     */
    private void GetPopularize() {
        Map<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactToken(this, _CurrentID,
                _Popularize, "https://www.shop-service.example/api/services/app/NormalUserMember/GetMyRewardActivityList?maxResultCount=" + maxResultCount
                        + "&skipCount=" + skipCount * maxResultCount);

    }

    /**
     * Fetches salesman status through getobjactHomeToken, which is aimed at a different host than
     * most calls here. The response sets auditStatus, which picks ivdistribution's image and its
     * click target. It runs only after a successful user-info response.
     */
    private void Salesman() {
        Map<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactHomeToken(this, _CurrentID,
                _Salesman, "https://common.mall-portal.example/mall/app/salesman");

    }

    /**
     * Fetches the user's identity value; the _Identity branch stores a non-empty result under
     * "identity" in the "User" preferences.
     */
    private void Identity() {
        Map<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactHomeToken(this, _CurrentID,
                _Identity, "https://common.mall-portal.example/mall/app/salesman/identity");

    }

    /**
     * Read from the "User" preferences in init, onResume, onLoadmore and onRefresh, and
     * overwritten by a successful bind or rebind. An empty string means no signed-in user, and no
     * caller sends GetUser in that case.
     */
    private String userId;


    /**
     * Requests the basic profile for id. On success the response is saved to preferences, shown in
     * the header, and followed by the Salesman, Identity and HomeShareData requests.
     */
    private void GetUser(String id) {
        Log.e("userId", userId);
        Map<String, String> map = new HashMap<>();
        // Every request method drops the old registration under _CurrentID and registers this
        // activity again, so the shared id points back to this instance before the request is
        // sent.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactToken(this, _CurrentID,
                _GetUser, "https://www.shop-service.example/api/services/app/NormalUserMember/GetBasicInfo?Id=" + id);

    }

    /**
     * Display width taken in init; the ad banner is stretched to this width and its height is
     * scaled to match.
     */
    private int screenWidth;
    private SmartRefreshLayout refreshLayout;
    private MyBanner banTemporary;
    private ArrayList<AdvertTemporaryBean> advertTemporaryList;
    private ArrayList<String> TemporaryURL = new ArrayList<>();
    /**
     * 0 for guests and when the salesman response has no data. Values above 1 send ivdistribution
     * clicks to the apply page, and 3 to the commission page with the salesman image.
     */
    private int auditStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView adds
        // content; reversing these calls throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_my);
        init();
    }

    /**
     * Binds views and click listeners, configures the avatar and the refresh layout, and registers
     * the auth-code receiver. It then sends the recommend and ad requests, which run for guests
     * too, and finally checks the stored session to decide whether to load the profile.
     */
    private void init() {
        advertTemporaryList = new ArrayList<>();
        mWaitDialog = new DialogUtils(this);
        mWaitDialog.closeDialog();
        WindowManager wm = this.getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        ivuser = (RoundedImageView) findViewById(R.id.ivuser);
        tvname = (TextView) findViewById(R.id.tvname);
        ivset = (ImageView) findViewById(R.id.ivset);
        rlayaction = (RelativeLayout) findViewById(R.id.rlayaction);
        rlaystore = (RelativeLayout) findViewById(R.id.rlaystore);
        rlaybrowse = (RelativeLayout) findViewById(R.id.rlaybrowse);
        rlaygo = (RelativeLayout) findViewById(R.id.rlaygo);
        rlaymessage = (RelativeLayout) findViewById(R.id.rlaymessage);
        rlayWait = (RelativeLayout) findViewById(R.id.rlayWait);
        sv = (NestedScrollView) findViewById(R.id.sv);
        rlayalready = (RelativeLayout) findViewById(R.id.rlayalready);
        rlayoverdue = (RelativeLayout) findViewById(R.id.rlayoverdue);
        rlayall = (RelativeLayout) findViewById(R.id.rlayall);
        rlayuser = (RelativeLayout) findViewById(R.id.rlayuser);
        rlOrderNeedPay = (RelativeLayout) findViewById(R.id.rlNeedPay);
        rlOrderNeedUse = (RelativeLayout) findViewById(R.id.rlNeedUse);
        rlOrderShipment = (RelativeLayout) findViewById(R.id.rlShipment);
        rlOrderComplete = (RelativeLayout) findViewById(R.id.rlComplete);
        rlOrderAll = (RelativeLayout) findViewById(R.id.rlOrderAll);
        tvbind = (TextView) findViewById(R.id.tvbind);
        banTemporary = (MyBanner) findViewById(R.id.banTemporary);
        gv = (MyGridView) findViewById(R.id.gv);
        rvPopularize = (MyRecyclerView) findViewById(R.id.rvPopularize);
        ivsweep = (ImageView) findViewById(R.id.ivsweep);
        llayPopularize = (LinearLayout) findViewById(R.id.llayPopularize);
        ivdistribution = (ImageView) findViewById(R.id.ivdistribution);
        llaydistribution = (LinearLayout) findViewById(R.id.llaydistribution);
        rlayChoiceness = (RelativeLayout) findViewById(R.id.rlayChoiceness);
        ivsweep.setOnClickListener(this);
        rlayuser.setOnClickListener(this);
        rlayaction.setOnClickListener(this);
        rlaystore.setOnClickListener(this);
        rlaybrowse.setOnClickListener(this);
        rlaygo.setOnClickListener(this);
        rlayWait.setOnClickListener(this);
        rlayalready.setOnClickListener(this);
        rlayoverdue.setOnClickListener(this);

        rlayall.setOnClickListener(this);
        rlOrderNeedPay.setOnClickListener(this);
        rlOrderNeedUse.setOnClickListener(this);
        rlOrderShipment.setOnClickListener(this);
        rlOrderComplete.setOnClickListener(this);
        rlOrderAll.setOnClickListener(this);
        tvbind.setOnClickListener(this);

        rlaymessage.setOnClickListener(this);
        ivset.setOnClickListener(this);
        ivdistribution.setOnClickListener(this);
        // The "User" preferences hold the session (userId, accessToken, endtime) and the cached
        // profile fields the user-info handler writes.
        share = getSharedPreferences("User", Activity.MODE_PRIVATE);
        userId = share.getString("userId", "");
        data = new ArrayList<>();
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.pv);
        gv.setFocusable(false);
        ivuser.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivuser.setCornerRadius(10.0f);
        ivuser.setBorderWidth(5.0f);
        ivuser.setBorderColor(getResources().getColor(R.color.Imagebg));
        ivuser.mutateBackground(true);
        ivuser.setOval(true);
        // Pulling down calls onRefresh and pulling up calls onLoadmore. Content is disabled while
        // either runs, and every response or failure finishes both states.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setDragRate(0.5f);
        mRefreshLottieHeader = new MyRefreshLottieHeader(this);
        // The footer is the Lottie view whose text onLoadmore and onRefresh switch between the
        // end-of-list and load-more messages.
        refreshLayout.setRefreshFooter(mRefreshLottieHeader);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setEnableScrollContentWhenRefreshed(true);
        refreshLayout.setFocusableInTouchMode(false);
        refreshLayout.setFocusable(false);
        data = new ArrayList<>();
        Popularizedata = new ArrayList<>();
        // Nested scrolling is off so the list moves with the outer NestedScrollView instead of
        // scrolling on its own.
        rvPopularize.setLayoutManager(new LinearLayoutManager(this));
        rvPopularize.setNestedScrollingEnabled(false);
        // Receives the WeChat auth code broadcast under the action "BindWeixinReceiver"; it is
        // registered here and unregistered in onDestroy.
        bindWeixinReceiver = new BindWeixinReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BindWeixinReceiver");
        // From Android 13 NOT_EXPORTED takes the WeChat code only from WXEntryActivity, inside this app
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bindWeixinReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // RECEIVER_NOT_EXPORTED exists only from API 33, so older devices use the two-argument
            // registration.
            registerReceiver(bindWeixinReceiver, filter);
        }
        // Both requests go out before any session check, so the grid and the banner load even when
        // the user is then sent to the login screen.
        RecommendList(BsApplication.code);
        GetAdvertising();
        // endtime is the session expiry, written by addDateMinut in "yyyy-MM-dd HH:mm" form.
        String endtime = share.getString("endtime", "");
        userId = share.getString("userId", "");
        // Loads the distribution image asynchronously and, when it arrives, resizes ivdistribution
        // to the bitmap's aspect ratio at the view's current width.
        Glide.with(this).load("https://www.shop-service.example/image/xxyddndy.png").asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int width = resource.getWidth();
                int height = resource.getHeight();
                // 按图片比例调整控件高度
                ViewGroup.LayoutParams linearParams = (ViewGroup.LayoutParams) ivdistribution.getLayoutParams();
                linearParams.width = ivdistribution.getWidth();
                // Integer arithmetic; a 750x300 bitmap in a view 1080 wide gives a height of 1080
                // * 300 / 750 = 432.
                linearParams.height = ivdistribution.getWidth() * height / width;
                ivdistribution.setLayoutParams(linearParams);
                ivdistribution.setImageBitmap(resource);
            }
        });
        // An empty endtime means no session was ever saved, so the login screen opens and no
        // profile request is made.
        if (endtime.equals("")) {
            startActivity(new Intent(this, CommonLoginActivity.class));

        } else {
            // countDate is positive while endtime is still ahead. The profile and reward requests
            // go out only when userId and the in-memory token are also non-empty.
            if (countDate(endtime) > 0) {
                if (!"".equals(userId)) {
                    if (!BsApplication.token.equals("")) {
                        GetUser(userId);
                        GetPopularize();
                    }
                }
            } else {
                // Expired session: clears endtime, userId and BsApplication.token before opening
                // login, so later checks on them see a signed-out user.
                SharedPreferences.Editor editor = share.edit();
                editor.putString("endtime", "");
                editor.putString("userId", "");
                editor.commit();
                BsApplication.token = "";
                startActivity(new Intent(this, CommonLoginActivity.class));
            }
        }
    }

    /**
     * Posts one page of recommended activities for the city code. The map holds the page size, the
     * item offset (skipCount * maxResultCount) and cityCode. The wait dialog shown here is closed
     * by whichever response or failure arrives first.
     */
    private void RecommendList(String code) {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<>();
        map.put("maxResultCount", maxResultCount + "");
        map.put("skipCount", skipCount * maxResultCount + "");
        map.put("cityCode", code);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(this, _CurrentID,
                _GetChoiceness, "https://www.shop-service.example/api/services/app/LandingPage/RecommendList", map, null);
    }

    /**
     * Back is forwarded to the parent's Back(). The cast requires this activity to be hosted
     * inside Main. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK) {
            ((Main) getParent()).Back();
        }
        return false;
    }

    /**
     * Runs on every return to the screen. It copies the tokens from preferences into the
     * BsApplication statics, so a login done elsewhere is picked up here. If signed in, it reloads
     * the profile and rewards; otherwise it resets the header to guest placeholders.
     */
    @Override
    public void onResume() {
        sv.fullScroll(ScrollView.FOCUS_UP);
        share.getString("endtime", "");
        userId = share.getString("userId", "");
        BsApplication.token = share.getString("accessToken", "");
        BsApplication.mToken = share.getString("CenterAccess", "");
        if (!"".equals(userId) && !BsApplication.token.equals("")) {
            GetUser(userId);
            GetPopularize();
        } else {
            ivuser.setImageResource(R.mipmap.ivuser);
            tvname.setText("昵称名字");
            tvbind.setText("绑定微信号>");
            // Guests get a tvbind with no listener, so neither the onClick case nor the rebind
            // listener can fire.
            tvbind.setOnClickListener(null);
            llaydistribution.setVisibility(View.INVISIBLE);
            // Resetting to 0 makes a later ivdistribution tap open the salesman landing page, not
            // a page chosen by a previous user's status.
            auditStatus = 0;
            ImageLoader.getInstance().displayImage("https://www.shop-service.example/image/xxyddndy.png", ivdistribution, BsApplication.options);
        }
        super.onResume();
    }

    /**
     * Fetches ads for the personalTemporaryPosition slot in the current city; the _GetTemporary
     * branch rebuilds the banner from the result.
     */
    private void GetAdvertising() {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactToken(this, _CurrentID,
                _GetTemporary, "https://www.shop-service.example/api/services/app/AdFrontEnd/GetAdByPositionName?positionName=personalTemporaryPosition&CityCode=" + BsApplication.code);

    }

    /**
     * 计算剩余过期时间
     */
    public double countDate(String a) {
        // Returns the milliseconds from now until the time in a, as a double. If endtime is 30
        // minutes ahead it returns 1,800,000, and once that time has passed the result is
        // negative.
        Date curr = new Date(System.currentTimeMillis());// 获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        double dif = 0;
        Date da;
        try {
            da = sdf.parse(a);
        } catch (ParseException e) {
            // An empty or malformed string returns 0, which init treats the same as an expired
            // session.
            return dif;
        }
        if (da == null) {
            return dif;
        }
        return da.getTime() - curr.getTime();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Banner auto-play runs only between onStart and onStop, i.e. while the screen is visible.
        banTemporary.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        banTemporary.stopAutoPlay();
    }

    /**
     * Posts the same paging map as RecommendList but without cityCode and through postObject, not
     * postObjectToken. It reuses the _GetChoiceness key, so its response fills the same grid.
     */
    private void GetChoiceness() {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<>();
        map.put("maxResultCount", maxResultCount + "");
        map.put("skipCount", skipCount * maxResultCount + "");
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObject(this, _CurrentID,
                _GetChoiceness, "https://www.shop-service.example/api/services/app/LandingPage/ChoicenessList", map);
    }

    /**
     * Fetches the share-config file as raw text with getStr. The String overload of requestSucceed
     * reads showChoicenessList from it to show or hide the recommended section.
     */
    private void HomeShareData() {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getStr(this, _CurrentID,
                _homeShareData, "https://www.shop-service.example/homeShareData.json", null);
    }

    @Override
    public void onClick(View arg0) {
        // The CardActivity intent is built up front for the coupon rows, which only add their
        // "filter" extra before starting it.
        Intent a;
        a = new Intent(this, CardActivity.class);
        // Almost every target requires a non-empty BsApplication.token and opens the login screen
        // otherwise. The scan button is the only case that skips the check, and tvbind uses its
        // own tag test.
        switch (arg0.getId()) {
            case R.id.rlaygo:
                //种子

                if (!BsApplication.token.equals("")) {
                    startActivity(new Intent(this, SeedActivity.class));
                } else {
                    startActivity(new Intent(this, CommonLoginActivity.class));

                }
                break;
            case R.id.rlaystore:
                //门店
                if (!BsApplication.token.equals("")) {
                    startActivity(new Intent(this, StoreActivity.class));
                } else {
                    startActivity(new Intent(this, CommonLoginActivity.class));

                }
                break;
            case R.id.rlayaction:
                //收藏
                if (!BsApplication.token.equals("")) {
                    startActivity(new Intent(this, CollectionActivity.class));
                } else {
                    startActivity(new Intent(this, CommonLoginActivity.class));
                }
                break;
            case R.id.ivsweep:
                //扫一扫
                startActivityForResult(new Intent(this, ScanCodeActivity.class), 999);
                break;
            case R.id.ivset:
                //设置
                if (!BsApplication.token.equals("")) {
                    startActivity(new Intent(this, UserActivity.class));
                } else {
                    startActivity(new Intent(this, CommonLoginActivity.class));

                }
                break;
            case R.id.ivdistribution:
                //打开
                if (!BsApplication.token.equals("")) {
                    // Chooses the web page from auditStatus: 3 opens the commission page, 2 or any
                    // value above 3 opens the apply page, and 0 or 1 opens the salesman landing
                    // page.
                    if (auditStatus == 3) {
                        Intent intent = new Intent(MyActivity.this, MainActivity.class);
                        intent.putExtra("Url", "https://common.mall-portal.example/mall-h5/#/commission/index");
                        intent.putExtra("Tag", "3");
                        startActivity(intent);
                    } else if (auditStatus > 1) {
                        Intent intent = new Intent(MyActivity.this, MainActivity.class);
                        intent.putExtra("Url", "https://common.mall-portal.example/mall-h5/#/salesman/apply");
                        intent.putExtra("Tag", "3");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MyActivity.this, MainActivity.class);
                        intent.putExtra("Url", "https://common.mall-portal.example/mall-h5/#/salesman");
                        intent.putExtra("Tag", "3");
                        startActivity(intent);
                    }

                } else {
                    startActivity(new Intent(MyActivity.this, CommonLoginActivity.class));
                }
                break;
            case R.id.rlaymessage:
                //消息
                if (!BsApplication.token.equals("")) {
                    startActivity(new Intent(this, MyMessAgeHomeActivity.class));
                } else {
                    startActivity(new Intent(this, CommonLoginActivity.class));

                }
                break;
            case R.id.rlComplete:
                //已完成

                if (!BsApplication.token.equals("")) {
                    // Each order tab opens MainActivity on the H5 order page with Tag "3". The tab
                    // query is 1 for awaiting payment, 2 for awaiting use, 4 for awaiting shipment
                    // and 5 for completed, and there is none for all orders.
                    Intent intent = new Intent(MyActivity.this, MainActivity.class);
                    intent.putExtra("Url", "https://common.mall-portal.example/mall-h5/#/themepage/order?tab=5");
                    intent.putExtra("Tag", "3");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, CommonLoginActivity.class));
                }
                break;
            case R.id.rlayWait:
                //待收货
                if (!BsApplication.token.equals("")) {
                    // The coupon rows differ only in the filter extra they pass: "2" awaiting
                    // receipt, "4" cancelled, "7" expired and "0" all.
                    a.putExtra("filter", "2");
                    startActivity(a);
                } else {
                    startActivity(new Intent(this, CommonLoginActivity.class));

                }
                break;
            case R.id.rlNeedPay:
                //待付款

                if (!BsApplication.token.equals("")) {
                    Intent intent = new Intent(MyActivity.this, MainActivity.class);
                    intent.putExtra("Url", "https://common.mall-portal.example/mall-h5/#/themepage/order?tab=1");
                    intent.putExtra("Tag", "3");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, CommonLoginActivity.class));
                }
                break;
            case R.id.rlNeedUse:
                //待使用

                if (!BsApplication.token.equals("")) {
                    Intent intent = new Intent(MyActivity.this, MainActivity.class);
                    intent.putExtra("Url", "https://common.mall-portal.example/mall-h5/#/themepage/order?tab=2");
                    intent.putExtra("Tag", "3");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, CommonLoginActivity.class));
                }
                break;
            case R.id.rlShipment:
                //待发货

                if (!BsApplication.token.equals("")) {
                    Intent intent = new Intent(MyActivity.this, MainActivity.class);
                    intent.putExtra("Url", "https://common.mall-portal.example/mall-h5/#/themepage/order?tab=4");
                    intent.putExtra("Tag", "3");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, CommonLoginActivity.class));
                }
                break;
            case R.id.rlOrderAll:
                //全部

                if (!BsApplication.token.equals("")) {
                    Intent intent = new Intent(MyActivity.this, MainActivity.class);
                    intent.putExtra("Url", "https://common.mall-portal.example/mall-h5/#/themepage/order");
                    intent.putExtra("Tag", "3");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, CommonLoginActivity.class));
                }
                break;
            // For a signed-in user this row does nothing; only guests are sent to login.
            case R.id.rlayuser:
                //未登录时跳转登录
                if (!BsApplication.token.equals("")) {
                    // 已登录时无操作
                } else {
                    startActivity(new Intent(this, CommonLoginActivity.class));
                }
                break;
            case R.id.rlayalready:
                //已取消
                if (!BsApplication.token.equals("")) {
                    a.putExtra("filter", "4");
                    startActivity(a);
                } else {
                    startActivity(new Intent(this, CommonLoginActivity.class));

                }
                break;
            case R.id.rlayoverdue:
                //已过期
                if (!BsApplication.token.equals("")) {
                    a.putExtra("filter", "7");
                    startActivity(a);
                } else {
                    startActivity(new Intent(this, CommonLoginActivity.class));

                }
                break;
            case R.id.rlayall:
                //全部
                if (!BsApplication.token.equals("")) {
                    a.putExtra("filter", "0");
                    startActivity(a);
                } else {
                    startActivity(new Intent(this, CommonLoginActivity.class));

                }
                break;
            case R.id.rlaybrowse:
                //浏览记录
                if (!BsApplication.token.equals("")) {
                    startActivity(new Intent(this, HistoryActivity.class));
                } else {
                    startActivity(new Intent(this, CommonLoginActivity.class));

                }
                break;
            case R.id.tvbind:
                //绑定微信号
                if (tag == -1) {
                    mWaitDialog.Show();
                    // BsApplication.tag 3 with state "bs" marks this auth as a rebind request.
                    // tvbind stays unclickable until the _BindWeixin or _ChangeBindWexin branch or
                    // requestFailure makes it clickable again.
                    BsApplication.tag = 3;
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "bs";
                    BsApplication.wx_api.sendReq(req);
                    tvbind.setClickable(false);
                } else {
                    UnBindWeixin();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch swallows that and any dialog error so destruction goes on.
        try {
            unregisterReceiver(bindWeixinReceiver);
            mWaitDialog.closeDialog();
        } catch (Exception e) {
        }
        // Pauses Glide requests so the image loads started in init and for the banner stop
        // delivering.
        Glide.with(getApplicationContext()).pauseRequests();
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs, and only when the result code is 999; the request code is not examined.
        if (resultCode == 999) {
            Log.e("扫码", "111111111111111111111");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Authenticated POST with an empty body; the _UnBindWeixin branch handles the response.
     */
    private void UnBindWeixin() {
        mWaitDialog.Show();
        HashMap<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(this, _CurrentID,
                _UnBindWeixin, "https://www.shop-service.example/api/services/app/NormalUserMember/UnBindWeixin", map, null);
    }

    @Override
    public void requestSucceed(String s, Object o, HashMap hashMap, String s1) {
        // This overload handles only the share-config text from HomeShareData.
        if (s.equals(_CurrentID) && o.equals(_homeShareData)) {
            mWaitDialog.closeDialog();
            JSONObject responseText = null;
            try {
                responseText = new JSONObject(s1);
                // If showChoicenessList is missing or not a boolean, getBoolean throws, and the
                // section keeps its current visibility.
                boolean showChoicenessList = responseText.getBoolean("showChoicenessList");
                if (showChoicenessList) {
                    rlayChoiceness.setVisibility(View.VISIBLE);
                } else {
                    rlayChoiceness.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestSucceed(String requestId, Object key, JSONArray responseText) {
        // Array responses are only logged; no request here is dispatched to this overload.
        Log.e("JSONArray", responseText.toString());
    }

    @Override
    public void requestSucceed(String requestId, Object key, JSONObject responseText) {
        // These run for every object response, whatever its key, so the first reply ends the
        // dialog and the refresh or load-more animation even if other requests are still pending.
        mWaitDialog.closeDialog();
        refreshLayout.finishLoadmore(true);
        refreshLayout.finishRefresh(true);
        if (requestId.equals(_CurrentID) && key.equals(_GetUser)) {
            Log.e("_GetUser", responseText.toString());
            try {
                JSONObject json = responseText;
                // Both fields are read as strings. org.json returns "true" for a boolean true and
                // "null" for a JSON null, so this tests success true with no error object. A
                // missing field throws and skips the whole branch.
                String success = json.getString("success");
                String error = json.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    JSONObject body = json.getJSONObject("result");
                    // Kept in the field as well as saved, because the branch below reads it to
                    // choose between the bind prompt and the rebind button.
                    bindWeixin = body.getString("bindWeixin");
                    String sex = body.getString("sex");
                    String pictureUrl = body.getString("pictureUrl");
                    String nickname = body.getString("nickname");
                    String pictureId = body.getString("pictureId");
                    String homeAddress = body.getString("homeAddress");
                    body.getString("userId");
                    String bindPhone = body.getString("bindPhone");
                    SharedPreferences.Editor editor = share.edit();
                    editor.putString("sex", sex);
                    editor.putString("bindWeixin", bindWeixin);
                    editor.putString("bindPhone", bindPhone);
                    editor.putString("pictureUrl", pictureUrl);
                    editor.putString("nickname", nickname);
                    editor.putString("homeAddress", homeAddress);
                    editor.putString("pictureId", pictureId);
                    editor.commit();
                    ImageLoader.getInstance().displayImage(pictureUrl, ivuser, BsApplication.options);
                    tvname.setText(nickname);
                    // Not bound: shows a prompt whose confirm button starts a WeChat auth with
                    // BsApplication.tag 1, the value that differs from the rebind flow's 3.
                    if (bindWeixin.equals("false")) {
                        tag = -1;
                        tvbind.setText("提示");
                        new AlertDialog(MyActivity.this).builder().setTitle("温馨提示").setMsg("绑定微信更方便").setPositiveButton("确认绑定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BsApplication.tag = 1;
                                SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "wechat_sdk_demo_test";
                                BsApplication.wx_api.sendReq(req);
                            }
                        }).show();
                    } else {
                        // Already bound: tvbind becomes a rebind button with its own listener,
                        // which replaces onClick's routing until onResume clears it for guests.
                        tag = -1;
                        tvbind.setText("切换微信绑定");
                        tvbind.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //点击事件
                                tvbind.setClickable(false);
                                BsApplication.tag = 3;
                                SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "bs";
                                BsApplication.wx_api.sendReq(req);
                            }
                        });

                    }
                    // The phone prompt can appear along with the WeChat prompt. Its button opens
                    // BingphoneActivity with Type "My".
                    if (bindPhone.equals("false")) {
                        new AlertDialog(MyActivity.this).builder().setTitle("温馨提示").setMsg("密码容易忘！登录怕麻烦！手机号码一键绑定，登录操作不犯愁").
                                setPositiveButton("绑定手机号码", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getApplication(), BingphoneActivity.class);
                                        intent.putExtra("Type", "My");
                                        startActivity(intent);
                                    }
                                }).show();
                    }
                    // Follow-up requests run only after a successful profile load. Each
                    // re-registers under _CurrentID, and their responses can arrive in any order
                    // since each key has its own branch.
                    Salesman();
                    Identity();
                    HomeShareData();
                } else {
                    // Failure text comes from error.details here, not error.message as in
                    // requestFailure.
                    Toast.makeText(MyActivity.this, responseText.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (requestId.equals(_CurrentID) && key.equals(_GetChoiceness)) {
            Log.e("_GetChoiceness", responseText.toString());
            try {
                JSONObject json = responseText;
                String success = json.getString("success");
                String error = json.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    JSONObject result = json.getJSONObject("result");
                    // totalCount is refreshed on every page, so onLoadmore compares against the
                    // latest server count.
                    totalCount = result.getInt("totalCount");
                    JSONArray items = result.getJSONArray("items");
                    // Page 0 replaces the list; any later page appends, so a refresh never mixes
                    // old and new first pages.
                    if (skipCount == 0) {
                        data.clear();
                    }
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject item = items.getJSONObject(j);
                        MyFragmentModel model = new MyFragmentModel();
                        model.setActivityId(item.getInt("activityId"));
                        model.setActivityName(item.getString("activityName"));
                        model.setActivityUrl(item.getString("activityUrl"));
                        model.setCondition(item.getInt("condition"));
                        model.setStockOfFree(item.getInt("stock"));
                        model.setLogoPicture(item.getString("logoPicture"));
                        model.setFinished(item.getBoolean("finished"));
                        model.setEndTime(item.getString("endTime"));
                        data.add(model);
                    }
                    // A new adapter is built over the whole accumulated list on each response,
                    // instead of notifying the existing one.
                    adapter = new MyFragmentAdapter(MyActivity.this, data);
                    gv.setAdapter(adapter);
                    gv.setNumColumns(2);
                    // Only a first page jumps back to the top; appended pages keep the scroll
                    // position.
                    if (skipCount == 0) {
                        sv.fullScroll(ScrollView.FOCUS_UP);
                    }
                } else {
                    Toast.makeText(MyActivity.this, responseText.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if (requestId.equals(_CurrentID) && key.equals(_BindWeixin)) {
            // Makes tvbind clickable again whatever the outcome, since the auth click turned it
            // off.
            tvbind.setClickable(true);
            Log.e("_BindWeixin", "success=" + responseText.optString("success"));
            try {
                JSONObject json = responseText;
                String success = json.getString("success");
                String error = json.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    JSONObject result = json.getJSONObject("result");
                    int code = result.getInt("code");
                    // result.code 0 means bound and carries a fresh session, 1 ends the session
                    // and sends the user to login, and any other code only shows the server
                    // message. A JSONException is dropped without a toast.
                    if (code == 0) {
                        Toast.makeText(MyActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                        JSONObject userData = result.getJSONObject("data");
                        SharedPreferences.Editor editor = share.edit();
                        editor.putString("accessToken", userData.getString("accessToken"));
                        userId = userData.getString("userId");
                        editor.putString("encryptedAccessToken", userData.getString("encryptedAccessToken"));
                        editor.putString("userId", userData.getString("userId"));
                        // Expiry is now plus expireInSeconds, cut to the minute: 7200 seconds at
                        // 10:00 gives 12:00.
                        editor.putString("endtime", addDateMinut(userData.getInt("expireInSeconds")));
                        BsApplication.token = userData.getString("accessToken");
                        BsApplication.AccessToken = userData.getString("encryptedAccessToken");
                        editor.commit();
                        tag = -1;
                        // The profile is reloaded under the userId from the response, which can
                        // differ from the one that started the bind.
                        GetUser(userId);
                    } else if (code == 1) {
                        Toast.makeText(MyActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor = share.edit();
                        editor.putString("endtime", "");
                        editor.putString("userId", "");
                        editor.commit();
                        BsApplication.token = "";
                        startActivity(new Intent(this, CommonLoginActivity.class));
                    } else {
                        Toast.makeText(MyActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MyActivity.this, responseText.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
            }
        }
        // Same flow as the bind branch for a rebind. Here the outer failure toast reads a
        // top-level message field.
        if (requestId.equals(_CurrentID) && key.equals(_ChangeBindWexin)) {
            tvbind.setClickable(true);
            Log.e("_ChangeBindWexin", "success=" + responseText.optString("success"));
            try {
                JSONObject json = responseText;
                String success = json.getString("success");
                String error = json.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    JSONObject result = json.getJSONObject("result");
                    int code = result.getInt("code");
                    if (code == 0) {
                        Toast.makeText(MyActivity.this, "切换成功", Toast.LENGTH_SHORT).show();
                        JSONObject userData = result.getJSONObject("data");
                        SharedPreferences.Editor editor = share.edit();
                        editor.putString("accessToken", userData.getString("accessToken"));
                        userId = userData.getString("userId");
                        editor.putString("encryptedAccessToken", userData.getString("encryptedAccessToken"));
                        editor.putString("userId", userData.getString("userId"));
                        editor.putString("endtime", addDateMinut(userData.getInt("expireInSeconds")));
                        BsApplication.token = userData.getString("accessToken");
                        BsApplication.AccessToken = userData.getString("encryptedAccessToken");
                        editor.commit();
                        tag = -1;
                        GetUser(userId);
                    } else if (code == 1) {
                        Toast.makeText(MyActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor = share.edit();
                        editor.putString("endtime", "");
                        editor.putString("userId", "");
                        editor.commit();
                        BsApplication.token = "";
                        startActivity(new Intent(this, CommonLoginActivity.class));
                    } else {
                        Toast.makeText(MyActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MyActivity.this, responseText.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
            }
        }

        if (requestId.equals(_CurrentID) && key.equals(_UnBindWeixin)) {
            try {
                Log.e("_UnBindWeixin", responseText.toString());
                JSONObject json = responseText;
                String success = json.getString("success");
                String error = json.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    Toast.makeText(MyActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                    // An 11-character stored phone counts as a bound phone number. With one, the
                    // profile is reloaded; without one (for example an empty string, length 0),
                    // the user is sent to login, as the comment below notes.
                    String phone = share.getString("phone", "");
                    // 未绑定手机号时需重新登录
                    if (phone.length() != 11) {
                        startActivity(new Intent(this, CommonLoginActivity.class));
                    } else {
                        if (!"".equals(userId)) {
                            GetUser(userId);
                        }
                    }
                } else {
                    Toast.makeText(MyActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
            }

        }


        if (requestId.equals(_CurrentID) && key.equals(_GetTemporary)) {
            Log.e("_GetTemporary", responseText.toString());
            try {
                JSONObject json = responseText;
                String success = json.getString("success");
                String error = json.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    JSONArray result = json.getJSONArray("result");
                    // Both lists are cleared together so the banner image index and the click
                    // index refer to the same ad.
                    advertTemporaryList.clear();
                    TemporaryURL.clear();
                    for (int j = 0; j < result.length(); j++) {
                        JSONObject item = result.getJSONObject(j);
                        AdvertTemporaryBean model = new AdvertTemporaryBean();
                        model.setId(item.getString("id"));
                        model.setJumpUrl(item.getString("jumpUrl"));
                        model.setPictureUrl(item.getString("pictureUrl"));
                        TemporaryURL.add(item.getString("pictureUrl"));
                        advertTemporaryList.add(model);
                    }
                    // An empty result hides the banner and leaves it unconfigured.
                    if (result.length() == 0) {
                        banTemporary.setVisibility(View.GONE);
                    } else {
                        banTemporary.setVisibility(View.VISIBLE);
                        // Only the first ad's picture decides the banner's size; later pictures
                        // are shown in that same box.
                        Glide.with(this).load(result.getJSONObject(0).getString("pictureUrl")).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                int intrinsicWidth = resource.getWidth();
                                int intrinsicHeight = resource.getHeight();

                                // 按图片比例铺满屏宽
                                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) banTemporary.getLayoutParams();
                                linearParams.width = screenWidth;
                                // Integer arithmetic; a 750x250 picture on a 1080-wide screen
                                // gives a height of 250 * 1080 / 750 = 360.
                                linearParams.height = intrinsicHeight * screenWidth / intrinsicWidth;
                                banTemporary.setLayoutParams(linearParams);
                            }
                        });
                        banTemporary.setImages(TemporaryURL);
                        banTemporary.setBannerAnimation(Transformer.Default);
                        banTemporary.setImageLoader(new MyImageLoader());
                        // Each slide stays for 4000 ms.
                        banTemporary.setDelayTime(4000);
                        banTemporary.setIndicatorGravity(6);
                        banTemporary.setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(int position) {
                                // Any jump URL containing "$" opens a WeChat mini program; other
                                // non-null URLs open in MainActivity, and a null URL makes the
                                // click do nothing.
                                if (advertTemporaryList.get(position).getJumpUrl() != null && advertTemporaryList.get(position).getJumpUrl().contains("$")) {
                                    if (advertTemporaryList.get(position).getJumpUrl().contains("$")) {
                                        // 格式：前缀{原始ID,小程序用户名}路径
                                        String sub2 = advertTemporaryList.get(position).getJumpUrl().substring(2, advertTemporaryList.get(position).getJumpUrl().indexOf(","));
                                        String sub3 = advertTemporaryList.get(position).getJumpUrl().substring(advertTemporaryList.get(position).getJumpUrl().indexOf(",") + 1, advertTemporaryList.get(position).getJumpUrl().indexOf("}"));
                                        String sub4 = advertTemporaryList.get(position).getJumpUrl().substring(advertTemporaryList.get(position).getJumpUrl().indexOf("}") + 1, advertTemporaryList.get(position).getJumpUrl().length());
                                        Log.e("OnBannerClick", sub2 + " " + sub3 + " " + sub4);
                                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                        req.userName = sub3;
                                        // An empty trailing part leaves path unset in the request.
                                        if (sub4.length() != 0)
                                            req.path = sub4;
                                        req.miniprogramType = BsApplication.SmallVersion;// 可选打开 开发版，体验版和正式版
                                        BsApplication.wx_api.sendReq(req);
                                    } else {
                                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                        req.userName = "YOUR_MINI_PROGRAM_USERNAME";
                                        req.path = advertTemporaryList.get(position).getJumpUrl();
                                        req.miniprogramType = 0;
                                        BsApplication.wx_api.sendReq(req);
                                    }
                                } else if (advertTemporaryList.get(position).getJumpUrl() != null) {
                                    String tag = "1";
                                    // Tag is "3" only when the URL contains the portal base used
                                    // for the H5 pages; every other URL gets "1".
                                    if (advertTemporaryList.get(position).getJumpUrl().contains("https://www.shop-service.example")) {
                                        tag = "1";
                                    } else if (advertTemporaryList.get(position).getJumpUrl().contains("https://common.mall-portal.example")) {
                                        tag = "3";
                                    } else {
                                        tag = "1";
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("Url", advertTemporaryList.get(position).getJumpUrl());
                                    intent.putExtra("Tag", tag);
                                    intent.setClass(getApplication(), MainActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
                        banTemporary.start();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (requestId.equals(_CurrentID) && key.equals(_Popularize)) {
            Log.e("_Popularize", responseText.toString());
            try {
                JSONObject json = responseText;
                String success = json.getString("success");
                String error = json.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    // getString turns a JSON null result into the string "null", so a user with no
                    // reward data hides the section.
                    if (responseText.getString("result") == null || responseText.getString("result").equals("null")) {
                        llayPopularize.setVisibility(View.GONE);
                    } else {
                        JSONObject result = json.getJSONObject("result");
                        result.getInt("totalCount");
                        JSONArray items = result.getJSONArray("items");
                        // As with the grid, page 0 replaces the rows and later pages append to
                        // them.
                        if (skipCount == 0) {
                            Popularizedata.clear();
                        }
                        for (int j = 0; j < items.length(); j++) {
                            PopularizeModel model = new PopularizeModel();
                            JSONObject body = items.getJSONObject(j);
                            model.setActivityName(body.getString("activityName"));
                            model.setLogoPictureUrl(body.getString("logoPictureUrl"));
                            model.setUnUsedOfReward(body.getString("unUsedOfReward"));
                            model.setUseOfReward(body.getString("useOfReward"));
                            model.setId(body.getInt("id"));
                            model.setTopicUrl(body.getString("topicUrl"));
                            Popularizedata.add(model);
                        }
                        Log.e("Popularizedata", Popularizedata.size() + "");
                        // The section is shown only when the combined list has at least one row.
                        if (Popularizedata.size() == 0) {
                            llayPopularize.setVisibility(View.GONE);
                        } else {
                            Popularizeadapter = new MyPopularizeAdapter(MyActivity.this, Popularizedata);
                            rvPopularize.setAdapter(Popularizeadapter);
                            llayPopularize.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (requestId.equals(_CurrentID) && key.equals(_Salesman)) {
            try {
                Log.e("_Salesman", responseText.toString());
                // This service reports success as code 200, not through the success/error fields
                // used elsewhere.
                int code = responseText.getInt("code");
                if (code == 200) {
                    // A 200 reply with no data means the user has no salesman record: status 0,
                    // default image, section visible. A non-200 reply hides the section.
                    if (responseText.has("data")) {
                        JSONObject json = responseText.getJSONObject("data");
                        auditStatus = json.getInt("auditStatus");
                        llaydistribution.setVisibility(View.VISIBLE);
                        ivdistribution.setVisibility(View.VISIBLE);
                        if (auditStatus == 3) {
                            ImageLoader.getInstance().displayImage("https://www.shop-service.example/image/is-salesman.png", ivdistribution, BsApplication.options);
                        } else {
                            ImageLoader.getInstance().displayImage("https://www.shop-service.example/image/xxyddndy.png", ivdistribution, BsApplication.options);
                        }
                        llaydistribution.requestLayout();
                    } else {
                        ivdistribution.setVisibility(View.VISIBLE);
                        llaydistribution.setVisibility(View.VISIBLE);
                        auditStatus = 0;
                        ImageLoader.getInstance().displayImage("https://www.shop-service.example/image/xxyddndy.png", ivdistribution, BsApplication.options);
                        llaydistribution.requestLayout();
                    }
                } else {
                    llaydistribution.setVisibility(View.GONE);
                    llaydistribution.requestLayout();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (requestId.equals(_CurrentID) && key.equals(_Identity)) {
            try {
                Log.e("_Identity", responseText.toString());
                int code = responseText.getInt("code");
                // Only a non-empty data string overwrites "identity", so an empty reply keeps the
                // previous value.
                if (code == 200 && !TextUtils.isEmpty(responseText.getString("data"))) {
                    SharedPreferences.Editor editor = share.edit();
                    editor.putString("identity", responseText.getString("data"));
                    editor.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回当前时间加上指定秒数后的时间字符串
     */
    public String addDateMinut(int m) {
        // Returns now plus m seconds in the same minute format countDate parses. Seconds are
        // dropped, so 90 seconds from 10:00:50 gives 10:02, not 10:02:20.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d = null;
        d = new Date(System.currentTimeMillis());//获取当前时间
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.SECOND, m);
        d = c.getTime();
        System.out.println("after:" + sdf.format(d));
        return sdf1.format(d);
    }

    private String bindWeixin;

    /**
     * Sends the WeChat auth code with the current userId to the bind endpoint; the _BindWeixin
     * branch handles the reply. It is called from BindWeixinReceiver.
     */
    private void BindWeixin(String code) {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("code", code);
        BsApplication.writeTxtToFile("BindWeixin userId=" + userId);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(this, _CurrentID,
                _BindWeixin, "https://www.shop-service.example/api/TokenAuth/BindWexin", map, null);
    }

    /**
     * Same as BindWeixin but for the rebind endpoint; the _ChangeBindWexin branch handles the
     * reply.
     */
    private void ChangeBindWexin(String code) {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("code", code);
        BsApplication.writeTxtToFile("ChangeBindWexin userId=" + userId);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(this, _CurrentID,
                _ChangeBindWexin, "https://www.shop-service.example/api/TokenAuth/ChangeBindWexin", map, null);
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Moves to the next page first, then compares the new offset with totalCount using the
        // literal 10, which equals maxResultCount's initial value. With totalCount 25, pages 1 and
        // 2 give 10 and 20 and keep paging, and page 3 gives 30 > 25, so load-more is closed.
        skipCount++;
        if (skipCount * 10 > totalCount) {
            refreshlayout.finishLoadmoreWithNoMoreData();//将不会再次触发加载更多事件
            mRefreshLottieHeader.SetText("已经到底了");
        }
        // Besides the next grid page, this resends the ad and profile requests. GetPopularize uses
        // the advanced skipCount too, so its next page is appended.
        GetAdvertising();
        userId = share.getString("userId", "");
        if (!"".equals(userId)) {
            if (!BsApplication.token.equals("")) {
                GetUser(userId);
                GetPopularize();
            }
        }
        RecommendList(BsApplication.code);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Page 0 makes the grid and reward handlers clear their lists before adding the reply.
        skipCount = 0;
        // Re-enables load-more after an earlier finishLoadmoreWithNoMoreData and resets the footer
        // text.
        refreshLayout.setLoadmoreFinished(false);
        mRefreshLottieHeader.SetText("上拉加载更多");
        GetAdvertising();
        userId = share.getString("userId", "");
        if (!"".equals(userId)) {
            if (!BsApplication.token.equals("")) {
                GetUser(userId);
                GetPopularize();
            }
        }
        RecommendList(BsApplication.code);
    }

    @Override
    public void requestFailure(String requestId, Object key, String responseText) {
        // Any failed request ends the dialog, re-enables tvbind and finishes both refresh states
        // as failed, whichever request it was.
        mWaitDialog.closeDialog();
        tvbind.setClickable(true);
        refreshLayout.finishLoadmore(false);
        refreshLayout.finishRefresh(false);
        Log.e("_Getsms", responseText);
        try {
            // Shows error.message when the body is JSON in that shape; any other body only prints
            // a stack trace.
            Toast.makeText(this, new JSONObject(responseText).getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Receives the WeChat auth result as "code" and "type" extras broadcast under the
     * "BindWeixinReceiver" action.
     */
    class BindWeixinReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("code");
            String type = intent.getStringExtra("type");
            Log.e("code", "received");
            // Resets the global auth marker so later auth results are not taken for this flow.
            BsApplication.tag = -1;
            // Type "1" binds, and any other non-null type rebinds with the received code.
            if (type.equals("1")) {
                BindWeixin(code);
            } else {
                ChangeBindWexin(code);
            }

        }
    }

}
