/*
 * Shows the shop's message history page by page in a grid, with pull-to-refresh and load-more. The
 * "Filter" intent extra picks the title and is sent as the filter query. GetMessage builds the URL
 * from skipCount, used as a page index, and maxResultCount. requestSucceed replaces the list for
 * page 0 or appends later pages, and then rebinds a new adapter. onRefresh resets to page 0,
 * onLoadmore moves to the next page, and requestFailure steps the page index back.
 */
package com.evnonor.bsyq.merchants;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.R;
import com.evnonor.bsyq.adapter.MerchantMessageAdapter;
import com.evnonor.bsyq.animation.MyRefreshLottieHeader;
import com.evnonor.bsyq.model.MMesageModel;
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
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统通知
 */

public class MerchantsMessage extends Activity implements NetVolleyManager.INetVolleyNotify , OnRefreshListener, OnLoadmoreListener {

    private ImageView ivleft;
    private TextView tvtitle;
    /**
     * Key under which this activity registers with NetVolleyManager; replies for other keys are
     * skipped.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    /**
     * Tag sent with each history request and compared in requestSucceed.
     */
    private String _GetMessage = UUID.randomUUID().toString();//获取消息历史记录
    private MyGridView gv;
    private DialogUtils mWaitDialog;
    private ArrayList<MMesageModel> data = new ArrayList<>();
    MerchantMessageAdapter adapter;
    private String Filter;
    /**
     * skipCount counts pages, not items; the item offset sent is skipCount * maxResultCount.
     */
    private int maxResultCount = 10;
    private int skipCount = 0;
    /**
     * Stays -1 until the first reply, so before then the end-of-list test in onLoadmore is always
     * true.
     */
    private int totalCount = -1;

    private SmartRefreshLayout refreshLayout;
    /**
     * Used as the refresh footer, and its text is switched between the end-of-list and load-more
     * prompts.
     */
    MyRefreshLottieHeader mRefreshLottieHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchantsmessage);
        AppManager.getAppManager().addActivity(this);
        init();
    }

    private void init() {
        mWaitDialog = new DialogUtils(this);
        mWaitDialog.closeDialog();
        gv = (MyGridView) findViewById(R.id.gv);
        ivleft = (ImageView) findViewById(R.id.ivleft);
        tvtitle = (TextView) findViewById(R.id.tvtitle);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.pv);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableOverScrollBounce(true);//是否启用越界回弹
        refreshLayout.setDragRate(0.5f);
        mRefreshLottieHeader = new MyRefreshLottieHeader(this);
        refreshLayout.setRefreshFooter(mRefreshLottieHeader);
        // Content is locked while refreshing or loading, so the grid cannot be touched while its
        // data is being replaced.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setEnableScrollContentWhenRefreshed(true);

        Filter = getIntent().getStringExtra("Filter");
        // Only "2" selects the important-notice title; any other value gets the
        // system-announcement title.
        if (Filter.equals("2")){
            tvtitle.setText("重要通知");
        }else {
            tvtitle.setText("系统公告");
        }

        ivleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GetMessage();
        gv.setFocusable(false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
    private void GetMessage() {
        mWaitDialog.Show();
        // Re-registering just before each call leaves one listener for _CurrentID.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID,this);
        NetVolleyManager.GetInstance().getobjactmToken(this,
                _CurrentID,
                _GetMessage,
                "https://www.shop.example/api/services/app/SMSLog/GetShopMessageHistory?skipCount=" + skipCount*maxResultCount + "&maxResultCount=" + maxResultCount + "&filter=" + Filter);

    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void requestSucceed(String requestCode, Object requestIndex, JSONObject jObject) {
        mWaitDialog.closeDialog();
        // Both indicators are finished, whichever gesture started the request, and before the
        // reply is matched.
        refreshLayout.finishLoadmore(true);
        refreshLayout.finishRefresh(true);
        Log.e("_GetMessage",jObject.toString());
        if (requestCode.equals(_CurrentID) && requestIndex.equals(_GetMessage)) {
            try {

                String success = jObject.getString("success");
                String error = jObject.getString("error");
                if (success.equals("true") && error.equals("null")){
                    JSONObject jObjectResult = jObject.getJSONObject("result");
                    // Refreshed on every reply, so onLoadmore always compares against the latest
                    // total.
                    totalCount     = jObjectResult.getInt("totalCount");
                    JSONArray jArray = jObjectResult.getJSONArray("items");
                    // Page 0 replaces the list, as on the first load and after onRefresh; later
                    // pages append to it.
                    if (skipCount == 0){
                        data.clear();
                    }

                    for (int i = 0;i < jArray.length();i++){
                        JSONObject jobj = jArray.getJSONObject(i);
                        MMesageModel mmodel = new MMesageModel();
                        //消息内容的标题
                        mmodel.setTitle(jobj.getString("title"));
                        mmodel.setShopMessageHistoryType(jobj.getInt("shopMessageHistoryType"));
                        //参数
                        mmodel.setParameter(jobj.getString("parameter"));
                        mmodel.setDetails(jobj.getString("details"));
                        //图片地址
                        mmodel.setPictureUrl(jobj.getString("pictureUrl"));
                        mmodel.setEntityId(jobj.getInt("entityId"));
                        mmodel.setCreationTime(jobj.getString("creationTime"));
                        mmodel.setMessageType(jobj.getInt("messageType"));
                        data.add(mmodel);
                    }
                    // The toast depends on the combined list, so it appears only when there are no
                    // messages at all.
                    if (data.size() == 0){
                        Toast.makeText(this,"还没有什么消息",Toast.LENGTH_SHORT).show();
                    }
                    // A new adapter is bound over the full list after each page.
                    adapter = new MerchantMessageAdapter(this,data);
                    gv.setAdapter(adapter);
                }else {
                    // Server-reported failure: the "details" text is shown.
                    JSONObject jError = jObject.getJSONObject("error");
                    String detail = jError.getString("details");
                    Toast.makeText(this,detail,Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
    @Override
    public void requestSucceed(String requestCode, Object requestIndex, HashMap response, String jObject) {

    }

    @Override
    public void requestSucceed(String requestCode, Object requestIndex, JSONArray jArray) {

    }

    @Override
    public void requestFailure(String requestCode, Object requestIndex, String error) {
        mWaitDialog.closeDialog();
        // Both indicators are stopped as failed. A skipCount already advanced by onLoadmore is
        // stepped back so the same page is requested again.
        refreshLayout.finishLoadmore(false);
        refreshLayout.finishRefresh(false);
        if (skipCount > 0) {
            skipCount--;
        }
        Log.e("_Getsms",error);
        try {
            // Transport failure: the body is parsed for error.message; a non-JSON body only prints
            // a stack trace.
            JSONObject jObject = new JSONObject(error);
            JSONObject jError = jObject.getJSONObject("error");
            String detail = jError.getString("message");
            Toast.makeText(this,detail,Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadmore(RefreshLayout layout) {
        // The page index is advanced before the request; requestFailure steps it back.
        skipCount++;
        // Example with totalCount 25: page 2 gives 20 > 25, false; page 3 gives 30 > 25, true. The
        // footer is then marked as having no more data, but GetMessage still runs for offset 30.
        // The literal 10 matches maxResultCount's starting value.
        if (skipCount*10 > totalCount){
            layout.finishLoadmoreWithNoMoreData();
            mRefreshLottieHeader.SetText("已经到底了");
        }
        GetMessage();
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // Refresh goes back to page 0, turns load-more on again and restores the footer prompt
        // before fetching.
        skipCount = 0;
        refreshLayout.setLoadmoreFinished(false);
        mRefreshLottieHeader.SetText("上拉加载更多");
        GetMessage();
    }
}
