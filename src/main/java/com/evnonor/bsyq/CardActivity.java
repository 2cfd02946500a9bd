/*
 * Lists the user's coupons in a grid under four status tabs and pages through them from a server
 * endpoint, with pull-down refresh and pull-up loading. The starting status comes from the
 * launching intent and only picks the highlighted tab in onCreate; onResume sends the first
 * request. Coupon builds each request from filter and skipCount and registers this activity under
 * _CurrentID. requestSucceed replaces or extends the shared data list and rebuilds the adapter,
 * while requestFailure steps skipCount back. skipCount, filter and totalCount are shared by every
 * tab tap, refresh, load-more and response, so each path resets or checks them before calling
 * Coupon.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.adapter.CardAdapter;
import com.evnonor.bsyq.animation.MyRefreshLottieHeader;
import com.evnonor.bsyq.model.CardItem;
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

/**
 * The activity is its own click handler, network listener and refresh/load-more listener, so every
 * callback reads and writes the same paging fields below.
 */
public class CardActivity extends Activity implements View.OnClickListener,
        NetVolleyManager.INetVolleyNotify, OnRefreshListener, OnLoadmoreListener {
    private DialogUtils mWaitDialog;
    private TextView tvWait;
    private TextView tvalready;
    private TextView tvoverdue;
    private TextView tvall;
    private ImageView ivleft;
    private ArrayList<CardItem> data;
    private SmartRefreshLayout refreshLayout;
    private CardAdapter adapter;

    MyRefreshLottieHeader mRefreshLottieHeader;


    private MyGridView gv;

    // 一共多少个
    private int totalCount = -1;

    // 每页几个
    private int maxResultCount = 10;

    /**
     * Zero-based page index, not an item offset: Coupon multiplies it by maxResultCount, so page 2
     * with a page size of 10 asks the server to skip 20 items.
     */
    private int skipCount = 0;

    /**
     * Random key per activity instance under which this screen registers with NetVolleyManager;
     * requestSucceed ignores any response whose requestId differs.
     */
    private String _CurrentID = UUID.randomUUID().toString();

    /**
     * Tag sent with the coupon request and checked in both callbacks, so only that request updates
     * the list or rolls back skipCount.
     */
    private String _GetCoupon = UUID.randomUUID().toString();

    /**
     * Status code string sent as the filter parameter; the tabs set it to "0", "2", "4" or "7".
     */
    private String filter;

    /**
     * Empty-state view, shown when the list holds no coupons after a successful response.
     */
    private RelativeLayout rlaynull;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        AppManager.getAppManager().addActivity(this);
        mWaitDialog = new DialogUtils(this);
        mWaitDialog.closeDialog();
        ivleft = (ImageView) findViewById(R.id.ivleft);
        tvWait = (TextView) findViewById(R.id.tvWait);
        tvalready = (TextView) findViewById(R.id.tvalready);
        tvoverdue = (TextView) findViewById(R.id.tvoverdue);
        tvall = (TextView) findViewById(R.id.tvall);
        gv = (MyGridView) findViewById(R.id.gv);
        rlaynull = (RelativeLayout) findViewById(R.id.rlaynull);
        ivleft.setOnClickListener(this);
        tvWait.setOnClickListener(this);
        tvalready.setOnClickListener(this);
        tvoverdue.setOnClickListener(this);
        tvall.setOnClickListener(this);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.pv);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false); //禁止越界拖动
        refreshLayout.setEnableOverScrollBounce(true);//开启越界回弹功能
        refreshLayout.setDragRate(0.5f);//显示下拉高度/手指真实下拉高度=阻尼效果
        mRefreshLottieHeader = new MyRefreshLottieHeader(this);
        refreshLayout.setRefreshFooter(mRefreshLottieHeader);
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
        refreshLayout.setEnableScrollContentWhenRefreshed(true);//列表数据刷新完成后滚动列表内容

        // The caller must pass a numeric "filter" extra: Integer.parseInt throws
        // NumberFormatException on null or non-numeric text, so the screen cannot open without it.
        filter = getIntent().getStringExtra("filter");
        data = new ArrayList<CardItem>();
        int selectedFilter = Integer.parseInt(filter);
        // This switch only highlights the matching tab; the request itself is sent by onResume,
        // which runs after onCreate. A code other than 0, 2, 4 or 7 leaves every tab unhighlighted
        // but keeps the raw filter string for the request.
        switch (selectedFilter) {
            case 0:
                skipCount = 0;
                tvall.setTextColor(getResources().getColor(R.color.my_o));
                tvall.setBackgroundResource(R.drawable.card_btn);
                tvWait.setTextColor(getResources().getColor(R.color.textbg));
                tvWait.setBackgroundColor(getResources().getColor(R.color.cardbg));
                tvoverdue.setTextColor(getResources().getColor(R.color.textbg));
                tvoverdue.setBackgroundColor(getResources().getColor(R.color.cardbg));
                tvalready.setTextColor(getResources().getColor(R.color.textbg));
                tvalready.setBackgroundColor(getResources().getColor(R.color.cardbg));
                filter = "0";
                break;
            case 2:
                skipCount = 0;
                tvWait.setTextColor(getResources().getColor(R.color.my_o));
                tvWait.setBackgroundResource(R.drawable.card_btn);
                tvalready.setTextColor(getResources().getColor(R.color.textbg));
                tvalready.setBackgroundColor(getResources().getColor(R.color.cardbg));
                tvoverdue.setTextColor(getResources().getColor(R.color.textbg));
                tvoverdue.setBackgroundColor(getResources().getColor(R.color.cardbg));
                tvall.setTextColor(getResources().getColor(R.color.textbg));
                tvall.setBackgroundColor(getResources().getColor(R.color.cardbg));
                filter = "2";
                break;
            case 4:
                skipCount = 0;
                tvalready.setTextColor(getResources().getColor(R.color.my_o));
                tvalready.setBackgroundResource(R.drawable.card_btn);
                tvWait.setTextColor(getResources().getColor(R.color.textbg));
                tvWait.setBackgroundColor(getResources().getColor(R.color.cardbg));
                tvoverdue.setTextColor(getResources().getColor(R.color.textbg));
                tvoverdue.setBackgroundColor(getResources().getColor(R.color.cardbg));
                tvall.setTextColor(getResources().getColor(R.color.textbg));
                tvall.setBackgroundColor(getResources().getColor(R.color.cardbg));
                filter = "4";
                break;
            case 7:
                skipCount = 0;
                tvoverdue.setTextColor(getResources().getColor(R.color.my_o));
                tvoverdue.setBackgroundResource(R.drawable.card_btn);
                tvWait.setTextColor(getResources().getColor(R.color.textbg));
                tvWait.setBackgroundColor(getResources().getColor(R.color.cardbg));
                tvalready.setTextColor(getResources().getColor(R.color.textbg));
                tvalready.setBackgroundColor(getResources().getColor(R.color.cardbg));
                tvall.setTextColor(getResources().getColor(R.color.textbg));
                tvall.setBackgroundColor(getResources().getColor(R.color.cardbg));
                filter = "7";
                break;

            default:
                break;
        }
        gv.setFocusable(false);
    }


    /**
     * Fetches one page for the given status. On a first-page load it also re-enables load-more and
     * resets the footer text, undoing a no-more-data state left by onLoadmore.
     */
    private void Coupon(String filter) {
        mWaitDialog.Show();
        if (skipCount == 0) {
            refreshLayout.setLoadmoreFinished(false);
            mRefreshLottieHeader.SetText("上拉加载更多");
        }
        Map<String, String> param1 = new HashMap<>();
        param1.put("maxResultCount", maxResultCount + "");
        // Offset equals page index times page size; for example skipCount 3 with 10 per page sends
        // "30".
        param1.put("skipCount", skipCount * (maxResultCount) + "");
        param1.put("filter", filter);
        // Removing the entry before setting it keeps a single listener for _CurrentID, even though
        // Coupon runs on every tab tap, refresh, load-more and resume.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, CardActivity.this);
        NetVolleyManager.GetInstance().postObjectToken(this, _CurrentID, _GetCoupon,
                "https://www.api.example/api/services/app/NormalUserMember/Coupon", param1, null);
    }

    /**
     * Each status tab resets to the first page, highlights itself, greys the other three and
     * reloads with its code; the codes match the ones handled in onCreate.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivleft:
                finish();
                break;
            case R.id.tvWait:
                skipCount = 0;
                tvWait.setTextColor(getResources().getColor(R.color.my_o));
                tvWait.setBackgroundResource(R.drawable.card_btn);
                tvalready.setTextColor(getResources().getColor(R.color.textbg));
                tvalready.setBackgroundColor(getResources().getColor(R.color.cardbg));
                tvoverdue.setTextColor(getResources().getColor(R.color.textbg));
                tvoverdue.setBackgroundColor(getResources().getColor(R.color.cardbg));
                tvall.setTextColor(getResources().getColor(R.color.textbg));
                tvall.setBackgroundColor(getResources().getColor(R.color.cardbg));
                filter = "2";
                Coupon(filter);
                break;
            case R.id.tvall:
                skipCount = 0;
                tvall.setTextColor(getResources().getColor(R.color.my_o));
                tvall.setBackgroundResource(R.drawable.card_btn);
                tvWait.setTextColor(getResources().getColor(R.color.textbg));
                tvWait.setBackgroundColor(getResources().getColor(R.color.cardbg));
                tvoverdue.setTextColor(getResources().getColor(R.color.textbg));
                tvoverdue.setBackgroundColor(getResources().getColor(R.color.cardbg));
                tvalready.setTextColor(getResources().getColor(R.color.textbg));
                tvalready.setBackgroundColor(getResources().getColor(R.color.cardbg));
                filter = "0";
                Coupon(filter);
                break;
            case R.id.tvalready:
                skipCount = 0;
                tvalready.setTextColor(getResources().getColor(R.color.my_o));
                tvalready.setBackgroundResource(R.drawable.card_btn);
                tvWait.setTextColor(getResources().getColor(R.color.textbg));
                tvWait.setBackgroundColor(getResources().getColor(R.color.cardbg));
                tvoverdue.setTextColor(getResources().getColor(R.color.textbg));
                tvoverdue.setBackgroundColor(getResources().getColor(R.color.cardbg));
                tvall.setTextColor(getResources().getColor(R.color.textbg));
                tvall.setBackgroundColor(getResources().getColor(R.color.cardbg));
                filter = "4";
                Coupon(filter);
                break;
            case R.id.tvoverdue:
                skipCount = 0;
                tvoverdue.setTextColor(getResources().getColor(R.color.my_o));
                tvoverdue.setBackgroundResource(R.drawable.card_btn);
                tvWait.setTextColor(getResources().getColor(R.color.textbg));
                tvWait.setBackgroundColor(getResources().getColor(R.color.cardbg));
                tvalready.setTextColor(getResources().getColor(R.color.textbg));
                tvalready.setBackgroundColor(getResources().getColor(R.color.cardbg));
                tvall.setTextColor(getResources().getColor(R.color.textbg));
                tvall.setBackgroundColor(getResources().getColor(R.color.cardbg));
                filter = "7";
                Coupon(filter);
                break;
            default:
                break;
        }
    }


    /**
     * Array and map responses are not used by this screen, so these overloads do nothing.
     */
    @Override
    public void requestSucceed(String requestId, Object tag, JSONArray response) {

    }

    @Override
    public void requestSucceed(String requestId, Object tag, HashMap map, String response) {

    }

    /**
     * Parses one page of coupons. The wait dialog and both refresh indicators are closed before
     * the id checks, so any JSON-object response delivered here ends the spinners.
     */
    @Override
    public void requestSucceed(String requestId, Object tag, JSONObject response) {
        mWaitDialog.closeDialog();
        refreshLayout.finishLoadmore(true);
        refreshLayout.finishRefresh(true);
        if (requestId.equals(_CurrentID)) {
            if (tag.equals(_GetCoupon)) {
                Log.e("_GetCoupon", response.toString());
                try {
                    String success = response.getString("success");
                    String error = response.getString("error");
                    // The request counts as a success only when success reads "true" and error
                    // reads as the text "null", which is what getString returns for a JSON null
                    // field.
                    if (success.equals("true") && error.equals("null")) {
                        JSONObject result = response.getJSONObject("result");
                        totalCount = result.getInt("totalCount");
                        JSONArray items = result.getJSONArray("items");
                        // Page 0 replaces the list and later pages append to it; the adapter is
                        // then rebuilt over the whole accumulated list.
                        if (skipCount == 0) {
                            data.clear();
                        }
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            CardItem cardItem = new CardItem();
                            cardItem.setEndIndate(item.getString("endIndate"));
                            cardItem.setTitle(item.getString("title"));
                            cardItem.setActivityUrl(item.getString("activityUrl"));
                            cardItem.setCouponName(item.getString("couponName"));
                            cardItem.setOrderNo(item.getString("orderNo"));
                            cardItem.setLogoPicture(item.getString("logoPicture"));
                            cardItem.setBeginIndate(item.getString("beginIndate"));
                            cardItem.setQuantity(item.getInt("quantity"));
                            cardItem.setOrderStatus(item.getInt("orderStatus"));
                            cardItem.setOrderId(item.getInt("orderId"));
                            cardItem.setSpreadActivityId(item.getInt("spreadActivityId"));
                            cardItem.setIndex(item.getInt("index"));
                            cardItem.setProductType(item.getInt("productType"));
                            data.add(cardItem);
                        }
                        // The check runs on the accumulated list, so the empty view appears only
                        // when no loaded page holds any items.
                        if (data.size() == 0) {
                            rlaynull.setVisibility(View.VISIBLE);
                        } else {
                            rlaynull.setVisibility(View.GONE);
                        }
                        adapter = new CardAdapter(CardActivity.this, data);
                        gv.setAdapter(adapter);
                    } else {
                        // For a server-side error the details text of the error object is shown;
                        // if that field is missing, the JSONException catch only prints the stack
                        // trace.
                        JSONObject error1 = response.getJSONObject("error");
                        String message = error1.getString("details");
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes the indicators as failed. For the coupon request it also steps skipCount back one
     * page, so the next load-more asks for the failed page again; for example, a failure while
     * loading page 2 leaves skipCount at 1.
     */
    @Override
    public void requestFailure(String requestId, Object tag, String msg) {
        mWaitDialog.closeDialog();
        refreshLayout.finishLoadmore(false);
        refreshLayout.finishRefresh(false);
        if (requestId.equals(_CurrentID) && tag.equals(_GetCoupon) && skipCount > 0) {
            skipCount--;
        }
        Log.e("_Getsms", msg);
        try {
            // msg is parsed as a JSON body carrying error.message for the toast; text that is not
            // JSON throws JSONException and only reaches the log.
            JSONObject result = new JSONObject(msg);
            JSONObject error = result.getJSONObject("error");
            String message = error.getString("message");
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The page index is advanced before the end check. For example, totalCount 25 at page 3
        // gives 3 × 10 = 30 > 25, so the footer switches to no-more-data and no request is sent.
        skipCount++;
        // The bound uses a fixed 10, which matches maxResultCount only while that field stays at
        // 10. While totalCount is still -1 because no page has loaded yet, 1 × 10 > -1 stops
        // loading at once.
        if (skipCount * 10 > totalCount) {
            refreshlayout.finishLoadmoreWithNoMoreData();
            mRefreshLottieHeader.SetText("已经到底了");
            return;
        }
        Coupon(filter);
    }

    /**
     * Pull-down refresh returns to page 0 and clears any no-more-data state before reloading.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        skipCount = 0;
        refreshLayout.setLoadmoreFinished(false);
        mRefreshLottieHeader.SetText("上拉加载更多");
        Coupon(filter);
    }

    /**
     * Reloads page 0 each time the screen becomes visible, including right after onCreate and on
     * return from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        skipCount = 0;
        Coupon(filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the _CurrentID listener entry that Coupon set, so this activity is no longer
        // registered for responses.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
    }
}
