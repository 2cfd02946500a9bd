/*
 * Home screen that shows a city-scoped grid of recommended activities under a category bar, with
 * an image carousel, a temporary ad banner and two counters, plus pull-to-refresh and paged
 * loading. Every request goes through NetVolleyManager with the same requestId _CurrentID and a
 * per-kind tag, and requestSucceed picks its branch by that tag. At startup, init calls
 * GetIndexAd, whose reply fills adlist and calls RecommendList. Each page that leaves data
 * non-empty rebuilds the adapter and fires the counters, carousel and temporary-ad requests, while
 * HomeIndex separately loads categories and carousel. The city lives in both code and
 * BsApplication.code and changes through the city picker result or a confirmed location fix; both
 * reset skipCount to 0 and restart the chain.
 */
package com.evnonor.bsyq;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.evnonor.bsyq.activity.CityActivity;
import com.evnonor.bsyq.adapter.HomeAdapter;
import com.evnonor.bsyq.animation.MyRefreshLottieHeader;
import com.evnonor.bsyq.model.AdvertBean;
import com.evnonor.bsyq.model.AdvertTemporaryBean;
import com.evnonor.bsyq.model.Channel;
import com.evnonor.bsyq.model.CityResult;
import com.evnonor.bsyq.model.MyFragmentModel;
import com.evnonor.bsyq.model.ShuffModels;
import com.evnonor.bsyq.tool.CommonRequestPermissionUtils;
import com.evnonor.bsyq.tool.Constants;
import com.evnonor.bsyq.tool.MyImageLoader;
import com.evnonor.bsyq.tool.RecyclerViewSpacesItemDecoration;
import com.evnonor.bsyq.tool.ScreenUtils;
import com.evnonor.bsyq.view.AlertDialog;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.view.GoTopScrollView;
import com.evnonor.bsyq.view.HorizontalNavigationBar;
import com.evnonor.bsyq.view.MyBanner;
import com.evnonor.bsyq.view.MyHorizontalNavigationBar;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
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
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click, refresh, load-more, network-reply, category-bar and
 * carousel-click listener, so one instance handles every callback these views and NetVolleyManager
 * deliver.
 */
public class HomeFreeActivity extends Activity implements View.OnClickListener, OnRefreshListener, OnLoadmoreListener, NetVolleyManager.INetVolleyNotify
        , HorizontalNavigationBar.OnHorizontalNavigationSelectListener, OnBannerListener {
    private SharedPreferences sp;
    private RecyclerView gv;
    private SmartRefreshLayout refreshLayout;
    private int w;
    private ImageView ivbottom;
    /**
     * Current city code sent with the ad and recommendation requests; the city picker result and
     * the location dialog overwrite it together with BsApplication.code.
     */
    private String code = "4509";
    private ArrayList<Channel> Top;
    private ArrayList<ShuffModels> shufflist;
    /**
     * Fixed-position ads from the GetIndexAd reply; a non-empty list makes grid position 8 a
     * full-width cell and doubles the ninth recommendation, so it has to be filled before the
     * recommendation reply is parsed.
     */
    private ArrayList<AdvertBean> adlist = new ArrayList<>();
    private RelativeLayout rlaytitle;
    private TextView tvcity;
    private RelativeLayout rlaysearch;
    private ImageView ivScan;
    private MyHorizontalNavigationBar bar;
    private GoTopScrollView sv;
    private RelativeLayout rlayrotation;
    private TextView tvleftnum;
    private TextView tvmiddle;
    private RelativeLayout rlayhot;
    private RelativeLayout rlayTemporary;
    private MyBanner banner;
    private MyBanner banTemporary;
    private HomeAdapter adapter;
    private TextView tvnodata;
    private ArrayList<AdvertTemporaryBean> advertTemporaryList = new ArrayList<>();
    /**
     * Page size of every recommendation request; onLoadmore's end check uses the literal 10, so
     * the two have to change together.
     */
    private int maxResultCount = 10;
    /**
     * Page index, not an item offset: RecommendList sends skipCount*maxResultCount, so 2 becomes
     * an offset of 20; the value 0 also tells the reply handler to clear data first.
     */
    private int skipCount = 0;
    /**
     * Total items reported by the last recommendation reply; it is -1 before any reply, so an
     * early load-more sees 10 > -1 and is marked as having no more data.
     */
    private int totalCount = -1;
    /**
     * Tag for the category/carousel reply; GetCarousel sends with this tag too, so its reply goes
     * through the same parsing branch.
     */
    private String _HomeIndex = UUID.randomUUID().toString();
    /**
     * requestId shared by every request this screen makes; each request re-registers this activity
     * under it, and replies are told apart only by the tags around it.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    private String _GetChoiceness = UUID.randomUUID().toString();
    private String _GetIndexAd = UUID.randomUUID().toString();
    private String _GetTemporary = UUID.randomUUID().toString();
    private String _GetVitalCoefficients = UUID.randomUUID().toString();
    /**
     * Picture URLs of the temporary ads, kept index-aligned with advertTemporaryList so a banner
     * click position maps to the same ad.
     */
    private ArrayList<String> TemporaryURL = new ArrayList<>();
    private DialogUtils mWaitDialog;
    /**
     * Recommendation items shown by HomeAdapter; cleared when a page with skipCount 0 arrives and
     * appended to for later pages.
     */
    private ArrayList<MyFragmentModel> data = new ArrayList<>();
    /**
     * Carousel picture URLs, index-aligned with shufflist for OnBannerClick; its size is also
     * checked before stopping the carousel's autoplay.
     */
    private ArrayList<String> ImageURL = new ArrayList<>();
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homefree);
        // All view lookups and the first requests happen in init, after the layout is inflated.
        init();
    }
    //推荐列表
    private void RecommendList(String code){
        // Builds one recommendation page for the given city and sends it through postObjectToken;
        // the reply arrives in requestSucceed under _GetChoiceness and replaces or extends data
        // according to skipCount.
        Map<String, String> maps1 = new HashMap<String, String>();
        maps1.put("maxResultCount",""+maxResultCount);
        maps1.put("skipCount",""+skipCount*maxResultCount);
        maps1.put("cityCode",code);
        // Each request method repeats this remove-then-set pair on _CurrentID before sending, so
        // this activity is registered for the reply whichever request ran before.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(this,
                _CurrentID, _GetChoiceness,
                "https://www.portal.example/api/services/app/LandingPage/RecommendList", maps1, null);
    }
    //推荐列表
    private void RecommendList(String code,String filter){
        // Same page request with an added filter field; page size and offset are computed exactly
        // as in the one-argument version.
        Map<String, String> maps1 = new HashMap<String, String>();
        maps1.put("maxResultCount",""+maxResultCount);
        maps1.put("skipCount",""+skipCount*maxResultCount);
        maps1.put("cityCode",code);
        maps1.put("filter",filter);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(this,
                _CurrentID, _GetChoiceness,
                "https://www.portal.example/api/services/app/LandingPage/RecommendList", maps1, null);
    }


    /**
     * Binds views, configures the refresh layout and list, registers the location receiver and
     * starts the first requests. sp must be set before any city history is read, and
     * BsApplication.code must be set before RecommendList(BsApplication.code) reads it.
     */
    private void init() {
        mWaitDialog = new DialogUtils(this);
        // The wait dialog starts closed; each request method shows it and every reply or failure
        // closes it.
        mWaitDialog.closeDialog();
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setDragRate(0.5f);
        //上拉加载中的动画view
        mRefreshLottieHeader = new MyRefreshLottieHeader(this);
        // The Lottie view is installed as the load-more footer; onLoadmore and onRefresh switch
        // its text between the end-of-list and load-more messages.
        refreshLayout.setRefreshFooter(mRefreshLottieHeader);
        // Content stays touchable while refreshing or loading more, so the user can keep scrolling
        // while a page request is in flight.
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);
        refreshLayout.setEnableScrollContentWhenRefreshed(true);
        gv = (RecyclerView) findViewById(R.id.gv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HomeFreeActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // This linear manager only holds until the first non-empty recommendation reply, which
        // swaps in a two-column GridLayoutManager.
        gv.setLayoutManager(linearLayoutManager);
        data = new ArrayList<>();
        rlaytitle = (RelativeLayout) findViewById(R.id.rlaytitle);
        tvcity = (TextView) findViewById(R.id.tvcity);
        rlaysearch = (RelativeLayout) findViewById(R.id.rlaysearch);
        ivScan = (ImageView) findViewById(R.id.ivScan);
        bar = (MyHorizontalNavigationBar) findViewById(R.id.bar);
        sv = (GoTopScrollView) findViewById(R.id.sv);
        rlayrotation = (RelativeLayout) findViewById(R.id.rlayrotation);
        banner = (MyBanner) findViewById(R.id.banner);
        rlayhot = (RelativeLayout) findViewById(R.id.rlayhot);
        tvleftnum = (TextView) findViewById(R.id.tvleftnum);
        tvmiddle = (TextView) findViewById(R.id.tvmiddle);
        rlayTemporary = (RelativeLayout) findViewById(R.id.rlayTemporary);
        ivbottom = (ImageView) findViewById(R.id.ivbottom);
        tvnodata = (TextView) findViewById(R.id.tvnodata);
        banTemporary = (MyBanner) findViewById(R.id.viewTemporary);


        ivbottom.setOnClickListener(this);
        ivScan.setOnClickListener(this);
        rlaysearch.setOnClickListener(this);
        bar.setChannelSplit(true);
        tvcity.setOnClickListener(this);
        gv.setFocusable(false);
        gv.setFocusableInTouchMode(false);
        // City history is stored in the preferences file named by key; getDataList and
        // onActivityResult read and write it through sp.
        sp = getSharedPreferences(key, MODE_PRIVATE);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = rlayrotation.getLayoutParams();//取控件当前的布局参数
        // Integer division happens first: a 1080 px width gives 1080/8 = 135, times 5 = 675 px;
        // the carousel reply later resizes this box to the first image's aspect ratio.
        layoutParams.height = width / 8 * 5;// 高度按宽度的5/8设置
        rlayrotation.setLayoutParams(layoutParams);
        location = new Location();
        IntentFilter filter = new IntentFilter();
        filter.addAction("location");
        // Listens for the location action; the Location receiver decides from the permission state
        // whether to ask for permission or start location updates.
        registerReceiver(location, filter);
        BsApplication.code = code;
        // First link of the startup chain: the ad reply refills adlist and then requests
        // recommendations for code.
        GetIndexAd();
        gv.setFocusable(false);
        gv.setFocusableInTouchMode(false);
        refreshLayout.setFocusableInTouchMode(false);
        refreshLayout.setFocusable(false);
        // The first page is also requested here; the GetIndexAd reply requests it again, and
        // whichever page reply arrives last rebuilds the grid.
        RecommendList(BsApplication.code);
        bar.setVisibility(View.GONE);
        // Categories and carousel come from a separate request that does not wait for the ad or
        // recommendation replies.
        HomeIndex();
        sv.setImgeViewOnClickGoToFirst(ivbottom);
        ivbottom.setOnClickListener(this);
        int[] screenSize = ScreenUtils.getScreenSize(getApplicationContext());
        int screenHeight = screenSize[1];
        sv.setScreenHeight(screenHeight);
        // Screen width in pixels, used to size the carousel and temporary-ad boxes once their
        // first image loads.
        w = getWindowManager().getDefaultDisplay().getWidth();
        HashMap<String, Integer> decoration_maps = new HashMap<>();
        decoration_maps.put("top_decoration", (int) getResources().getDimension(R.dimen.x15));
        decoration_maps.put("bottom_decoration", (int) getResources().getDimension(R.dimen.x15));
        decoration_maps.put("left_decoration", (int) getResources().getDimension(R.dimen.x15));
        decoration_maps.put("right_decoration", (int) getResources().getDimension(R.dimen.x15));

        // The same x15 dimension pads all four sides of each grid cell.
        gv.addItemDecoration(new RecyclerViewSpacesItemDecoration(decoration_maps));

    }

    //首页固定位广告获取
    private void GetIndexAd() {
        // Requests the fixed-position ads for code. Its reply clears and refills adlist before
        // calling RecommendList, the order that the ninth-item duplicate and the full-width cell
        // at position 8 rely on.
        mWaitDialog.Show();
        HashMap<String, String> maps = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjact(this,
                _CurrentID, _GetIndexAd,
                "https://www.portal.example/api/services/app/AdFrontEnd/GetAdByPositionName?positionName=indexFixedPosition&CityCode=" + code, maps);
    }

    //首页分类及轮播获取
    private void HomeIndex() {
        mWaitDialog.Show();
        HashMap<String, String> maps1 = new HashMap<String, String>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObject(this,
                _CurrentID, _HomeIndex,
                "https://www.portal.example/api/services/app/LandingPage/Index", maps1);
    }

    //首页中间数字获取
    private void GetVitalCoefficients() {
        mWaitDialog.Show();
        HashMap<String, String> maps = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjact(this,
                _CurrentID, _GetVitalCoefficients,
                "https://www.portal.example/api/services/app/LandingPage/GetVitalCoefficients", maps);
    }

    //首页临时广告获取
    private void GetAdvertising() {
        mWaitDialog.Show();
        HashMap<String, String> maps1 = new HashMap<String, String>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjact(this,
                _CurrentID, _GetTemporary,
                "https://www.portal.example/api/services/app/AdFrontEnd/GetAdByPositionName?positionName=indexTemporaryPosition&CityCode=" + code, maps1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pauses the application-wide Glide requests before this activity is destroyed.
        Glide.with(getApplicationContext()).pauseRequests();
        // Stops location updates even if the listener never reached its own removeUpdates, as
        // happens after a failed fix or an unknown city.
        TencentLocationManager.getInstance(this).removeUpdates(listener);
        // A reply still on its way would otherwise reach this destroyed screen and its Glide loads.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the share SDK first, before the city and text checks below.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the startActivityForResult call made for tvcity; only result
        // code 998 is treated as a city choice.
        if (requestCode == 100 && resultCode == 998) {
            String data1 = data.getStringExtra("city");
            String code;
            //判断是否定位，定位时按城市名查找编码
            if (data.getIntExtra("type", 0) == 1) {
                Log.e("11111111", "1111111");
                data1 = data.getStringExtra("city");
                code = FindCode(data.getStringExtra("city"));
                tvcity.setText(data1);
            } else {
                data1 = data.getStringExtra("city");
                code = data.getStringExtra("code");
                tvcity.setText(data1);
            }
            this.code = code;
            BsApplication.code = code;
            // The history keeps at most three cities, newest first, with no duplicate codes.
            List<CityResult> cityResults = getDataList("CityResult");
            // Worked example: stored [A, B, C] and a new city D gives [D, A, B]; choosing B
            // instead leaves the list untouched, since an existing entry is not moved to the
            // front.
            if (cityResults.size() >= 3) {
                if (!isContains(cityResults, code)) {
                    cityResults.remove(cityResults.size() - 1);
                    CityResult cityResult = new CityResult();
                    cityResult.setName(data1);
                    cityResult.setCode(code);
                    cityResults.add(0, cityResult);
                }
            } else {
                if (!isContains(cityResults, code)) {
                    CityResult cityResult = new CityResult();
                    cityResult.setName(data1);
                    cityResult.setCode(code);
                    cityResults.add(0, cityResult);
                }
            }
            Log.e("code", code + "");
            Gson gson = new Gson();
            String json = gson.toJson(cityResults);
            // commit writes synchronously, so the history is stored before the new requests start.
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("CityResult", json);
            edit.commit();
            // Back to the first page so the next recommendation reply clears data instead of
            // appending to the previous city's items.
            skipCount = 0;
            // Autoplay is stopped only for a banner that has images; the replies triggered below
            // set and start each banner again.
            if (ImageURL.size() != 0)
                banner.stopAutoPlay();
            if (TemporaryURL.size() != 0) {
                banTemporary.stopAutoPlay();
            }
            // Restarts the whole chain for the new city: ads, then recommendations, then counters,
            // carousel and temporary ads.
            GetIndexAd();

        }
        // Request code 999 with RESULT_OK only shows the returned data_return text as a long
        // toast.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            String result = data.getStringExtra("data_return");
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Linear search by code, not name; s is the receiver of equals, so a null code would throw
     * here.
     */
    private boolean isContains(List<CityResult> cityResults, String s) {
        for (int i = 0; i < cityResults.size(); i++) {
            if (s.equals(cityResults.get(i).getCode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a Gson-serialized CityResult array from sp. A missing key gives an empty list; a parse
     * failure is swallowed and returns whatever elements were read before it, possibly none.
     */
    public List<CityResult> getDataList(String tag) {
        List<CityResult> datalist = new ArrayList<CityResult>();
        String strJson = sp.getString(tag, null);
        if (strJson == null) {
            return datalist;
        }
        try {
            Gson gson = new Gson();
            JsonArray array = new JsonParser().parse(strJson).getAsJsonArray();
            for (JsonElement elem : array) {
                datalist.add(gson.fromJson(elem, CityResult.class));
            }
        } catch (Exception e) {

        }
        return datalist;
    }

    @Override
    public void onClick(View v) {
        // The SearchDetails intent is built on every click but only the tvMore case uses it.
        Intent intent = new Intent(this, SearchDetails.class);
        switch (v.getId()) {
            case R.id.ivsearch:
                Toast.makeText(this, "搜索", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ivScan:
                // An empty BsApplication.token means not logged in, so scan and message clicks go
                // to the login screen instead.
                if (!BsApplication.token.equals("")) {
                    Intent intent1 = new Intent(this, CardActivity.class);
                    intent1.putExtra("filter", "2");
                    startActivity(intent1);
                    break;
                } else {
                    startActivity(new Intent(this, CommonLoginActivity.class));
                    break;
                }
            case R.id.ivbottom:
                // Scrolls the GoTopScrollView, not the RecyclerView, back to its top.
                sv.scrollTo(0, 0);
                break;
            case R.id.ivMessage:
                if (!BsApplication.token.equals("")) {
                    startActivity(new Intent(this, MyMessAgeHomeActivity.class));
                } else {
                    startActivity(new Intent(this, CommonLoginActivity.class));
                }
                break;
            case R.id.tvcity:
                Intent intent1 = new Intent(getApplication(), CityActivity.class);
                // The chosen city comes back through onActivityResult with request code 100.
                startActivityForResult(intent1, 100);    //启动该Activity
                break;
            case R.id.rlaysearch:
                startActivity(new Intent(this, SearchPageActivity.class));
                break;

            case R.id.tvMore:
                intent.putExtra("tag", "2");
                intent.putExtra("code", code);
                startActivity(intent);
                break;

        }
    }


    //首页轮播广告
    private void GetCarousel() {
        mWaitDialog.Show();
        Map<String, String> maps1 = new HashMap<String, String>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactToken(this,
                _CurrentID, _HomeIndex,
                "https://www.portal.example/api/services/app/AdFrontEnd/GetAdByPositionName?positionName=carousel&CityCode=" + code);
    }


    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // skipCount is advanced before the check, so it names the page being requested.
        int count = skipCount + 1;
        skipCount = count;
        Log.e("下拉", "1111111111111");
        // With totalCount 25: pages 1 and 2 pass (10 and 20 are not above 25); page 3 gives 30 >
        // 25, so the footer shows the end text and load-more is closed, and the request for offset
        // 30 is still sent below.
        if (skipCount * 10 > totalCount) {
            refreshlayout.finishLoadmoreWithNoMoreData();
            mRefreshLottieHeader.SetText("已经到底了");
        }
        RecommendList(BsApplication.code);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Refresh always restarts from page 0 and re-enables load-more, which an earlier
        // end-of-list may have turned off.
        skipCount = 0;
        refreshLayout.setLoadmoreFinished(false);
        mRefreshLottieHeader.SetText("上拉加载更多");
        RecommendList(BsApplication.code);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the carousel banner follows the activity's visibility; the temporary banner is
        // started by its reply and stopped only when the city changes.
        banner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("home", "onStop");
        banner.stopAutoPlay();
    }

    @Override
    public void requestSucceed(String requestId, Object tag, JSONObject jsonObject) {
        // Any reply closes the wait dialog and ends both refresh and load-more states, whichever
        // request it answers.
        mWaitDialog.closeDialog();
        refreshLayout.finishLoadmore(true);
        refreshLayout.finishRefresh(true);
        try {
            // Every request uses _CurrentID, so the tag alone picks the branch.
            if (requestId.equals(_CurrentID) && tag.equals(_GetChoiceness)) {
                Log.e("_GetChoiceness", jsonObject.toString());
                String success = jsonObject.getString("success");
                String error = jsonObject.getString("error");
                // org.json's getString turns a JSON null into the string "null", which is how an
                // absent error is detected here.
                if (success.equals("true") && error.equals("null")) {
                    jsonObject = jsonObject.getJSONObject("result");
                    // totalCount is refreshed on every page, so onLoadmore's end check uses the
                    // latest total.
                    totalCount = jsonObject.getInt("totalCount");
                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    // Page 0 replaces the list; later pages append to it.
                    if (skipCount == 0) {
                        data.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        MyFragmentModel myFragmentModel = new MyFragmentModel();
                        myFragmentModel.setActivityId(object.getInt("activityId"));
                        myFragmentModel.setActivityName(object.getString("activityName"));
                        myFragmentModel.setActivityUrl(object.getString("activityUrl"));
                        myFragmentModel.setCondition(object.getInt("condition"));
                        myFragmentModel.setStockOfFree(object.getInt("stock"));
                        myFragmentModel.setLogoPicture(object.getString("logoPicture"));
                        myFragmentModel.setFinished(object.getBoolean("finished"));
                        myFragmentModel.setEndTime(object.getString("endTime"));
                        data.add(myFragmentModel);
                        // On the first page, when fixed-position ads exist, the ninth item is
                        // appended a second time: the ad cell at position 8 takes one copy.
                        if (skipCount == 0 && i == 8) {
                            if (adlist.size() > 0) {
                                data.add(myFragmentModel);
                            }
                        }

                    }
                    // data is cleared only on page 0, so the empty branch is reached only when no
                    // items are held; it hides the list and bar and shows tvnodata.
                    if (data.size() > 0) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        bar.setVisibility(View.VISIBLE);
                        tvnodata.setVisibility(View.GONE);

                        // Each non-empty page also refreshes the counters, carousel and temporary
                        // ads, so these three requests run again on every load-more.
                        GetVitalCoefficients();
                        GetCarousel();
                        GetAdvertising();
                        Log.e("adlist", "" + adlist.size());
                        // A new adapter and grid manager are installed for every page, so the list
                        // is rebuilt from data rather than notified of appended items.
                        adapter = new HomeAdapter(this, data, adlist);
                        GridLayoutManager gridlayoutManager = new GridLayoutManager(this, 2);
                        gridlayoutManager.setSmoothScrollbarEnabled(true);
                        gridlayoutManager.setAutoMeasureEnabled(true);
                        gv.setLayoutManager(gridlayoutManager);
                        // With ads, a first page of 10 items holds 11 entries: positions 0 to 7
                        // fill four two-column rows, position 8 spans both columns, and 9 and 10
                        // share the next row. Without ads every cell takes one column.
                        gridlayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                if (position == 8 && adlist.size() > 0) {
                                    return 2;
                                }
                                return 1;
                            }
                        });
                        gv.setAdapter(adapter);
                    } else {
                        refreshLayout.setVisibility(View.GONE);
                        bar.setVisibility(View.GONE);
                        tvnodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Failure replies show error.details; if error is not an object, getJSONObject
                    // throws and the outer catch only logs it.
                    Toast.makeText(this, jsonObject.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            }
            if (requestId.equals(_CurrentID) && tag.equals(_GetIndexAd)) {
                Log.e("_GetIndexAd", jsonObject.toString());
                String success = jsonObject.getString("success");
                String error = jsonObject.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    // adlist is cleared and refilled before RecommendList, so the next page reply
                    // sees the current city's ads.
                    adlist.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        AdvertBean advertBean = new AdvertBean();
                        advertBean.setId(object.getString("id"));
                        advertBean.setPictureUrl(object.getString("pictureUrl"));
                        advertBean.setJumpUrl(object.getString("jumpUrl"));
                        adlist.add(advertBean);
                    }
                    // code and BsApplication.code are set together wherever either changes, so
                    // this call asks for the same city as the other RecommendList calls.
                    RecommendList(code);
                }
            }
            if (requestId.equals(_CurrentID) && tag.equals(_GetTemporary)) {
                Log.e("_GetTemporary", jsonObject.toString());
                String success = jsonObject.getString("success");
                String error = jsonObject.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    advertTemporaryList.clear();
                    TemporaryURL.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        AdvertTemporaryBean advertBean = new AdvertTemporaryBean();
                        advertBean.setId(object.getString("id"));
                        advertBean.setJumpUrl(object.getString("jumpUrl"));
                        advertBean.setPictureUrl(object.getString("pictureUrl"));
                        TemporaryURL.add(object.getString("pictureUrl"));
                        advertTemporaryList.add(advertBean);
                    }
                    // With no temporary ads the whole box is hidden; the banner itself keeps its
                    // previous images.
                    if (advertTemporaryList.size() == 0) {
                        rlayTemporary.setVisibility(View.GONE);
                    } else {
                        rlayTemporary.setVisibility(View.VISIBLE);
                        // Images rotate every 4000 ms with indicator gravity 6, the same settings
                        // as the carousel.
                        banTemporary.setImages(TemporaryURL);
                        banTemporary.setBannerAnimation(Transformer.Default);
                        banTemporary.setImageLoader(new MyImageLoader());
                        banTemporary.setDelayTime(4000);
                        banTemporary.setIndicatorGravity(6);
                        banTemporary.setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(int position) {
                                // The target depends on the jump string's form: an http or https
                                // address opens MainActivity, a string containing $ is split into
                                // mini program fields, and anything else is sent as a mini program
                                // page path. A null or empty string does nothing.
                                if (advertTemporaryList.get(position).getJumpUrl() != null &&
                                        advertTemporaryList.get(position).getJumpUrl().length() != 0) {
                                    if (advertTemporaryList.get(position).getJumpUrl().contains("https://") ||
                                            advertTemporaryList.get(position).getJumpUrl().contains("http://")) {     //URL跳转
                                        String url_tag = "";
                                        // The portal host and unrelated http(s) hosts both get Tag
                                        // 1; only the mall host gets Tag 3.
                                        if (advertTemporaryList.get(position).getJumpUrl().contains("https://www.portal.example")) {
                                            url_tag = "1";

                                        } else if (advertTemporaryList.get(position).getJumpUrl().contains("https://common.mall.example") ||
                                                advertTemporaryList.get(position).getJumpUrl().contains("http://common.mall.example")) {
                                            url_tag = "3";

                                        } else {
                                            //无关url[http://或https开头}
                                            url_tag = "1";
                                        }
                                        Intent intent = new Intent();
                                        intent.putExtra("Url", advertTemporaryList.get(position).getJumpUrl());
                                        intent.putExtra("Tag", url_tag);
                                        intent.setClass(getApplication(), MainActivity.class);
                                        startActivity(intent);
                                    } else {
                                        if (advertTemporaryList.get(position).getJumpUrl().contains("$")) {                                       //跳转
                                            // Example jump value ${a,id1}pages/x: userName is a
                                            // (index 2 to the first comma), path is id1 (comma to
                                            // first }), data2 is pages/x. path and data2 go into
                                            // the request; a value lacking a comma or } makes
                                            // substring throw.
                                            String userName = advertTemporaryList.get(position).getJumpUrl().substring(2, advertTemporaryList.get(position).getJumpUrl().indexOf(","));
                                            String path = advertTemporaryList.get(position).getJumpUrl().substring(advertTemporaryList.get(position).getJumpUrl().indexOf(",") + 1,
                                                    advertTemporaryList.get(position).getJumpUrl().indexOf("}"));
                                            String data2 = advertTemporaryList.get(position).getJumpUrl().substring(advertTemporaryList.get(position).getJumpUrl().indexOf("}") + 1, advertTemporaryList.get(position).getJumpUrl().length());
                                            Log.e("OnBannerClick", userName + " " + path + " " + data2);
                                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                            req.userName = path; // 填小程序原始id
                                            if (data2.length() != 0) {
                                                req.path = data2;
                                            }                 //拉起小程序页面的可带参路径，不填默认拉起小程序首页

                                            // Program type comes from BsApplication.SmallVersion
                                            // here, while the plain-path branch below always asks
                                            // for the release type.
                                            req.miniprogramType = BsApplication.SmallVersion;// 可选打开 开发版，体验版和正式版
                                            BsApplication.wx_api.sendReq(req);
                                        } else {
                                            //跳转
                                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                            // Without $, the whole jump string becomes the page
                                            // path for a fixed program id.
                                            req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                                            req.path = advertTemporaryList.get(position).getJumpUrl();//拉起小程序页面的可带参路径，不填默认拉起小程序首页
                                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                                            BsApplication.wx_api.sendReq(req);
                                        }
                                    }
                                }
                            }
                        });
                        if (TemporaryURL.size() != 0) {
                            banTemporary.start();
                        }
                        // The box is sized from the first ad's image only; later images in the
                        // rotation keep that size.
                        Glide.with(this).load(advertTemporaryList.get(0).getPictureUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                int wi = resource.getWidth();
                                int hi = resource.getHeight();
                                ViewGroup.LayoutParams layoutParams = rlayTemporary.getLayoutParams();//取控件当前的布局参数
                                layoutParams.width = w;// 宽度设为屏幕宽度
                                // Height keeps the image's aspect ratio at full screen width: w
                                // 1080 with a 750x300 image gives 1080*300/750 = 432 px. Computing
                                // hi/wi first would truncate to 0 for any wide image.
                                layoutParams.height = w * hi / wi;
                                rlayTemporary.setLayoutParams(layoutParams);
                            }
                        });
                    }
                }
            }
            // The counters reply has no success check; a missing result or field is caught here
            // and leaves the old labels.
            if (requestId.equals(_CurrentID) && tag.equals(_GetVitalCoefficients)) {
                try {
                    JSONObject object = jsonObject.getJSONObject("result");
                    tvleftnum.setText("参与人数:" + object.getString("totalNumberOfParticipants"));
                    tvmiddle.setText("浏览量:" + object.getString("totalBrowsingVolume"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (requestId.equals(_CurrentID) && tag.equals(_HomeIndex)) {
                try {
                    Log.e("_HomeIndex", jsonObject.toString());
                    String success = jsonObject.getString("success");
                    String error = jsonObject.getString("error");
                    if (success.equals("true") && error.equals("null")) {
                        jsonObject = jsonObject.getJSONObject("result");
                        JSONArray jsonArray = jsonObject.getJSONArray("topCategoryList");
                        // Top is rebuilt on each reply and indexed by select, so bar positions and
                        // Top positions have to stay aligned.
                        Top = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Channel channel = new Channel();
                            channel.setId(object.getInt("id"));
                            channel.setName(object.getString("name"));
                            channel.setPriority(object.getInt("priority"));
                            Top.add(channel);
                        }
                        // A synthetic channel with id -1 goes first as the 最新 tab; select ignores
                        // position 0, so tapping it opens nothing.
                        Channel channel = new Channel();
                        channel.setId(-1);
                        channel.setName("最新");
                        channel.setPriority(-1);
                        Top.add(0, channel);
                        bar.setItems(Top);
                        bar.addOnHorizontalNavigationSelectListener(this);
                        bar.setCurrentChannelItem(0);
                        bar.setVisibility(View.VISIBLE);
                        JSONArray jsonArray1 = jsonObject.getJSONArray("carouselActivityList");
                        shufflist = new ArrayList<>();
                        // ImageURL is cleared and refilled alongside a new shufflist, keeping both
                        // index-aligned for OnBannerClick.
                        ImageURL.clear();
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject object = jsonArray1.getJSONObject(j);
                            ShuffModels shuff = new ShuffModels();
                            shuff.setActivityId(object.getInt("activityId"));
                            shuff.setActivityUrl(object.getString("activityUrl"));
                            shuff.setLogoPicture(object.getString("logoPicture"));
                            shuff.setPriority(object.getInt("priority"));
                            ImageURL.add(object.getString("logoPicture"));
                            shufflist.add(shuff);
                        }
                        banner.setImages(ImageURL);
                        banner.setBannerAnimation(Transformer.Default);
                        banner.setImageLoader(new MyImageLoader());
                        banner.setDelayTime(4000);
                        banner.setIndicatorGravity(6);
                        banner.setOnBannerListener(this);

                        // start and the resize run only with at least one image, so an empty
                        // carousel keeps the 5/8 height set in init.
                        if (ImageURL.size() != 0) {
                            banner.start();
                            Glide.with(this).load(ImageURL.get(0)).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    int wi = resource.getWidth();
                                    int hi = resource.getHeight();
                                    ViewGroup.LayoutParams param = rlayrotation.getLayoutParams();//取控件当前的布局参数
                                    param.width = w;// 宽度设为屏幕宽度
                                    // Same aspect-ratio rule as the temporary box: a 750x300 image
                                    // at w 1080 gives 300*1080/750 = 432 px.
                                    param.height = hi * w / wi;
                                    rlayrotation.setLayoutParams(param);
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestSucceed(String requestId, Object tag, JSONArray jsonArrayOfGet) {

    }

    @Override
    public void requestSucceed(String requestId, Object tag, HashMap map, String result) {

    }

    @Override
    public void requestFailure(String requestId, Object tag, String result) {
        // Failures also end the spinner and both refresh states, passing false so the layout shows
        // them as failed.
        mWaitDialog.closeDialog();
        refreshLayout.finishLoadmore(false);
        refreshLayout.finishRefresh(false);
        Log.e("_Getsms", result);
        try {
            // Shows error.message from a JSON body; a non-JSON result only prints the exception
            // and no toast appears.
            Toast.makeText(this, new JSONObject(result).getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, back included, is consumed and turned into a HomeReceiver broadcast, leaving
        // any navigation to whoever receives it.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("HomeReceiver");
        intent.putExtra("tpye", 0);
        sendBroadcast(intent);
        return true;

    }

    @Override
    public void select(int position) {
        // Position 0 is the synthetic tab, so only real categories open MainActivity, with the
        // channel id in the page URL and Tag 1.
        if (position != 0) {
            Channel channel = Top.get(position);
            Intent intent = new Intent();
            intent.putExtra("Url", "https://www.portal.example/index.html#/consumer/categoryResult?id=" + channel.getId());
            intent.putExtra("Tag", "1");
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void OnBannerClick(int position) {
        // shufflist and ImageURL are index-aligned, so the banner position maps to the clicked
        // activity; a null or empty activity URL does nothing, and only the mall host gets Tag 3.
        if (shufflist.get(position).getActivityUrl() != null &&
                shufflist.get(position).getActivityUrl().length() != 0) {
            String url_tag = "";
            if (shufflist.get(position).getActivityUrl().contains("https://www.portal.example")) {
                url_tag = "1";

            } else if (shufflist.get(position).getActivityUrl().contains("https://common.mall.example") ||
                    shufflist.get(position).getActivityUrl().contains("http://common.mall.example")) {
                url_tag = "3";

            } else {
                //无关url[http://或https开头}
                url_tag = "1";
            }
            Intent intent = new Intent();
            intent.putExtra("Url", shufflist.get(position).getActivityUrl());
            intent.putExtra("Tag", url_tag);
            intent.setClass(getApplication(), MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Name of the city-history preferences file; field initializers run before onCreate, so it is
     * set when init opens sp.
     */
    private String key = "HistoryCity";
    /**
     * Footer view whose text onLoadmore and onRefresh switch between end-of-list and load-more.
     */
    MyRefreshLottieHeader mRefreshLottieHeader;
    /**
     * Receiver registered in init for the location action.
     */
    private Location location;
    /**
     * 定位对象
     */
    private TencentLocation mtencentLocation;  //定位对象

    /**
     * Receives fixes requested by Location(); a usable fix with a known city saves the
     * coordinates, looks up the city code and offers to switch city when it differs from code.
     */
    TencentLocationListener listener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
            // Only error 0 is a usable fix. On any other error, or an unknown city, the method
            // returns before removeUpdates, so updates keep arriving until onDestroy.
            if (error == 0) {
                mtencentLocation = tencentLocation;
            } else {
                Toast.makeText(getApplicationContext(), "请手动打开定位权限或者检查网络", Toast.LENGTH_SHORT).show();
                return;
            }
            // A city of null or Unknown returns early, before removeUpdates, so later fixes can
            // still supply it.
            if (tencentLocation.getCity() == null || tencentLocation.getCity().equalsIgnoreCase("Unknown")) {
                return;
            }
            // Coordinates are stored as strings in the User preferences file on every usable fix,
            // even when no switch is offered.
            SharedPreferences.Editor editor_User = getSharedPreferences("User", MODE_PRIVATE).edit();
            editor_User.putString("latitude", tencentLocation.getLatitude() + "");
            editor_User.putString("longitude", tencentLocation.getLongitude() + "");
            editor_User.commit();
            // The 市 suffix is stripped so the name matches CITY_LIST entries; the label and dialog
            // use the same stripped form.
            String code = FindCode(tencentLocation.getCity().replace("市", ""));
            Log.e("code", code + " " + HomeFreeActivity.this.code + " ");
            // The dialog appears only when the located code differs from the current one;
            // cancelling keeps the current city.
            if (!code.equals(HomeFreeActivity.this.code)) {
                new AlertDialog(HomeFreeActivity.this).builder().setTitleVisibility(View.GONE).setMsg("切换当前" + tencentLocation.getCity().replace("市", "") + "城市，了解身边商友圈。")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tvcity.setText(tencentLocation.getCity().replace("市", ""));
                                BsApplication.code = code;
                                iscity = true;
                                HomeFreeActivity.this.code = code;
                                // Page index reset so the next recommendation reply replaces the
                                // list.
                                skipCount = 0;
                                if (ImageURL.size() != 0) {
                                    banner.stopAutoPlay();
                                }
                                if (TemporaryURL.size() != 0) {
                                    banTemporary.stopAutoPlay();
                                }
                                // Both calls re-register on _CurrentID; the ad reply then restarts
                                // recommendations, whose reply requests the carousel again.
                                GetCarousel();
                                GetIndexAd();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
            // Updates are removed after the first fix with a known city, whether or not the dialog
            // was shown.
            TencentLocationManager locationManager = TencentLocationManager.getInstance(HomeFreeActivity.this.getApplication());
            locationManager.removeUpdates(listener);
        }

        @Override
        public void onStatusUpdate(String s, int i, String s1) {

        }
    };

    /**
     * Starts periodic location updates delivered to listener; the Location receiver calls it only
     * when permission is already granted.
     */
    public void Location() {
        TencentLocationRequest request = TencentLocationRequest.create();  //定位请求信息
        request.setRequestLevel(3);      //请求定位等级
        // Updates are requested every 10000 ms until removeUpdates runs in the listener or in
        // onDestroy.
        request.setInterval(10000);  //定位间隔
        TencentLocationManager locationManager = TencentLocationManager.getInstance(this);    //获取定位实例
        locationManager.requestLocationUpdates(request, listener);     //请求位置
    }

    private boolean iscity = false;
    /**
     * Maps a city name to its code by scanning CITY_LIST in order and returning the first match.
     */
    private String FindCode(String s) {
        for (int i = 0; i < Constants.CITY_LIST.size(); i++) {
            // A top-level entry matches by its own name only when it has exactly one child;
            // otherwise only its children's names are compared, and each parent is checked before
            // its children.
            if (Constants.CITY_LIST.get(i).getName().equals(s)
                    && Constants.CITY_LIST.get(i).getChildren().size() == 1) {
                return Constants.CITY_LIST.get(i).getCode();
            }
            for (int j = 0; j < Constants.CITY_LIST.get(i).getChildren().size(); j++) {
                if (Constants.CITY_LIST.get(i).getChildren().get(j).getName().equals(s)) {
                    return Constants.CITY_LIST.get(i).getChildren().get(j).getCode();
                }
            }
        }
        // No match returns an empty string rather than null, so callers can call equals on the
        // result.
        return "";
    }

    /**
     * Runs on each location broadcast and chooses by permission state: request permission when not
     * yet asked or denied, start updates when granted, and show a tip when further asking is
     * blocked.
     */
    class Location extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int locationAuthInfo = CommonRequestPermissionUtils.getLocationAuthInfo(HomeFreeActivity.this);
            if (locationAuthInfo == CommonRequestPermissionUtils.AUTH_NOT_REQUESTED) { //定位权限还未请求
                Log.e("LocationAuth", "GPS权限还未请求");
                CommonRequestPermissionUtils.requestFineLocation(HomeFreeActivity.this);
            } else if (locationAuthInfo == CommonRequestPermissionUtils.AUTH_GRANTED) { //定位权限已授予
                Log.e("LocationAuth", "GPS权限已授予");
                Location();
            } else if (locationAuthInfo == CommonRequestPermissionUtils.AUTH_DENIED) { //定位权限已拒绝
                Log.e("LocationAuth", "GPS权限已拒绝");
                CommonRequestPermissionUtils.requestFineLocation(HomeFreeActivity.this);
            } else if (locationAuthInfo == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) { //定位权限已拒绝，用户禁止再次询问
                Log.e("LocationAuth", "GPS权限已拒绝，用户禁止再次询问");
                CommonRequestPermissionUtils.showPermissionTip(HomeFreeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }
}
