/*
 * Shows the user's browsing history as pages of activities grouped by date. GetHistory posts an
 * offset and page size to the BrowserHistory endpoint, and requestSucceed merges the returned
 * items into mArrayList, a map from date to activity list, while key records each date in the
 * order first seen. A pull-down refresh resets skipCount to the first page, and a pull-up load
 * increments it until the next offset would pass totalCount. A failed request steps skipCount back
 * so the same page is asked for again. After each successful reply the adapter is rebuilt from the
 * map and key list, or an empty-state view is shown when no dates are held.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evnonor.bsyq.adapter.HistoryAdapter;
import com.evnonor.bsyq.animation.MyRefreshLottieHeader;
import com.evnonor.bsyq.model.HistoryItem;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.view.MyListView;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends Activity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify,OnRefreshListener,OnLoadmoreListener {

    private HistoryAdapter adapter;
    private MyListView gv;
    private ImageView ivleft;
    private RelativeLayout rlaynone;
    private DialogUtils mWaitDialog;
    private RelativeLayout rlaytitle;
    private SmartRefreshLayout refreshLayout;
    /**
     * Keyed by the date string from each reply item; HashMap keeps no order, so key carries the
     * display order of dates and is handed to the adapter with it.
     */
    private HashMap<String,List<HistoryItem.ActivityItemsBean>> mArrayList = new HashMap<>();
    private ArrayList<String> key = new ArrayList<>();

    private String _CurrentID = UUID.randomUUID().toString();
    private String _GetHistory = UUID.randomUUID().toString();

    /**
     * skipCount counts pages, not items, and totalCount stays -1 until the first successful reply.
     */
    private int maxResultCount = 10;
    private int skipCount = 0;
    private int totalCount = -1;
    MyRefreshLottieHeader mRefreshLottieHeader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        AppManager.getAppManager().addActivity(this);
        mWaitDialog = new DialogUtils(this);
        // The dialog is created and closed at once; GetHistory shows it for each request and the
        // callbacks close it.
        mWaitDialog.closeDialog();
        rlaynone = (RelativeLayout) findViewById(R.id.rlaynone);
        gv = (MyListView) findViewById(R.id.gv);
        ivleft = (ImageView) findViewById(R.id.ivleft);
        ivleft.setOnClickListener(this);
        rlaytitle = (RelativeLayout) findViewById(R.id.rlaytitle);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.pv);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setDragRate(0.5f);
        mRefreshLottieHeader = new MyRefreshLottieHeader(this);
        // The Lottie header is installed as the footer, so it is the load-more indicator whose
        // text onLoadmore and onRefresh change.
        refreshLayout.setRefreshFooter(mRefreshLottieHeader);
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading( true );
        refreshLayout.setEnableScrollContentWhenRefreshed( true );
        GetHistory();
        gv.setFocusable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void GetHistory(){
        mWaitDialog.Show();
        Map map = new HashMap<>();
        map.put("maxResultCount", "10");
        // The page index becomes an item offset, e.g. skipCount 2 sends "20" with a page size of
        // 10.
        map.put("skipCount", skipCount * maxResultCount +"");
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(this, _CurrentID, _GetHistory, "https://www.shop.example/api/services/app/NormalUserMember/BrowserHistory", map, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivleft:
                finish();
                break;
        }
    }

    @Override
    public void requestSucceed(String messageID, Object tag, JSONObject response) {
        // Both refresh and load-more are ended on every reply, before the ID check, since the
        // layout may be in either state.
        mWaitDialog.closeDialog();
        refreshLayout.finishLoadmore(true);
        refreshLayout.finishRefresh(true);
        Log.e("JSONObject", response.toString());
        if (messageID.equals(_CurrentID) && tag.equals(_GetHistory)){
            Log.e("_GetHistory", response.toString());
            try {
                String success = response.getString("success");
                String error = response.getString("error");
                if (success.equals("true") && error.equals("null")){
                    JSONObject result = response.getJSONObject("result");
                    totalCount = result.getInt("totalCount");
                    JSONArray items = result.getJSONArray("items");
                    // A first-page reply, whether from startup or a refresh, replaces all held
                    // dates instead of appending to them.
                    if (skipCount == 0){//第一页拿数据或者第一刷新
                        mArrayList.clear();
                        key.clear();
                    }
                    for (int i = 0 ; i < items.length(); i++){
                        JSONObject jsonObject = items.getJSONObject(i);
                        JSONArray activityItems = items.getJSONObject(i).getJSONArray("activityItems");
                        // A date already in key, such as one split across two pages, has its new
                        // items appended to the existing list for that date.
                        if (!findata(jsonObject.getString("date"))){
                            List<HistoryItem.ActivityItemsBean> activityItemsBeans = new ArrayList<>();
                            key.add(jsonObject.getString("date"));
                            for (int j = 0 ; j < activityItems.length(); j++){
                                JSONObject jsonObject1 = activityItems.getJSONObject(j);
                                HistoryItem.ActivityItemsBean activityItemsBean = new HistoryItem.ActivityItemsBean();
                                activityItemsBean.setActivityId(jsonObject1.getInt("activityId"));
                                activityItemsBean.setActivityUrl(jsonObject1.getString("activityUrl"));
                                activityItemsBean.setActivityStatus(jsonObject1.getInt("activityStatus"));
                                activityItemsBean.setRestOfStock(jsonObject1.getInt("restOfStock"));
                                activityItemsBean.setShopPrice(jsonObject1.getInt("shopPrice"));
                                activityItemsBean.setLogoPicture(jsonObject1.getString("logoPicture"));
                                activityItemsBean.setActivityName(jsonObject1.getString("activityName"));
                                activityItemsBean.setEndTime(jsonObject1.getString("endTime"));
                                activityItemsBean.setFinished(jsonObject1.getBoolean("finished"));
                                activityItemsBeans.add(activityItemsBean);
                            }
                            mArrayList.put(jsonObject.getString("date"), activityItemsBeans);
                        }else{
                            List<HistoryItem.ActivityItemsBean> activityItemsBeans = mArrayList.get(jsonObject.getString("date"));
                            for (int j = 0 ; j < activityItems.length(); j++){
                                JSONObject jsonObject1 = activityItems.getJSONObject(j);
                                HistoryItem.ActivityItemsBean activityItemsBean = new HistoryItem.ActivityItemsBean();
                                activityItemsBean.setActivityId(jsonObject1.getInt("activityId"));
                                activityItemsBean.setActivityUrl(jsonObject1.getString("activityUrl"));
                                activityItemsBean.setActivityStatus(jsonObject1.getInt("activityStatus"));
                                activityItemsBean.setRestOfStock(jsonObject1.getInt("restOfStock"));
                                activityItemsBean.setShopPrice(jsonObject1.getInt("shopPrice"));
                                activityItemsBean.setLogoPicture(jsonObject1.getString("logoPicture"));
                                activityItemsBean.setActivityName(jsonObject1.getString("activityName"));
                                activityItemsBean.setEndTime(jsonObject1.getString("endTime"));
                                activityItemsBean.setFinished(jsonObject1.getBoolean("finished"));
                                activityItemsBeans.add(activityItemsBean);
                            }
                            mArrayList.put(jsonObject.getString("date"), activityItemsBeans);
                        }

                    }
                    // The size counts dates, not items, so the empty view shows only when no date
                    // group is held.
                    if (mArrayList.size() == 0){
                        rlaynone.setVisibility(View.VISIBLE);
                        rlaytitle.setVisibility(View.VISIBLE);
                    }else{
                        // A new adapter is built over the whole map on every successful page, so
                        // the list is redrawn from the full data.
                        adapter = new HistoryAdapter(HistoryActivity.this, mArrayList, key);
                        gv.setAdapter(adapter);
                        rlaynone.setVisibility(View.GONE);
                        rlaytitle.setVisibility(View.GONE);
                    }
                }else{
                    // Server-side errors report their text in error.details here, while
                    // requestFailure reads error.message.
                    Toast.makeText(this, response.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear search over key, so each lookup costs one comparison per date already held.
     */
    private Boolean findata(String date) {
        for (int i = 0; i < key.size(); i++){
            if (key.get(i).equals(date)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void requestSucceed(String messageID, Object tag, JSONArray response) {

    }

    @Override
    public void requestSucceed(String messageID, Object tag, HashMap headers, String body) {

    }

    @Override
    public void requestFailure(String messageID, Object tag, String error) {
        mWaitDialog.closeDialog();
        refreshLayout.finishLoadmore(false);
        refreshLayout.finishRefresh(false);
        // Undoes the increment made in onLoadmore so the failed page is requested again on the
        // next pull; page 0 is never stepped below zero.
        if (messageID.equals(_CurrentID) && tag.equals(_GetHistory) && skipCount > 0){
            skipCount--;
        }
        Log.e("_Getsms", error);

        try {
            JSONObject result = new JSONObject(error);
            Toast.makeText(this, result.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
        } catch (
                JSONException e)

        {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        skipCount ++;
        // With totalCount 25, pulls ask for offsets 10 and 20, and the third pull (30 > 25) stops
        // with no request; a pull before any reply stops at once because totalCount is still -1.
        if (skipCount * 10 > totalCount){
            refreshLayout.finishLoadmoreWithNoMoreData();
            mRefreshLottieHeader.SetText("已经到底了");
            return;
        }
        GetHistory();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Restarts paging at page 0 and re-enables load-more, which a previous end-of-list may
        // have turned off.
        skipCount = 0;
        this.refreshLayout.setLoadmoreFinished(false);
        mRefreshLottieHeader.SetText("上拉加载更多");
        GetHistory();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener key set in GetHistory before AppManager lets go of this
        // activity.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        AppManager.getAppManager().finishActivity(this);
    }
}
