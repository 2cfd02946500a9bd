/*
 * Shows one shop's header (logo, name, address, favourite state, phone) and a paged grid of its
 * activities, loaded from the shop API for the id passed in the launching Intent. Each request
 * goes through NetVolleyManager under the shared request id _CurrentID with a per-kind tag. Every
 * answer comes back to requestSucceed or requestFailure, which route on that tag. Fields written
 * by the callbacks (isCollected, phoneNumber, skipCount, totalCount, data) drive the click
 * handlers and the next page request. Pull-to-refresh resets paging to page zero, while load-more
 * advances skipCount and reloads both the header and the next page.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.adapter.StoredetailsAdapter;
import com.evnonor.bsyq.animation.MyRefreshLottieHeader;
import com.evnonor.bsyq.merchants.ShopDetailsActivity;
import com.evnonor.bsyq.model.Storedetailsmodel;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.view.MyGridView;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoredetailsActivity extends Activity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify, OnRefreshListener, OnLoadmoreListener{
    private ImageView ivleft,ivicon,ivcollection,ivcall;
    private TextView tvtitle,tvcompanyname,tvcollection,tvadress;
    private RelativeLayout rlayitem;
    private MyGridView gv;
    private SmartRefreshLayout refreshLayout;
    MyRefreshLottieHeader mRefreshLottieHeader;//自定义的刷新样式
    private StoredetailsAdapter adapter;
    private String phoneNumber = "";//联系电话
    /**
     * Starts true, so a tap on either favourite control before the shop information arrives goes
     * down the Remove path. requestSucceed overwrites it from the server's isCollected and after
     * each successful create or remove.
     */
    private boolean isCollected = true;//判断是否已收藏shop
    /**
     * id comes from the Intent extra "id" and is sent in every request; Shopid is filled from the
     * shop information result.
     */
    private String id, Shopid;
    private DialogUtils mWaitDialog;
    /**
     * Per-instance random UUIDs: _CurrentID is the request id handed to NetVolleyManager for every
     * call, and the other four are tags telling the callbacks which of the four requests a
     * response belongs to.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    private String _StoreInformation = UUID.randomUUID().toString();
    private String _ActivityID = UUID.randomUUID().toString();
    private String _Collection = UUID.randomUUID().toString();
    private String _Remove = UUID.randomUUID().toString();
    private ArrayList<Storedetailsmodel> data = new ArrayList<Storedetailsmodel>();
    /**
     * Page size for the activity list; the request's SkipCount is skipCount*maxResultCount, so
     * page 2 sends SkipCount=20.
     */
    private int maxResultCount = 10;
    private int skipCount = 0;
    /**
     * Stays -1 until the first page arrives, so any load-more before then already counts as past
     * the end.
     */
    private int totalCount = -1;//返回一共有多少个

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storedetails);
        Init();
    }

    /**
     * Registers with AppManager (released again in onDestroy), binds views, configures the refresh
     * layout, wires the clicks, then starts the two initial loads. Without an "id" extra, both
     * URLs end in the text "null".
     */
    private void Init(){
        AppManager.getAppManager().addActivity(this);
        mWaitDialog = new DialogUtils(this);
        mWaitDialog.closeDialog();
        ivleft = findViewById(R.id.ivleft);
        tvtitle = findViewById(R.id.tvtitle);
        rlayitem = findViewById(R.id.rlayitem);
        ivicon = findViewById(R.id.ivicon);
        tvcompanyname = findViewById(R.id.tvcompanyname);
        tvcollection = findViewById(R.id.tvcollection);
        tvadress = findViewById(R.id.tvadress);
        ivcollection = findViewById(R.id.ivcollection);
        ivcall = findViewById(R.id.ivcall);
        gv = findViewById(R.id.gv);
        //刷新
        refreshLayout = ((SmartRefreshLayout) findViewById(R.id.pv));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);//是否禁用越界拖动（仿苹果效果）
        refreshLayout.setEnableOverScrollBounce(true);//是否启用越界回弹
        refreshLayout.setDragRate(0.5f);//下拉高度/手指拉动距离 比率
        //刷新底部
        mRefreshLottieHeader = new MyRefreshLottieHeader(this);
        // The Lottie view is installed as the footer, which is why onLoadmore and onRefresh change
        // its text to show the no-more-data and load-more states.
        refreshLayout.setRefreshFooter(mRefreshLottieHeader);//上拉样式设置
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
        refreshLayout.setEnableScrollContentWhenRefreshed(true);//开启刷新或者加载完成时，目标View的自动滚动
        //以上为刷新
        ivleft.setOnClickListener(this);
        tvcollection.setOnClickListener(this);
        ivcollection.setOnClickListener(this);
        ivcall.setOnClickListener(this);
        rlayitem.setOnClickListener(this);

        Intent intent = getIntent();
        id = intent.getStringExtra("id");

        gv.setFocusable(false);
        //下面进行请求数据，1.当前店铺信息，2.当前店铺活动
        StoreInformation(id);
        ActivityID(id);
    }

    /**
     * 当前店铺信息
     */
    private void StoreInformation(String id){
        // The wait dialog shown here is closed by whichever callback answers. The activity is
        // re-registered for _CurrentID before the GET is sent with tag _StoreInformation.
        mWaitDialog.Show();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID,this);
        NetVolleyManager.GetInstance().getobjactToken(this,_CurrentID,_StoreInformation,"https://www.shop-api.example/api/services/app/LandingPage/GetShopInformation?Id="+id);
    }

    /**
     * 收藏shop
     */
    private void collection(){
        // POSTs entityId and type "1" to create a favourite; the answer arrives under tag
        // _Collection, where isCollected and the icon change only if result.code is "0".
        mWaitDialog.Show();
        Map<String,String> map = new HashMap<>();
        map.put("entityId",id);
        map.put("type","1");
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID,this);
        NetVolleyManager.GetInstance().postObjectToken(this,_CurrentID,_Collection,"https://www.shop-api.example/api/services/app/Favorite/Create",map,null);

    }

    /**
     * 当前店铺活动
     */
    private void ActivityID(String id){
        // Fetches one page of the shop's activities. With maxResultCount 10 and skipCount 3, the
        // URL carries MaxResultCount=10&SkipCount=30, and the shop id goes in Filter.
        mWaitDialog.Show();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID,this);
        NetVolleyManager.GetInstance().getobjactToken(this,_CurrentID,_ActivityID,"https://www.shop-api.example/api/services/app/LandingPage/GetAllActivityByShopId?MaxResultCount="+maxResultCount+"&SkipCount="+skipCount*maxResultCount+"&Filter="+id);
    }

    /**
     * 取消收藏
     */
    private void Remove(){
        // Sends EntityId, Type and Description both in the query string and in the map; the answer
        // comes back under tag _Remove.
        mWaitDialog.Show();
        Map map = new HashMap();
        map.put("EntityId",id);
        map.put("Type","1");
        map.put("Description","");
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID,this);
        NetVolleyManager.GetInstance().DeteleObject(this,_CurrentID,_Remove,"https://www.shop-api.example/api/services/app/Favorite/Remove?EntityId="+id+"&Type=1&Description=",map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){                         //打电话
            // Opens the dialer with the number filled in (ACTION_DIAL places no call); nothing
            // happens until the shop information has supplied a non-empty phone number.
            case R.id.ivcall:if (!phoneNumber.equals("")){
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + phoneNumber);
                intent.setData(data);
                startActivity(intent);
            }

                break;            //收藏店铺
            case R.id.ivcollection:
                // Disabled until a callback answers, so repeat taps can't queue more create or
                // remove requests; both favourite branches of requestSucceed and requestFailure
                // turn it back on. Which request is sent depends on the last known isCollected.
                ivcollection.setClickable(false);
                if (!isCollected){
                    collection();
                }else {
                    Remove();
                }

                break;
            case R.id.ivleft:                         //退出页面
                finish();
                break;
            case R.id.rlayitem:                       //跳转店铺详情
                // Hands the same shop id on to ShopDetailsActivity.
                Intent intent = new Intent(this, ShopDetailsActivity.class);
                intent.putExtra("id",id);
                startActivity(intent);
                break;
            case R.id.tvcollection:
                // Same toggle as the icon, but only this view is disabled while the request runs.
                tvcollection.setClickable(false);
                if (!isCollected){
                    collection();
                }else {
                    Remove();
                }
                break;

        }
    }

    @Override
    public void requestSucceed(String requestID, Object tag, JSONObject response) {
        mWaitDialog.closeDialog();
        refreshLayout.finishLoadmore(true);
        refreshLayout.finishRefresh(true);
        //返回shop信息
        if (requestID.equals(_CurrentID) && tag.equals(_StoreInformation)){
            Log.e("_StoreInformation",response.toString());
            try {
                String success = response.getString("success");
                String error = response.getString("error");
                // org.json reads a JSON null as the string "null", so this accepts only
                // success=true with a null error; otherwise the error object's details are shown.
                if (success.equals("true") && error.equals("null")){
                    JSONObject result = response.getJSONObject("result");
                    Shopid = result.getString("id");
                    phoneNumber = result.getString("phoneNumber");
                    isCollected = result.getBoolean("isCollected");//是否已收藏
                    String businessHours = result.getString("businessHours");
                    String name = result.getString("name");
                    String scopeOfBusiness = result.getString("scopeOfBusiness");
                    String signPictureUrl = result.getString("signPictureUrl");
                    String businessCycle = result.getString("businessCycle");
                    String detailAddress = result.getString("detailAddress");
                    ImageLoader.getInstance().displayImage(signPictureUrl,ivicon,BsApplication.options);
                    tvcompanyname.setText(name);
                    tvadress.setText(detailAddress);
                    tvtitle.setText(name);
                    // Icon and label follow the server's favourite flag, which the toggle buttons
                    // then read.
                    if (isCollected){
                        ivcollection.setImageResource(R.mipmap.collection);
                        tvcollection.setText("已收藏");
                    }else {
                        ivcollection.setImageResource(R.mipmap.ancollection);
                        tvcollection.setText("收藏店铺");
                    }
                }else {
                    JSONObject error1 = response.getJSONObject("error");
                    Toast.makeText(this, error1.getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //返回当前店铺活动
        if (requestID.equals(_CurrentID) && tag.equals(_ActivityID)){
            Log.e("_ActivityID",response.toString());
            try {
                String success = response.getString("success");
                String error = response.getString("error");
                if (success.equals("true") && error.equals("null")){
                    JSONObject result = response.getJSONObject("result");
                    // Kept for onLoadmore's end-of-list check.
                    totalCount=result.getInt("totalCount");
                    JSONArray items = result.getJSONArray("items");
                    // Page zero replaces the list (first load or pull-to-refresh); later pages
                    // append to it.
                    if (skipCount==0){
                        data.clear();
                    }
                    for (int i=0; i<items.length(); i++){
                        JSONObject jsonObject = items.getJSONObject(i);
                        Storedetailsmodel storedetailsmodel = new Storedetailsmodel();
                        storedetailsmodel.setActivityId(jsonObject.getInt("activityId"));
                        storedetailsmodel.setActivityUrl(jsonObject.getString("activityUrl"));
                        storedetailsmodel.setOrderTotalOfFree(jsonObject.getInt("orderTotalOfFree"));
                        storedetailsmodel.setSurplus(jsonObject.getInt("surplus"));
                        storedetailsmodel.setCondition(jsonObject.getInt("condition"));
                        storedetailsmodel.setActivityName(jsonObject.getString("activityName"));
                        storedetailsmodel.setLogoPictureUrl(jsonObject.getString("logoPictureUrl"));
                        storedetailsmodel.setEndTime(jsonObject.getString("endTime"));
                        storedetailsmodel.setFinished(jsonObject.getBoolean("finished"));
                        data.add(storedetailsmodel);
                    }
                    // A new adapter is built over the whole accumulated list each time, so the
                    // grid shows every page loaded so far.
                    adapter = new StoredetailsAdapter(this,data);
                    gv.setAdapter(adapter);
                }else {
                    JSONObject error1 = response.getJSONObject("error");
                    Toast.makeText(this, error1.getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //收藏
        if (requestID.equals(_CurrentID) && tag.equals(_Collection)){
            Log.e("_Collection",response.toString());
            try {
                // Re-enabled before parsing, so the buttons come back even if the JSON below
                // throws.
                tvcollection.setClickable(true);
                ivcollection.setClickable(true);
                String success = response.getString("success");
                String error = response.getString("error");
                if (success.equals("true") && error.equals("null")){
                    JSONObject result = response.getJSONObject("result");
                    // Only code "0" flips the state; any other code shows the server's message and
                    // leaves isCollected as it was.
                    if (result.getString("code").equals("0")){
                        Message message = new Message();
                        message.what=0;
                        message.obj="收藏成功";
                        // The toast goes through mHandler as message 0 rather than being shown
                        // directly.
                        mHandler.sendMessage(message);
                        isCollected = true;
                        ivcollection.setImageResource(R.mipmap.collection);
                        tvcollection.setText("已收藏");
                    }else {
                        Message message = new Message();
                        message.what=0;
                        message.obj=result.getString("message");
                        mHandler.sendMessage(message);
                    }
                }else {
                    JSONObject error1 = response.getJSONObject("error");
                    Toast.makeText(this, error1.getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //取消
        if (requestID.equals(_CurrentID) && tag.equals(_Remove)){
            Log.e("_Remove",response.toString());
            try {
                tvcollection.setClickable(true);
                ivcollection.setClickable(true);
                String success = response.getString("success");
                String error = response.getString("error");
                if (success.equals("true") && error.equals("null")){
                    JSONObject result = response.getJSONObject("result");
                    // Mirror of the create branch: code "0" clears isCollected and restores the
                    // uncollected icon and label.
                    if (result.getString("code").equals("0")){
                        Message message = new Message();
                        message.what=0;
                        message.obj="取消成功";
                        mHandler.sendMessage(message);
                        isCollected = false;
                        ivcollection.setImageResource(R.mipmap.ancollection);
                        tvcollection.setText("收藏店铺");
                    }else {
                        Message message = new Message();
                        message.what=0;
                        message.obj=result.getString("message");
                        mHandler.sendMessage(message);
                    }
                }else {
                    JSONObject error1 = response.getJSONObject("error");
                    Toast.makeText(this, error1.getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created while the activity is constructed and bound to that thread's looper; handles only
     * what==0, showing obj as a short toast.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0){
                Toast.makeText(StoredetailsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Array and map responses carry nothing for this screen; only JSONObject responses are
     * handled.
     */
    @Override
    public void requestSucceed(String requestID, Object tag, JSONArray response) {

    }

    @Override
    public void requestSucceed(String requestID, Object tag, HashMap map, String response) {

    }

    /**
     * Ends the dialog and animations as failed and re-enables the favourite controls, whichever
     * request failed.
     */
    @Override
    public void requestFailure(String requestID, Object tag, String response) {
        mWaitDialog.closeDialog();
        refreshLayout.finishLoadmore(false);
        refreshLayout.finishRefresh(false);
        tvcollection.setClickable(true);
        ivcollection.setClickable(true);
        // A failed activity page undoes the skipCount++ from onLoadmore, so the next load-more
        // asks for the same page again; the guard keeps skipCount from going below 0.
        if (requestID.equals(_CurrentID) && tag.equals(_ActivityID) && skipCount > 0) {
            skipCount--;
        }
        Log.e("requestFailure",response);
        try {
            // Expects the error body as JSON with error.message; a non-JSON body only logs the
            // parse exception and shows no toast.
            JSONObject json = new JSONObject(response);
            JSONObject error = json.getJSONObject("error");
            Toast.makeText(this, error.getString("message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances one page and reloads both the header and that page.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        skipCount++;
        // The check uses a fixed 10, equal to maxResultCount. With totalCount 25, skipCount
        // becomes 3 and 30 > 25, so the footer switches to no-more-data; the request for
        // SkipCount=30 is still sent.
        if (skipCount*10>totalCount){
            refreshlayout.finishLoadmoreWithNoMoreData();
            mRefreshLottieHeader.SetText("已经到底了");
        }
        StoreInformation(id);
        ActivityID(id);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Back to page zero so the activity response clears the list, and load-more is re-enabled
        // after an earlier no-more-data state.
        skipCount = 0;
        refreshLayout.setLoadmoreFinished(false);
        mRefreshLottieHeader.SetText("上拉加载更多");
        StoreInformation(id);
        ActivityID(id);
    }

    /**
     * Pairs with addActivity in Init to drop this activity from AppManager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
