/*
 * Shows a two-column grid of products from a paged products endpoint, either unfiltered or
 * filtered by a title typed into the box. skipCount here is a 1-based page number sent as
 * "current", not a row offset. isSearch and searchKeyword record which list is showing, so
 * load-more and refresh repeat the last submitted query rather than the box's current text. Both
 * request variants use the _GetProducts tag, so one branch of the JSONObject callback parses every
 * page, and a failed request steps the page number back.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.adapter.SearchPageAdapter;
import com.evnonor.bsyq.animation.MyRefreshLottieHeader;
import com.evnonor.bsyq.model.ProductModel;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.tool.RecyclerViewSpacesItemDecoration;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品搜索页
 */
public class SearchPageActivity extends Activity implements OnRefreshListener, OnLoadmoreListener, NetVolleyManager.INetVolleyNotify, View.OnClickListener {

    private ImageView ivleft;
    private EditText edittext;
    private TextView tvSearch;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rv;
    private SearchPageAdapter adapter;
    //定义个标识
    private final String _CurrentID = UUID.randomUUID().toString();
    //获取商品列表
    private final String _GetProducts = UUID.randomUUID().toString();
    //搜索商品
    private final String _GetProductsSearch = UUID.randomUUID().toString();
    MyRefreshLottieHeader mRefreshLottieHeader;
    private DialogUtils mWaitDialog;
    /**
     * Sent as the platform query value; it stays 0 in this class.
     */
    private int platformType = 0;
    //每页返回有多少条数据
    private int maxResultCount = 10;
    //当前页码
    private int skipCount = 1;
    /**
     * -1 until the first response: with skipCount 1, 1 * 10 > -1 makes an early load-more report
     * no more data.
     */
    private int totalCount = -1;
    /**
     * Grid data handed to the adapter; cleared when page 1 arrives and appended to afterwards.
     */
    private ArrayList<ProductModel> pmdata = new ArrayList<>();
    /**
     * Set to true by a non-empty search and to false by an empty one; picks which GetProducts
     * overload load-more and refresh call.
     */
    private boolean isSearch = false;
    //当前已提交的搜索关键字
    private String searchKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchpage);
        AppManager.getAppManager().addActivity(this);
        // init finds the views that initData then configures; initData also sends the first
        // request.
        init();
        initData();
    }


    private void init(){
        ivleft = findViewById(R.id.ivleft);
        edittext = findViewById(R.id.edittext);
        tvSearch = findViewById(R.id.tvSearch);
        refreshLayout = findViewById(R.id.refreshLayout);
        rv = findViewById(R.id.gv);
    }

    private void initData() {
        mWaitDialog = new DialogUtils(this);
        mWaitDialog.closeDialog();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        //拖拽超出
        refreshLayout.setEnableOverScrollDrag(false);
        //越界后回弹
        refreshLayout.setEnableOverScrollBounce(true);
        mRefreshLottieHeader = new MyRefreshLottieHeader(this);
        refreshLayout.setRefreshFooter(mRefreshLottieHeader);
        //刷新时禁止操作内容
        refreshLayout.setDisableContentWhenRefresh(true);
        //加载时禁止操作内容
        refreshLayout.setDisableContentWhenLoading(true);
        //刷新完成后列表可以滑动
        refreshLayout.setEnableScrollContentWhenRefreshed(true);
        //关闭纯滚动模式
        refreshLayout.setEnablePureScrollMode(false);
        //启用嵌套滚动
        refreshLayout.setEnableNestedScroll(true);
        //加载完成后Footer不跟随移动
        refreshLayout.setEnableFooterFollowWhenLoadFinished(false);
        // All four sides get the same x15 dimension as item spacing, truncated to whole pixels by
        // the int cast.
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.put("top_decoration", (int) getResources().getDimension(R.dimen.x15));
        hashMap.put("bottom_decoration", (int) getResources().getDimension(R.dimen.x15));
        hashMap.put("left_decoration", (int) getResources().getDimension(R.dimen.x15));
        hashMap.put("right_decoration", (int) getResources().getDimension(R.dimen.x15));
        rv.addItemDecoration(new RecyclerViewSpacesItemDecoration(hashMap));
        //列表不获取焦点
        rv.setFocusable(false);
        rv.setFocusableInTouchMode(false);
        refreshLayout.setFocusableInTouchMode(false);
        refreshLayout.setFocusable(false);
        //监听事件
        ivleft.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        //配置RecyclerView
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        rv.setLayoutManager(layoutManager);
        // First load: skipCount is 1 and isSearch false, so page 1 of the unfiltered list is
        // requested.
        GetProducts();
    }

    //搜索商品列表
    private void GetProducts(String searchText) {
        // The title is encoded as UTF-8 before anything else; if encoding threw, the exception
        // would be printed and no dialog or request started.
        try {
            String earchurl = URLEncoder.encode(searchText, "utf-8");
            mWaitDialog.Show();
            HashMap<String, String> mapselect = new HashMap<String, String>();
            NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
            NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
            // current is the page number itself: page 3 with size 10 is sent as current=3&size=10.
            String urls = "https://common.shop.example/mall/app/products?platform=" + platformType
                    + "&current=" + skipCount
                    + "&size=" + maxResultCount
                    + "&title=" + earchurl;
            // Tagged _GetProducts like the unfiltered request, so search results use the same
            // parsing branch.
            NetVolleyManager.GetInstance().getobjactHome(SearchPageActivity.this,
                    _CurrentID, _GetProducts, urls, mapselect);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    //获取商品列表
    private void GetProducts() {
        // Same request as the search variant but without the title parameter.
        mWaitDialog.Show();
        HashMap<String, String> mapselect = new HashMap<String, String>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        String urls = "https://common.shop.example/mall/app/products?platform=" + platformType
                + "&current=" + skipCount
                + "&size=" + maxResultCount;
        NetVolleyManager.GetInstance().getobjactHome(SearchPageActivity.this,
                _CurrentID, _GetProducts, urls, mapselect);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // The check runs before the increment. With totalCount 25 and page 3 loaded, 3 * 10 = 30 >
        // 25 marks no more data, and page 4 is not requested.
        if ((skipCount * 10) > totalCount) {
            mRefreshLottieHeader.SetText("已经到底了");
            refreshLayout.finishLoadmoreWithNoMoreData();
            return;
        }
        // Continues whichever list was last chosen. When totalCount is an exact multiple, e.g. 30
        // with page 3 loaded, 30 > 30 fails and page 4 is requested; the end is reported on the
        // following pull.
        skipCount++;
        if (!isSearch){
            GetProducts();
        }else {
            GetProducts(searchKeyword);
        }

    }

    @Override
    public void onRefresh(final RefreshLayout refreshlayout) {
        // Restarts at page 1 of the current list kind and re-enables load-more after an earlier
        // end-of-list.
        skipCount = 1;
        refreshLayout.setLoadmoreFinished(false);
        mRefreshLottieHeader.SetText("上拉加载更多");
        if (!isSearch){
            GetProducts();
        }else {
            GetProducts(searchKeyword);
        }
    }

    @Override
    public void requestSucceed(String arg0, Object arg1, JSONArray arg2) {

    }

    @Override
    public void requestSucceed(String arg0, Object arg1, JSONObject jsonResult) {
        // The dialog and both indicators are closed for every response, then only responses with
        // this activity's id and the _GetProducts tag are parsed.
        mWaitDialog.closeDialog();
        refreshLayout.finishLoadmore(true);
        refreshLayout.finishRefresh(true);
        if (arg0.equals(_CurrentID) && arg1.equals(_GetProducts)) {
            try {
                Log.e("SearchPageActivity", jsonResult.toString());
                int code = jsonResult.getInt("code");
                // Any code other than 200 shows msg as a toast and leaves the grid unchanged.
                if (code == 200) {
                    JSONObject jobj = jsonResult.getJSONObject("data");
                    // Stored from each page and used by onLoadmore's end check.
                    totalCount = jobj.getInt("total");
                    JSONArray jsonArray = jobj.getJSONArray("records");
                    // Page 1 replaces the list; later pages append.
                    if (skipCount == 1) {
                        pmdata.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ProductModel item = new ProductModel();
                        JSONObject itemjson = jsonArray.getJSONObject(i);
                        item.setId(itemjson.getInt("id"));
                        item.setProductNumber(itemjson.getString("productNumber"));
                        item.setProductCategoryId(itemjson.getInt("productCategoryId"));
                        item.setTitle(itemjson.getString("title"));
                        item.setPrice(itemjson.getDouble("price"));
                        item.setMainPictureId(itemjson.getInt("mainPictureId"));
                        item.setMainPictureUrl(itemjson.getString("mainPictureUrl"));
                        item.setDeliveryMethod(itemjson.getString("deliveryMethod"));
                        // storeIds may be absent and falls back to an empty string; every other
                        // field is required, and a missing one throws JSONException, leaving the
                        // earlier items in pmdata without the adapter being notified.
                        if (itemjson.has("storeIds")) {
                            item.setStoreIds(itemjson.getString("storeIds"));
                        } else {
                            item.setStoreIds("");
                        }
                        item.setSalesStoreIds(itemjson.getString("salesStoreIds"));
                        item.setSalesVolume(itemjson.getInt("salesVolume"));
                        item.setTotalStock(itemjson.getInt("totalStock"));
                        item.setMinPrice(itemjson.getDouble("minPrice"));
                        item.setDiscount(itemjson.getString("discount"));
                        item.setStoreType(itemjson.getInt("storeType"));
                        pmdata.add(item);
                    }
                    // The adapter is created once over pmdata; later pages only call
                    // notifyDataSetChanged on it.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new SearchPageAdapter(SearchPageActivity.this, pmdata);
                        rv.setAdapter(adapter);
                    }
                } else {
                    Toast.makeText(SearchPageActivity.this, jsonResult.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (arg0.equals(_CurrentID) && arg1.equals(_GetProductsSearch)) {
            try {
                int code = jsonResult.getInt("code");
                if (code == 200) {
                    JSONObject jobj = jsonResult.getJSONObject("data");

                } else {
                    Toast.makeText(SearchPageActivity.this, jsonResult.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestSucceed(String arg0, Object arg1, HashMap arg2, String arg3) {

    }

    @Override
    public void requestFailure(String arg0, Object arg1, String sms) {
        // Closes the dialog and marks the refresh or load as failed before rolling back the page.
        mWaitDialog.closeDialog();
        Log.e("_Getsms", sms);
        refreshLayout.finishLoadmore(false);
        refreshLayout.finishRefresh(false);
        // The page steps back whenever it is above 1, whichever request failed: a failed load of
        // page 3 returns skipCount to 2, so the next pull retries page 3.
        if (skipCount > 1) {
            skipCount--;
        }
        try {
            // A toast appears only if the message is JSON with error.message; otherwise only the
            // exception is printed.
            JSONObject errorMsg = new JSONObject(sms);
            JSONObject errors = errorMsg.getJSONObject("error");
            Toast.makeText(SearchPageActivity.this, errors.getString("message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivleft:
                finish();
                break;
            case R.id.tvSearch:
                // Empty text switches back to the unfiltered list. Both branches restart at page
                // 1 with load-more enabled again.
                refreshLayout.setLoadmoreFinished(false);
                mRefreshLottieHeader.SetText("上拉加载更多");
                // Only length 0 counts as empty, so text made of spaces is submitted as a search.
                if (edittext.getText().toString().length() == 0){
                    isSearch = false;
                    skipCount = 1;
                    GetProducts();
                }else {
                    isSearch = true;
                    skipCount = 1;
                    // searchKeyword is fixed here and reused by load-more and refresh until the
                    // next press.
                    searchKeyword = edittext.getText().toString();
                    GetProducts(searchKeyword);
                }
                break;
        }
    }

}
