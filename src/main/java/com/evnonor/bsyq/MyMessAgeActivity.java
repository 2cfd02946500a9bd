/*
 * Shows the user's message history, one page at a time, in a grid with pull to refresh and pull to
 * load more. Filter from the launching intent picks the title and is sent with every request.
 * GetMessage asks NetVolleyManager for a page, and the answer comes back through the
 * INetVolleyNotify callbacks, matched by two random ids. skipCount is a page index: refresh resets
 * it to 0 and replaces the list, load more raises it and appends, and a failure steps it back.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.adapter.MyMessAgeAdapter;
import com.evnonor.bsyq.animation.MyRefreshLottieHeader;
import com.evnonor.bsyq.model.MyMessAgeMode;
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

public class MyMessAgeActivity extends Activity implements OnRefreshListener, OnLoadmoreListener,
        View.OnClickListener, NetVolleyManager.INetVolleyNotify {

    private MyGridView gv;
    private SmartRefreshLayout refreshLayout;
    private ImageView ivleft;
    private MyMessAgeAdapter adapter;
    private DialogUtils mWaitDialog;
    /**
     * Random for each instance and used as the notify key, so answers meant for this screen come
     * to this listener.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    /**
     * Tag of the message request; requestSucceed checks it to tell this request apart from others
     * under the same key.
     */
    private String _GetMessage = UUID.randomUUID().toString();
    private ArrayList<MyMessAgeMode> data = new ArrayList<>();
    private int maxResultCount = 10;
    /**
     * Counts pages, not items: the request sends skipCount * maxResultCount as its offset.
     */
    private int skipCount = 0;
    /**
     * Stays -1 until the first successful answer, so load more stops straight away before any data
     * has arrived (10 > -1).
     */
    private int totalCount = -1;

    private String Filter;
    MyRefreshLottieHeader mRefreshLottieHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessage);
        AppManager.getAppManager().addActivity(this);
        init();
    }

    private void init() {
        Filter = getIntent().getStringExtra("Filter");
        mWaitDialog = new DialogUtils(this);
        mWaitDialog.closeDialog();
        AppManager.getAppManager().addActivity(this);
        gv = (MyGridView) findViewById(R.id.gv);
        ivleft = (ImageView) findViewById(R.id.ivleft);
        ivleft.setOnClickListener(this);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.pv);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setDragRate(0.5f);
        mRefreshLottieHeader = new MyRefreshLottieHeader(this);
        // The Lottie object is set as the footer, so its text shows the load-more status that
        // onLoadmore and onRefresh set.
        refreshLayout.setRefreshFooter(mRefreshLottieHeader);
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setEnableScrollContentWhenRefreshed(true);
        TextView tvtitle= (TextView) findViewById(R.id.tvtitle);
        // MyMessAgeHomeActivity sends "1" or "2"; "2" gives the activity reminder title and any
        // other value gives the coupon reminder title.
        if (Filter.equals("2")){
            tvtitle.setText("活动提醒");
        }else {
            tvtitle.setText("用劵提醒");
        }
        GetMessage("");
        gv.setFocusable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void GetMessage(String str) {
        mWaitDialog.Show();
        Map<String, String> preparams = new HashMap<String, String>();
        // Removing before adding keeps a single registration under _CurrentID however often
        // GetMessage runs.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, MyMessAgeActivity.this);
        // Example: page 2 with maxResultCount 10 sends skipCount=20, which asks for items 21 to
        // 30.
        NetVolleyManager.GetInstance().getobjactToken(MyMessAgeActivity.this, _CurrentID, _GetMessage, "https://www.app.example/api/services/app/SMSLog/GetUserMessageHistory?maxResultCount=" + maxResultCount + "&skipCount=" + skipCount * maxResultCount + "&Filter=" + Filter);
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
    public void requestSucceed(String tag, Object requestTag, HashMap params, String result) {
        Log.e("stringResult",result.toString());
    }

    @Override
    public void requestSucceed(String tag, Object requestTag, JSONArray result) {
        Log.e("JSONArray",result.toString());
    }

    @Override
    public void requestSucceed(String tag, Object requestTag, JSONObject result) {
        // The dialog and both refresh states are closed for any JSON object answer, before the
        // tags are checked.
        mWaitDialog.closeDialog();
        refreshLayout.finishLoadmore(true);
        refreshLayout.finishRefresh(true);
        Log.e("JSONObject",result.toString());
        if (tag.equals(_CurrentID)) {
            if (requestTag.equals(_GetMessage)) {
                try {
                    String success = result.getString("success");
                    String error = result.getString("error");
                    // Both values are compared as text; getString returns a JSON null as the text
                    // "null", so only success true with a null error is treated as data.
                    if (success.equals("true") && error.equals("null")) {
                        JSONObject jsondata = result.getJSONObject("result");
                        totalCount = jsondata.getInt("totalCount");
                        JSONArray itmesdata = jsondata.getJSONArray("items");
                        // Page 0 replaces the list; later pages add to the end of it.
                        if (skipCount == 0) {
                            data.clear();
                        }
                        for (int i = 0; i < itmesdata.length(); i++) {
                            JSONObject item = itmesdata.getJSONObject(i);
                            MyMessAgeMode model = new MyMessAgeMode();
                            model.setTitle(item.getString("title"));//标题
                            model.setUserMessageHistoryType(item.getInt("userMessageHistoryType"));
                            model.setParameter(item.getString("parameter"));
                            model.setDetails(item.getString("details"));
                            model.setPictureUrl(item.getString("pictureUrl"));//图片
                            model.setEntityId(item.getInt("entityId"));
                            model.setCreationTime(item.getString("creationTime"));//时间
                            model.setMessageType(item.getInt("messageType"));
                            data.add(model);
                        }
                        if (data.size()==0){
                            Toast.makeText(this, "还没有什么消息", Toast.LENGTH_SHORT).show();
                        }
                        // A new adapter over the same list is set after every page.
                        adapter = new MyMessAgeAdapter(this, data);
                        gv.setAdapter(adapter);

                    } else {
                        // On a server-side failure the error object's details text is shown
                        // instead.
                        JSONObject js = result.getJSONObject("error");
                        Toast.makeText(this, js.getString("details"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void requestFailure(String tag, Object requestTag, String message) {
        mWaitDialog.closeDialog();
        refreshLayout.finishLoadmore(false);
        refreshLayout.finishRefresh(false);
        // Steps back over the page that failed, so the next load more asks for it again; at 0
        // nothing changes.
        if (skipCount > 0) {
            skipCount--;
        }
        try {
            // Shows error.message when the failure text is JSON; any other text falls into the
            // catch and no toast is shown.
            JSONObject json = new JSONObject(message);
            Toast.makeText(this, json.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        skipCount++;
        // Stops when the new page would start past the end, using 10 as the page size, equal to
        // maxResultCount. With totalCount 25, pages 1 (10) and 2 (20) load, but page 3 gives 30 >
        // 25, so no request is sent and skipCount goes back to 2.
        if (skipCount * 10 > totalCount) {
            refreshlayout.finishLoadmoreWithNoMoreData();
            mRefreshLottieHeader.SetText("已经到底了");
            skipCount--;
            return;
        }
        GetMessage("");
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        skipCount = 0;
        // Turns load more back on after finishLoadmoreWithNoMoreData turned it off.
        refreshLayout.setLoadmoreFinished(false);
        mRefreshLottieHeader.SetText("上拉加载更多");
        GetMessage("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener, so answers that arrive after the screen closes are not delivered
        // to it.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        AppManager.getAppManager().finishActivity(this);
    }
}
