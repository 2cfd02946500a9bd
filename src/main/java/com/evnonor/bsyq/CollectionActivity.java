/*
 * Shows the results of the Favorite endpoint in one grid and a page of recommended activities for
 * BsApplication.code in a second grid, both loaded through NetVolleyManager. onResume,
 * pull-to-refresh and load-more each send the favourites GET and the recommendation POST together.
 * Both requests register this activity under the same listener id, and requestSucceed tells their
 * responses apart by an action tag. A single skipCount sets the page offset of both requests, and
 * the totalCount from the recommendation response decides when load-more stops. Each successful
 * response rebuilds its grid's adapter over the list gathered so far.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evnonor.bsyq.adapter.CollectionAdapter;
import com.evnonor.bsyq.adapter.MyFragmentAdapter;
import com.evnonor.bsyq.animation.MyRefreshLottieHeader;
import com.evnonor.bsyq.model.CollectionItem;
import com.evnonor.bsyq.model.MyFragmentModel;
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

public class CollectionActivity extends Activity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify, OnRefreshListener, OnLoadmoreListener {

    /**
     * gv lists favourites and gvselect lists recommendations.
     */
    private MyGridView gv,gvselect;
    /**
     * Gathers favourites across pages; it is cleared only when a response arrives while skipCount
     * is 0.
     */
    private ArrayList<CollectionItem> data = new ArrayList<>();
    /**
     * Gathers recommendations across pages, with the same clearing rule as data.
     */
    private ArrayList<MyFragmentModel> Choicenessdata = new ArrayList<>();
    private CollectionAdapter adapter;
    private ImageView ivleft;
    private Context mContext;
    private SmartRefreshLayout refreshLayout;
    MyRefreshLottieHeader mRefreshLottieHeader;
    private RelativeLayout rlaynone,rlaytitle;
    /**
     * Random for each instance. Every request here registers under this key, and every response is
     * checked against it.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    /**
     * Action tags sent with each request and compared in requestSucceed to route the favourites
     * and recommendation responses.
     */
    private String _Collection = UUID.randomUUID().toString();
    private String _GetChoiceness = UUID.randomUUID().toString();
    private DialogUtils mWaitDialog;
    private SharedPreferences share;
    /**
     * Page size for both requests; the trimming in requestSucceed and the check in onLoadmore use
     * a literal 10 that matches it.
     */
    private int maxResultCount = 10;
    /**
     * Zero-based page index shared by both lists; requests send skipCount * maxResultCount as the
     * offset, so page 2 sends 20.
     */
    private int skipCount = 0;
    /**
     * Stays -1 until the first successful recommendation response supplies the server's total.
     */
    private int totalCount = -1;
    private MyFragmentAdapter myFragmentAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        AppManager.getAppManager().addActivity(this);
        mWaitDialog = new DialogUtils(this);
        // The wait dialog starts hidden; each request shows it, and each response or failure
        // closes it.
        mWaitDialog.closeDialog();
        rlaynone = (RelativeLayout) findViewById(R.id.rlaynone);
        rlaytitle = (RelativeLayout) findViewById(R.id.rlaytitle);
        gv = (MyGridView) findViewById(R.id.gv);
        ivleft = (ImageView) findViewById(R.id.ivleft);
        mContext = this;
        ivleft.setOnClickListener(this);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.pv);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setDragRate(0.5f);
        mRefreshLottieHeader = new MyRefreshLottieHeader(this);
        // The Lottie header class serves as the load-more footer, and onLoadmore and onRefresh
        // change its text.
        refreshLayout.setRefreshFooter(mRefreshLottieHeader);
        // Content is disabled while a refresh or load-more runs, so the grids can't be used
        // mid-request.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setEnableScrollContentWhenRefreshed(true);
        share = getSharedPreferences("User", MODE_PRIVATE);
        gvselect = (MyGridView) findViewById(R.id.gvselect);
        data = new ArrayList<CollectionItem>() ;
        gv.setFocusable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return to the screen. skipCount isn't reset here, so the
        // current page is fetched again and replaces itself through the trimming in
        // requestSucceed.
        Collection();
        RecommendList(BsApplication.code);
    }
    private void Collection() {
        mWaitDialog.Show();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        // The offset is skipCount * maxResultCount, so skipCount 1 asks for items 10 to 19 of the
        // favourites.
        NetVolleyManager.GetInstance().getobjactToken(CollectionActivity.this, _CurrentID, _Collection, "https://www.service.example/" +
                "api/services/app/Favorite/GetSpreadActivity?MaxResultCount=" + maxResultCount + "&SkipCount=" + (skipCount * maxResultCount));//Get请求
    }
    private void RecommendList(String code) {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<>();
        map.put("maxResultCount", maxResultCount+"");
        map.put("skipCount", (skipCount * maxResultCount)+"");
        // The city code goes with the page parameters; this response also carries the totalCount
        // used by onLoadmore.
        map.put("cityCode", code);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(CollectionActivity.this, _CurrentID, _GetChoiceness, "https://www.service.example/" +
                "api/services/app/LandingPage/RecommendList", map, null);

    }
    private void GetChoiceness() {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<>();
        map.put("maxResultCount", "10");
        map.put("skipCount",  "" + (skipCount * maxResultCount));
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObject(this, _CurrentID, _GetChoiceness,
                "https://www.service.example/" + "api/services/app/LandingPage/ChoicenessList", map);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivleft:
                finish();
                break;
        }
    }
    @Override
    public void requestSucceed(String requestId, Object action, HashMap headers, String json) {
    }

    @Override
    public void requestSucceed(String requestId, Object action, JSONArray json) {
    }

    @Override
    public void requestSucceed(String requestId, Object action, JSONObject json) {
        mWaitDialog.closeDialog();
        // Both finish calls run for either response, so the first of the two parallel responses to
        // arrive ends the refresh or load-more indicator.
        refreshLayout.finishLoadmore(true);
        refreshLayout.finishRefresh(true);
        Log.e("_Collection", json.toString());
        // Favourites response.
        if (requestId.equals(_CurrentID) && action.equals(_Collection)) {
            try {
                // getString turns a JSON null into the text "null", so the check below accepts
                // only success true together with a null error.
                String success = json.getString("success");
                String error = json.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    JSONArray arr = json.getJSONObject("result").getJSONArray("items");
                    // A response for the first page drops every earlier page.
                    if (skipCount == 0) {
                        data.clear();
                    }
                    // Items past skipCount * 10 are trimmed. With skipCount 1 and size 15, indexes
                    // 14 down to 10 are removed, leaving 10 items before the new page is appended.
                    // A size of exactly skipCount * 10 is left alone.
                    if(data.size()>skipCount * 10&&data.size()<=(skipCount+1) * 10){
                        // Drop the current page so it is replaced by the fresh one
                        for (int i = data.size() - 1; i >= skipCount * 10; i--) {
                            data.remove(i);
                        }
                    }
                    // Each field is read strictly; a missing key throws JSONException, which stops
                    // the rest of the page and keeps the items already added.
                    for (int i = 0; i < arr.length(); i++) {
                        json = arr.getJSONObject(i);
                        CollectionItem item = new CollectionItem();
                        item.setActivityId(json.getInt("activityId"));
                        item.setActivityUrl(json.getString("activityUrl"));
                        item.setStock(json.getInt("stock"));
                        item.setLogoPicture(json.getString("logoPicture"));
                        item.setActivityName(json.getString("activityName"));
                        item.setShopId(json.getInt("shopId"));
                        item.setFinished(json.getBoolean("finished"));
                        item.setEndTime(json.getString("endTime"));
                        data.add(item);
                    }
                    // The empty-state layout appears only when no favourites remain; otherwise a
                    // new adapter over the whole list replaces the previous one.
                    if (data.size() == 0) {
                        rlaynone.setVisibility(View.VISIBLE);
                    } else {
                        adapter = new CollectionAdapter(mContext, data);
                        gv.setAdapter(adapter);
                        rlaynone.setVisibility(View.GONE);
                    }
                } else {
                    JSONObject result = json.optJSONObject("result");
                    // The message comes from result when it is present, else from error; if
                    // neither holds a message, the JSONException is only printed.
                    Toast.makeText(CollectionActivity.this, result != null ? result.getString("message") : json.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Recommendation response; it is the only source of totalCount.
        if (requestId.equals(_CurrentID) && action.equals(_GetChoiceness)) {
            Log.e("_GetChoiceness", json.toString());
            try {
                String success = json.getString("success");
                String error = json.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    JSONObject resultobj = json.getJSONObject("result");
                    // totalCount comes only from this response; onLoadmore uses it together with
                    // the favourites count to stop paging.
                    totalCount = resultobj.getInt("totalCount");
                    JSONArray jsonArray = resultobj.getJSONArray("items");
                    if (skipCount == 0) {
                        Choicenessdata.clear();
                    }
                    // Same trimming as the favourites list, so a page that is fetched again
                    // replaces itself instead of being appended twice.
                    if (Choicenessdata.size() > skipCount * 10 && Choicenessdata.size() <= (skipCount + 1) * 10) {
                        for (int i = Choicenessdata.size() - 1; i >= skipCount * 10; i--) {
                            Choicenessdata.remove(i);
                        }
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject arr = jsonArray.getJSONObject(i);
                        MyFragmentModel model = new MyFragmentModel();
                        model.setActivityId(arr.getInt("activityId"));
                        model.setActivityName(arr.getString("activityName"));
                        model.setActivityUrl(arr.getString("activityUrl"));
                        model.setCondition(arr.getInt("condition"));
                        model.setStockOfFree(arr.getInt("stock"));
                        model.setLogoPicture(arr.getString("logoPicture"));
                        model.setFinished(arr.getBoolean("finished"));
                        model.setEndTime(arr.getString("endTime"));
                        Choicenessdata.add(model);
                    }
                    // Rebuilt on every successful recommendation response; this grid has no
                    // empty-state view.
                    myFragmentAdapter = new MyFragmentAdapter(CollectionActivity.this, Choicenessdata);
                    gvselect.setAdapter(myFragmentAdapter);
                } else {
                    // This branch reads error.details, while the favourites branch reads a message
                    // field.
                    Toast.makeText(CollectionActivity.this, json.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void requestFailure(String requestId, Object action, String json) {
        mWaitDialog.closeDialog();
        // A failure of either request closes the dialog and ends both indicators as failed.
        refreshLayout.finishLoadmore(false);
        refreshLayout.finishRefresh(false);
        Log.e("_Getsms", json);
        try {
            // The body must be JSON with error.message; otherwise no toast appears and the
            // exception is only printed.
            Toast.makeText(this, new JSONObject(json).getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // skipCount advances before the check, so the check is about the page being requested now.
        skipCount++;
        // totalCount starts at -1, so a load-more before any recommendation response already
        // reports no more data. With totalCount 25 and fewer than 30 favourites, paging stops at
        // skipCount 3 (30 > 25). Both requests are still sent after the check.
        if (skipCount * 10 > totalCount && data.size() < skipCount * 10) {
            refreshLayout.finishLoadmoreWithNoMoreData();
            // The footer switches to its end-of-list text until onRefresh restores the pull-up
            // hint.
            mRefreshLottieHeader.SetText("已经到底了");
        }
        Collection();
        RecommendList(BsApplication.code);
    }
    @Override
    public void onRefresh(RefreshLayout layout) {
        // Back to the first page; the responses then clear both lists.
        skipCount = 0;
        // Undoes finishLoadmoreWithNoMoreData so load-more works again after a pull-to-refresh.
        refreshLayout.setLoadmoreFinished(false);
        mRefreshLottieHeader.SetText("上拉加载更多");
        Collection();
        RecommendList(BsApplication.code);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the registration made under _CurrentID before the activity leaves AppManager.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        AppManager.getAppManager().finishActivity(this);
    }
}
