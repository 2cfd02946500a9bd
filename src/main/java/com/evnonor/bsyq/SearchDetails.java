/*
 * Shows a paged list of search results for the text in the edit box. The intent extra "tag" picks
 * the server endpoint: "1" uses IndexSearch and any other value uses GetMoreList. Each fresh
 * search (resume, the keyboard search action, pull-to-refresh) resets skipCount to 0 and records
 * searchKeyword. Load-more advances skipCount and reuses searchKeyword. Both endpoints answer
 * through the INetVolleyNotify callbacks with the same id and tag, so one JSONObject handler
 * parses either response, replacing the list on page 0 and appending on later pages.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.adapter.SearchDetailAdapter;
import com.evnonor.bsyq.animation.MyRefreshAnimHeader;
import com.evnonor.bsyq.animation.MyRefreshLottieHeader;
import com.evnonor.bsyq.model.SearchItem;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDetails extends Activity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify, OnRefreshListener, OnLoadmoreListener {

    /**
     * Sent with every request; requestSucceed parses only responses whose id equals this
     * per-instance UUID.
     */
    private final String _CurrentID = UUID.randomUUID().toString();
    /**
     * Request tag used by both endpoints, which is why IndexSearch and GetMoreList responses fall
     * into the same parsing branch.
     */
    private final String _IndexSearch = UUID.randomUUID().toString();
    private ImageView ivleft;
    private EditText edput;
    private ImageView ivsearch;
    /**
     * skipCount is a page index, not a row offset: requests send skipCount * maxResultCount, so
     * page 2 asks for rows from offset 20.
     */
    private int maxResultCount = 10;
    private int skipCount = 0;
    // The text of the last search that started a list; load-more pages that search.
    private String searchKeyword = "";
    private RecyclerView gv;
    private String code = "";
    private String Tag = "";
    private ImageView ivdelect;
    private DialogUtils mWaitDialog;
    private long exitTime;
    RefreshLayout refreshLayout;
    MyRefreshAnimHeader mRefreshAnimHeader;
    MyRefreshLottieHeader mRefreshLottieHeader;
    /**
     * Total rows reported by the server, -1 until the first success; a load-more before then gives
     * (0 + 1) * 10 >= -1 and reports no more data.
     */
    private int totalCount = -1;
    private int type = -1;
    SearchDetailAdapter adapter;
    /**
     * Backing list handed to the adapter; cleared on page 0 and appended to on later pages.
     */
    private ArrayList<SearchItem> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchdetails);
        // On the stack, so that Main.Back() (tag "2") closes this screen.
        AppManager.getAppManager().addActivity(this);
        code = getIntent().getStringExtra("code");
        // Tag chooses both the endpoint ("1" for IndexSearch) and the back behaviour ("2" goes
        // through Main, other values finish this screen).
        Tag = getIntent().getStringExtra("tag");
        // init must run here, before onResume, because onResume uses refreshLayout,
        // mRefreshLottieHeader and edput.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every later return to the screen, so the list reloads from
        // page 0 with whatever text the box holds; setLoadmoreFinished(false) re-enables load-more
        // after an earlier end-of-list.
        skipCount = 0;
        refreshLayout.setLoadmoreFinished(false);
        mRefreshLottieHeader.SetText("上拉加载更多");
        searchKeyword = edput.getText().toString();
        if (Tag.equals("1")) {
            IndexSearch(edput.getText().toString());
        } else {
            GetMoreList(edput.getText().toString());
        }
    }

    //初始化控件
    private void init() {
        // The dialog must exist before the first request, which onResume sends.
        mWaitDialog = new DialogUtils(this);
        mWaitDialog.closeDialog();
        refreshLayout = (RefreshLayout) this.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setDragRate(0.5f);
        mRefreshLottieHeader = new MyRefreshLottieHeader(this);
        // The Lottie header object is installed as the footer; its SetText label is what
        // load-more, refresh and search later change.
        refreshLayout.setRefreshFooter(mRefreshLottieHeader);
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);
        refreshLayout.setEnableScrollContentWhenRefreshed(true);
        gv = (RecyclerView) this.findViewById(R.id.gv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 设置布局管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gv.setLayoutManager(layoutManager);
        edput = (EditText) this.findViewById(R.id.edput);
        ivsearch = (ImageView) this.findViewById(R.id.ivsearch);
        ivleft = (ImageView) this.findViewById(R.id.ivleft);
        ivleft.setOnClickListener(this);
        data = new ArrayList<>();
        ivdelect = (ImageView) this.findViewById(R.id.ivdelect);
        ivsearch.setOnClickListener(this);
        gv.setFocusable(false);
        gv.setFocusableInTouchMode(false);
        gv.setHasFixedSize(true);
        ivdelect.setOnClickListener(this);
        ivdelect.setVisibility(View.GONE);
        edput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action performs the same reset as onRefresh and onResume; returning
                // true consumes it, and other actions return false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //搜索
                    skipCount = 0;
                    refreshLayout.setLoadmoreFinished(false);
                    mRefreshLottieHeader.SetText("上拉加载更多");
                    searchKeyword = edput.getText().toString();
                    if (Tag.equals("1")){
                        IndexSearch(edput.getText().toString());
                    }else {
                        GetMoreList(edput.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Sends the filter, page size, row offset and BsApplication.code through postObject; the
     * offset is skipCount * maxResultCount, e.g. 0 for the first page and 10 for the second.
     */
    private void IndexSearch(String filter) {
        mWaitDialog.Show();
        Map<String, String> mapselect = new HashMap<String, String>();
        mapselect.put("maxResultCount", maxResultCount + "");
        mapselect.put("skipCount", (skipCount * maxResultCount) + "");
        mapselect.put("filter", filter);
        mapselect.put("cityCode", BsApplication.code);
        Log.e("IndexSearch", mapselect.toString());
        // Each request registers this activity again as the notify target for _CurrentID before
        // sending.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObject(SearchDetails.this, _CurrentID, _IndexSearch, "https://www.service.example/api/services/app/LandingPage/IndexSearch", mapselect);
    }

    //获取更多列表
    private void GetMoreList(String filter) {
        mWaitDialog.Show();
        // Same paging as IndexSearch but as a GET with every parameter in the query string; only
        // the filter is URL-encoded, and the map stays empty.
        String urls = "https://www.service.example/api/services/app/LandingPage/GetMoreList?maxResultCount=" + maxResultCount
                + "&skipCount=" + (skipCount * maxResultCount)
                + "&filter=" + URLEncoder.encode(filter)
                + "&CityCode=" + BsApplication.code;
        Log.e("GetMoreList", urls);
        HashMap<String, String> mapselect = new HashMap<String, String>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        // Also tagged _IndexSearch, which routes this response into the same parsing branch.
        NetVolleyManager.GetInstance().getobjact(SearchDetails.this, _CurrentID, _IndexSearch, urls, mapselect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen except with tag "2", where Main's Back() is called instead; other
        // keys do nothing here, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Tag.equals("3")) {
                finish();
            } else if (Tag.equals("2")) {
                ((Main) AppManager.getAppManager().GetActivity(Main.class)).Back();
            } else {
                finish();
            }
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        // ivleft follows the same tag rules as the back key; ivdelect empties the box without
        // starting a new search.
        switch (v.getId()) {
            case R.id.ivleft:
                if (Tag.equals("3")) {
                    finish();
                }
                if (Tag.equals("2")) {
                    ((Main) AppManager.getAppManager().GetActivity(Main.class)).Back();
                } else {
                    finish();
                }
                break;
            case R.id.ivdelect:
                edput.setText("");
                break;
        }
    }

    @Override
    public void requestSucceed(String requestID, Object requestTag, HashMap params, String stringResult) {
        // String and array responses are only logged; only the JSONObject overload builds the
        // list.
        Log.e("stringResult", stringResult.toString());
    }

    @Override
    public void requestSucceed(String requestID, Object requestTag, JSONArray JSONArray) {
        Log.e("JSONArray", JSONArray.toString());
    }

    @Override
    public void requestSucceed(String requestID, Object requestTag, JSONObject jsonObject) {
        // The dialog and both indicators are closed for every response, even one with another id
        // or tag, before any parsing.
        mWaitDialog.closeDialog();
        Log.e("JSONObject", jsonObject.toString());
        refreshLayout.finishLoadmore(true);
        refreshLayout.finishRefresh(true);
        if (requestID.equals(_CurrentID)) {
            if (requestTag.equals(_IndexSearch)) {
                try {
                    String success = jsonObject.getString("success");
                    String error = jsonObject.getString("error");
                    // A page is accepted only when "success" reads "true" and "error" reads
                    // "null", as org.json renders a JSON null; otherwise error.details is shown,
                    // and if error is not an object the JSONException is only printed.
                    if (success.equals("true") && error.equals("null")) {
                        // Page 0 replaces the list; later pages append to it.
                        if (skipCount == 0) {
                            data.clear();
                            BsApplication.isReview = false;
                        }
                        JSONObject resultjson = jsonObject.getJSONObject("result");
                        // Stored from each page and compared against in onLoadmore.
                        totalCount = resultjson.getInt("totalCount");
                        JSONArray jsonArray = resultjson.getJSONArray("items");
                        // A missing or mistyped field throws JSONException, leaving the items
                        // already added in data while the adapter is neither built nor updated.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject_item = jsonArray.getJSONObject(i);
                            SearchItem item = new SearchItem();
                            item.setActivityId(jsonObject_item.getInt("activityId"));
                            item.setActivityName(jsonObject_item.getString("activityName"));
                            item.setActivityUrl(jsonObject_item.getString("activityUrl"));
                            item.setCondition(jsonObject_item.getInt("condition"));
                            item.setOrderTotalOfFree(jsonObject_item.getInt("orderTotalOfFree"));
                            item.setLogoPicture(jsonObject_item.getString("logoPicture"));
                            item.setStock(jsonObject_item.getInt("stock"));
                            item.setEndTime(jsonObject_item.getString("endTime"));
                            item.setFinished(jsonObject_item.getBoolean("finished"));
                            data.add(item);
                        }
                        // A new adapter is created only for page 0; later pages pass the same list
                        // to the existing adapter through updateData.
                        if (skipCount == 0) {
                            adapter = new SearchDetailAdapter(SearchDetails.this, data);
                            gv.setAdapter(adapter);
                        } else {
                            adapter.updateData(data);
                        }
                    } else {
                        JSONObject jsonerror = jsonObject.getJSONObject("error");
                        Toast.makeText(SearchDetails.this, jsonerror.getString("details"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void requestFailure(String requestID, Object requestTag, String message) {
        // Closes the dialog and marks the refresh or load as failed before the page rollback and
        // the toast.
        mWaitDialog.closeDialog();
        refreshLayout.finishLoadmore(false);
        refreshLayout.finishRefresh(false);
        // A failed load-more steps back: failing on page 2 returns skipCount to 1, so the next
        // pull asks for page 2 again.
        if (requestID.equals(_CurrentID) && requestTag.equals(_IndexSearch) && skipCount > 0) {
            skipCount--;
        }
        Log.e("_Getsms", message);
        try {
            // A toast appears only if the message is JSON with error.message; any other message
            // just prints the exception.
            JSONObject errorMsg = new JSONObject(message);
            JSONObject errors = errorMsg.getJSONObject("error");
            Toast.makeText(SearchDetails.this, errors.getString("message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The next page is checked before advancing. With totalCount 25, the third load (3 * 10 =
        // 30 >= 25) marks no more data and no request for offset 30 is sent.
        Log.e("下拉", "1111111111111");
        if (((skipCount + 1) * 10) >= totalCount) {
            refreshlayout.finishLoadmoreWithNoMoreData();
            mRefreshLottieHeader.SetText("已经到底了");
            return;
        }
        // Advance only after the check, and page with searchKeyword rather than the box, so text
        // edited without searching keeps paging the old query.
        skipCount++;
        if (Tag.equals("1")){
            IndexSearch(searchKeyword);
        }else {
            GetMoreList(searchKeyword);
        }
    }

    @Override
    public void onRefresh(final RefreshLayout refreshlayout) {
        // Pull-to-refresh resets to page 0, clears the end-of-list state and takes the current box
        // text as the new searchKeyword.
        skipCount = 0;
        refreshLayout.setLoadmoreFinished(false);
        mRefreshLottieHeader.SetText("上拉加载更多");
        Log.e("上拉", "1111111111111");
        searchKeyword = edput.getText().toString();
        if (Tag.equals("1")){
            IndexSearch(edput.getText().toString());
        }else {
            GetMoreList(edput.getText().toString());
        }

    }
}
