/*
 * Shows a list of favorite shops and a grid of recommended activities on one pull-to-refresh
 * screen, and pages both lists together. Every request goes through NetVolleyManager under one
 * listener key, and a second tag decides which branch of requestSucceed parses the reply. onCreate
 * loads the first recommend page, and onResume reloads favorites each time the screen comes to the
 * front. Refresh resets paging to page zero, and load-more advances skipCount and requests the
 * next page of both lists. The shared skipCount drives the request offsets, the clearing of each
 * list and the trimming of a partial last page.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evnonor.bsyq.adapter.MyFragmentAdapter;
import com.evnonor.bsyq.adapter.StoreAdapter;
import com.evnonor.bsyq.animation.MyRefreshLottieHeader;
import com.evnonor.bsyq.model.MyFragmentModel;
import com.evnonor.bsyq.model.StoreItem;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.view.MyGridView;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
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

public class StoreActivity extends Activity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify, OnRefreshListener, OnLoadmoreListener {
    private RelativeLayout rlaynone;
    private MyGridView gv, gvselect;
    private StoreAdapter adapter;
    private ArrayList<StoreItem> data;
    private ImageView ivleft;
    private RelativeLayout rlaytitle;
    private SharedPreferences share;
    private SmartRefreshLayout refreshLayout;
    private DialogUtils mWaitDialog;
    /**
     * Installed as the refresh footer, and its text changes when paging ends and again on refresh.
     */
    MyRefreshLottieHeader mRefreshLottieHeader;
    private MyFragmentAdapter myFragmentAdapter;
    /**
     * Filled only by replies tagged _GetChoiceness and shown in gvselect.
     */
    private ArrayList<MyFragmentModel> Choicenessdata = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        rlaynone = findViewById(R.id.rlaynone);
        AppManager.getAppManager().addActivity(this);
        mWaitDialog = new DialogUtils(this);
        // Starts the dialog hidden; each request shows it and each reply or failure closes it.
        mWaitDialog.closeDialog();
        gv = findViewById(R.id.gv);
        gvselect = findViewById(R.id.gvselect);
        ivleft = findViewById(R.id.ivleft);
        ivleft.setOnClickListener(this);
        rlaytitle = findViewById(R.id.rlaytitle);

        share = getSharedPreferences("User", Activity.MODE_PRIVATE);
        data = new ArrayList<>();
        gv.setFocusable(false);
        refreshLayout = findViewById(R.id.pv);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);//仿苹果回弹阻尼
        refreshLayout.setEnableOverScrollBounce(true);//越界回弹
        refreshLayout.setDragRate(0.5f);//显示下拉高度/手指真实下拉高度=阻尼效果
        mRefreshLottieHeader = new MyRefreshLottieHeader(this);
        refreshLayout.setRefreshFooter(mRefreshLottieHeader);
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作

        refreshLayout.setEnableScrollContentWhenRefreshed(true);
        // Only the recommend list loads here, because onResume runs after onCreate and loads
        // favorites.
        RecommendList(BsApplication.code);
    }

    /**
     * Offsets sent to the server are skipCount times maxResultCount. The favorites URL and the
     * trimming and has-more checks use a literal 10, which equals this value.
     */
    private int maxResultCount = 10;
    private int skipCount = 0;
    /**
     * Stays -1 until a recommend reply sets it.
     */
    private int totalCount = -1;
    private boolean collectionHasMore = true;

    @Override
    protected void onResume() {
        super.onResume();
        Collection();
    }

    /**
     * _CurrentID is the single key this activity listens on. _Collection and _GetChoiceness are
     * tags that tell the two kinds of reply apart.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    private String _Collection = UUID.randomUUID().toString();
    private String _GetChoiceness = UUID.randomUUID().toString();


    /**
     * 收藏列表
     */
    private void Collection() {
        mWaitDialog.Show();
        // Clears any earlier registration under _CurrentID before registering this activity again,
        // so each request is sent with the listener freshly set.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        // Page size is fixed at 10 in the query. With skipCount 2 the URL carries SkipCount=20.
        NetVolleyManager.GetInstance().getobjactToken(this, _CurrentID, _Collection, "https://www.store-app.example/api/services/app/Favorite/GetShop?MaxResultCount=" + 10 + "&SkipCount=" + skipCount * maxResultCount);
    }

    private void GetChoiceness() {
        mWaitDialog.Show();
        Map map = new HashMap<>();
        map.put("maxResultCount", "" + 10);
        map.put("skipCount", skipCount * maxResultCount + "");
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObject(this, _CurrentID, _GetChoiceness, "https://www.store-app.example/api/services/app/LandingPage/ChoicenessList", map);
    }

    private void RecommendList(String code) {
        mWaitDialog.Show();
        Map map = new HashMap<>();
        map.put("maxResultCount", "" + maxResultCount);
        map.put("skipCount", skipCount * maxResultCount + "");
        map.put("cityCode", code);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        // Tagged _GetChoiceness, so requestSucceed parses this reply in its second branch. That
        // branch is also the only place totalCount is read.
        NetVolleyManager.GetInstance().postObjectToken(this, _CurrentID, _GetChoiceness, "https://www.store-app.example/api/services/app/LandingPage/RecommendList", map, null);
    }

    @Override
    public void onClick(View view) {
        int clickId = view.getId();
        if (clickId == R.id.ivleft) {
            finish();
        }
    }

    @Override
    public void requestSucceed(String idCode, Object the, HashMap headerMap, String body) {

    }

    @Override
    public void requestSucceed(String idCode, Object the, JSONObject object) {
        // Runs before the tag checks, so any reply ends the spinner and both pending refresh and
        // load-more states.
        mWaitDialog.closeDialog();
        refreshLayout.finishLoadmore(true);
        refreshLayout.finishRefresh(true);
        Log.e("objectResult", object.toString());
        if (idCode.equals(_CurrentID) && the.equals(_Collection)) {
            try {

                String success = object.getString("success");
                String err = object.getString("error");
                // Both fields are read as strings, and getString turns a JSON null error into
                // "null". A reply counts as success only when the flag is true and the error is
                // null.
                if (success.equals("true") && err.equals("null")) {
                    JSONArray array = object.getJSONObject("result").getJSONArray("items");
                    // Page zero, reached on first load or after onRefresh, replaces the list
                    // rather than appending to it.
                    if (skipCount == 0) {
                        data.clear();
                    }
                    // Trims a partial trailing page before appending so that reloaded page's rows
                    // are not duplicated. It applies when the size is above skipCount*10 and at
                    // most (skipCount+1)*10. For example, with skipCount 1 and 15 items, indices
                    // 14 down to 10 are removed, leaving 10.
                    if (data.size() > skipCount * 10 && data.size() <= (skipCount + 1) * 10) {
                        // drop the partial last page so it is reloaded
                        for (int l = data.size() - 1; l >= skipCount * 10; l--) {
                            data.remove(l);
                        }
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject rr = array.getJSONObject(i);
                        StoreItem sItem = new StoreItem();
                        sItem.setSignPicture(rr.getString("signPicture"));
                        sItem.setDetailAddress(rr.getString("detailAddress"));
                        sItem.setName(rr.getString("name"));
                        sItem.setShopUrl(rr.getString("shopUrl"));
                        sItem.setShopId(rr.getInt("shopId"));
                        data.add(sItem);
                    }
                    // A full page of 10 means more may follow. A page of 7 sets this to false,
                    // which lets onLoadmore stop paging.
                    collectionHasMore = array.length() >= 10;
                    // An empty list shows the rlaynone view instead of the grid.
                    if (data.size() == 0) {
                        rlaynone.setVisibility(View.VISIBLE);
                    } else {
                        // A new adapter is built over the whole accumulated list on each reply,
                        // and it is shown as a single column.
                        adapter = new StoreAdapter(this, data);
                        gv.setAdapter(adapter);
                        gv.setNumColumns(1);
                        rlaynone.setVisibility(View.GONE);
                    }
                } else {
                    // Shows the server's error details. If the error object has no details, the
                    // JSONException below is caught and no toast appears.
                    Toast.makeText(this, object.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (idCode.equals(_CurrentID) && the.equals(_GetChoiceness)) {
            Log.e("_GetChoiceness", object.toString());
            try {
                String success = object.getString("success");
                String err = object.getString("error");
                if (success.equals("true") && err.equals("null")) {
                    JSONObject resultObj = object.getJSONObject("result");
                    // Only the recommend response sets totalCount; onLoadmore also checks whether
                    // the last favorites page was full before ending paging.
                    totalCount = resultObj.getInt("totalCount");
                    JSONArray array = resultObj.getJSONArray("items");

                    if (skipCount == 0) {
                        Choicenessdata.clear();
                    }
                    // Uses the same partial-page trimming as the favorites list, keyed on the same
                    // shared skipCount.
                    if (Choicenessdata.size() > skipCount * 10 && Choicenessdata.size() <= (skipCount + 1) * 10) {
                        // drop the partial last page so it is reloaded
                        for (int l = Choicenessdata.size() - 1; l >= skipCount * 10; l--) {
                            Choicenessdata.remove(l);
                        }
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        MyFragmentModel model = new MyFragmentModel();
                        model.setActivityId(jsonObject.getInt("activityId"));
                        model.setActivityName(jsonObject.getString("activityName"));
                        model.setActivityUrl(jsonObject.getString("activityUrl"));
                        model.setCondition(jsonObject.getInt("condition"));
                        // The JSON field "stock" is stored through setStockOfFree.
                        model.setStockOfFree(jsonObject.getInt("stock"));
                        model.setLogoPicture(jsonObject.getString("logoPicture"));
                        model.setFinished(jsonObject.getBoolean("finished"));
                        model.setEndTime(jsonObject.getString("endTime"));
                        Choicenessdata.add(model);
                    }

                    // Rebuilt over the full list on each reply. Unlike the favorites grid, this
                    // grid has no empty-state view.
                    myFragmentAdapter = new MyFragmentAdapter(this, Choicenessdata);
                    gvselect.setAdapter(myFragmentAdapter);
                } else {
                    Toast.makeText(this, object.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestSucceed(String idCode, Object the, JSONArray object) {

    }

    @Override
    public void requestFailure(String idCode, Object the, String body) {
        // Failures end the spinner and both refresh states the same way a success does, but report
        // them as unsuccessful.
        mWaitDialog.closeDialog();
        refreshLayout.finishLoadmore(false);
        refreshLayout.finishRefresh(false);
        Log.e("_Getsms", body);
        try {
            // The body is expected to be JSON holding error.message. A body that is not JSON, or
            // lacks that field, only prints a stack trace.
            JSONObject object = new JSONObject(body);
            Toast.makeText(this, object.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Incremented before the requests are sent, so they fetch the next page. Going from 0 to 1
        // gives an offset of 10.
        skipCount++;
        // totalCount stays -1 until the first recommend response arrives. With totalCount 25, the
        // third load-more gives skipCount 3 and 30 > 25, so once the last favorites page was not
        // full, no further load-more events fire. The two requests below are still sent for that page.
        if (skipCount * 10 > totalCount && !collectionHasMore) {
            mRefreshLottieHeader.SetText("已经到底了");
            refreshlayout.finishLoadmoreWithNoMoreData();//将不会再次触发加载更多事件
        }
        // Favorites and recommendations always page in step, sharing one skipCount.
        Collection();
        RecommendList(BsApplication.code);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Page zero makes both reply branches clear their lists before adding new rows.
        skipCount = 0;
        // Turns load-more back on after finishLoadmoreWithNoMoreData has switched it off.
        refreshLayout.setLoadmoreFinished(false);
        mRefreshLottieHeader.SetText("上拉加载更多");
        Collection();
        RecommendList(BsApplication.code);
    }
}
