/*
 * Lists activity records in a paged grid, filtered by one of three tabs, with a recommended grid
 * below; both are driven by pull-to-refresh and load-more. Every request goes through
 * NetVolleyManager under the single key _CurrentID, and requestSucceed routes each reply by its
 * per-instance UUID request code. The pager state skipCount, filter and index is shared by the tab
 * clicks, the refresh callbacks and the reply branches. Sharing is a chain: mHandler message 9
 * leads to GetShareActivity, whose reply fills the rlaycontent card and requests a QR code. The QR
 * reply draws that card to a bitmap, saves it, compresses it and sends it to the WeChat timeline.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.adapter.MyFragmentAdapter;
import com.evnonor.bsyq.adapter.SeedAdapter;
import com.evnonor.bsyq.animation.MyRefreshLottieHeader;
import com.evnonor.bsyq.model.MyFragmentModel;
import com.evnonor.bsyq.model.SeedModel;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.tool.CustomImageSpan;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.view.MyGridView;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back button and the three tab labels, as the network
 * callback for its own requests, and as the refresh and load-more listener of the
 * SmartRefreshLayout, so every event ends up in the methods below.
 */
public class SeedActivity extends Activity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify, OnRefreshListener, OnLoadmoreListener {
    private ImageView ivleft;
    private RelativeLayout rlaynone;
    private MyGridView gv;
    private TextView tvfold, tvseed, tvfailure;
    private DialogUtils mWaitDialog;
    /**
     * Request code shared by RecommendList and GetChoiceness, so both replies go through the same
     * branch that fills gvselect and sets totalCount.
     */
    private String _GetChoiceness = UUID.randomUUID().toString();
    /**
     * Key under which every request in this class is registered and sent; each branch of
     * requestSucceed ignores replies whose result string differs.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    private SmartRefreshLayout refreshLayout;
    /**
     * Request code shared by both Continue overloads.
     */
    private String _GetContinue = UUID.randomUUID().toString();
    private String _GetShareActivity = UUID.randomUUID().toString();
    private SharedPreferences share;
    /**
     * Backing list for gvselect; it is cleared only when skipCount is 0, so load-more appends to
     * it.
     */
    private ArrayList<MyFragmentModel> Choicenessdata = new ArrayList<>();
    private MyGridView gvselect;
    private int maxResultCount = 10;
    /**
     * Page index, not item offset: requests send skipCount * maxResultCount, so page 2 sends "20".
     */
    private int skipCount = 0;
    private int width, height;
    private RelativeLayout rlaytitle;
    /**
     * Backing list for gv, filled from the _GetContinue replies.
     */
    private ArrayList<SeedModel> data;
    private SeedAdapter adapter;
    /**
     * Request code shared by GetCode and GetserialNumber, so both replies go through the QR
     * branch.
     */
    private String _GetCode = UUID.randomUUID().toString();
    private RelativeLayout rlaycontent;
    private ImageView ivproduct, ivcode;
    private TextView tvproduct, tvvice, tvnumber, tvphone, tvaddress, tvprovide, ivsave;
    /**
     * Stays -1 until a _GetChoiceness reply arrives. With -1, the first load-more gives skipCount
     * 1, and 10 > -1 marks the list as ended.
     */
    private int totalCount = -1;
    /**
     * Holds the decoded QR image, then the card screenshot, then the compressed share image;
     * onDestroy recycles whatever it holds last.
     */
    private Bitmap b;
    /**
     * productType sent by Continue and passed to SeedAdapter. The tabs set it to "2" (tvfold), "1"
     * (tvseed) or "3" (tvfailure).
     */
    private String filter = "1";
    /**
     * Slot (0 to 2) where the ivselect indicator currently rests; each tab animation starts from
     * width * index.
     */
    private int index = 0;
    MyRefreshLottieHeader mRefreshLottieHeader;
    private MyFragmentAdapter myFragmentAdapter;
    private ImageView ivselect;
    /**
     * Passed to SeedAdapter; only what == 9 is handled, and any other message is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9:
                    // The cast requires obj to be a SeedModel for message 9; the activity id is
                    // turned into a string for the query.
                    SeedModel model = (SeedModel) msg.obj;
                    GetShareActivity(model.getActivityId() + "");
                    break;
            }
        }
    };
    /**
     * Read from the "User" preferences with "" as default and passed to every new SeedAdapter.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seed);
        AppManager.getAppManager().addActivity(this);
        mWaitDialog = new DialogUtils(this);
        mWaitDialog.closeDialog();
        rlaynone = (RelativeLayout) findViewById(R.id.rlaynone);
        gv = (MyGridView) findViewById(R.id.gv);
        ivleft = (ImageView) findViewById(R.id.ivBack);
        ivleft.setOnClickListener(this);
        rlaytitle = (RelativeLayout) findViewById(R.id.rlaytitle);
        gvselect = (MyGridView) findViewById(R.id.gvselect);
        rlaycontent = (RelativeLayout) findViewById(R.id.rlaycontent);
        ivproduct = (ImageView) findViewById(R.id.ivproduct);
        tvproduct = (TextView) findViewById(R.id.tvproduct);
        tvvice = (TextView) findViewById(R.id.tvvice);
        tvnumber = (TextView) findViewById(R.id.tvnumber);
        tvphone = (TextView) findViewById(R.id.tvphone);
        tvaddress = (TextView) findViewById(R.id.tvaddress);
        tvprovide = (TextView) findViewById(R.id.tvprovide);
        ivcode = (ImageView) findViewById(R.id.ivcode);
        ivsave = (TextView) findViewById(R.id.ivsave);
        tvfold = (TextView) findViewById(R.id.tvfold);
        tvseed = (TextView) findViewById(R.id.tvseed);
        ivselect = (ImageView) findViewById(R.id.ivselect);
        tvfailure = (TextView) findViewById(R.id.tvfailure);
        data = new ArrayList<>();
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.pv);
        tvfold.setOnClickListener(this);
        tvseed.setOnClickListener(this);
        tvfailure.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);//禁止越界拖动
        refreshLayout.setEnableOverScrollBounce(true);//是否启用越界回弹
        refreshLayout.setDragRate(0.5f);//显示下拉高度/手指真实下拉高度=阻尼效果
        mRefreshLottieHeader = new MyRefreshLottieHeader(this);
        // The same header object serves as the load-more footer; Continue, onLoadmore and
        // onRefresh switch its text between the load-more prompt and the end-of-list notice.
        refreshLayout.setRefreshFooter(mRefreshLottieHeader);//添加底部加载视图
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止列表的操作
        refreshLayout.setEnableScrollContentWhenRefreshed(true);//是否在刷新完成时滚动列表显示新的内容
        // Mode 0 is Context.MODE_PRIVATE.
        share = getSharedPreferences("User", 0);
        userId = share.getString("userId", "");
        gv.setFocusable(false);
        // Both requests are in flight at once under _CurrentID; their replies are told apart only
        // by request code.
        Continue();
        RecommendList(BsApplication.code);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 缩小字号直到文字能在给定宽度内显示
     *
     * @param tv    目标控件
     * @param width 可用宽度
     * @param text  要显示的文字
     * @return 最终字号（像素）
     */
    public static float adjustTvTextSize(TextView tv, int width, String text) {
        // 额外预留的边距
        int padding = 10;
        // 控件可见宽度
        int avilWidth = width - tv.getPaddingLeft() - tv.getPaddingRight() - padding;
        // If the paddings plus the 10-pixel reserve use up the whole width, the current size is
        // returned and the view is left as it is. For example, width 30 with 10 pixels of padding
        // on each side leaves 0.
        if (avilWidth <= 0) {
            return tv.getPaint().getTextSize();
        }
        // 获取tv的画笔对象
        TextPaint tp = new TextPaint(tv.getPaint());
        // Measures with a copy of the paint so the view is changed only once, at the end. Each
        // pass drops one pixel; text that measures 220 at size 40 against 200 available shrinks
        // step by step until it fits.
        float size = tp.getTextSize();
        // 当字符串长度大于控件的可见长度时
        while (tp.measureText(text) > avilWidth) {
            // 字体大小递减
            size--;
            tp.setTextSize(size);
        }

        // The unit is set to pixels because the size came from the paint in pixels; the default sp
        // unit would scale it a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return size;
    }

    /**
     * Asks for the share details of one activity; the id travels in the query string. The reply,
     * handled under _GetShareActivity, fills the share card and then requests the QR code.
     */
    private void GetShareActivity(String id) {
        // The wait dialog is closed again at the top of requestSucceed and requestFailure.
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactToken(this, _CurrentID, _GetShareActivity, "https://www.shop.example/api/services/app/NormalUserMember/GetShareActivity?activityId=" + id);
    }

    /**
     * DCIM folder on external storage, with a trailing separator; the QR branch saves its
     * screenshots into a "Bs" subfolder of it.
     */
    private String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator;

    /**
     * Fills the share card straight from a list item and then asks for QR type "1"; the QR reply
     * takes the same screenshot-and-share path as the server-driven chain.
     */
    private void ShareLine(SeedModel model) {
        mWaitDialog.Show();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Overwrites the width and height fields with the display size.
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        ImageLoader.getInstance().displayImage(model.getLogoPicture(), ivproduct);
        tvproduct.setText(model.getActivityName());
        tvnumber.setText("需" + model.getGap() + "人查看");
        tvprovide.setText("由" + model.getShopName() + "提供");
        tvaddress.setText("地址：" + model.getShopAddress());
        tvphone.setText("电话：" + model.getShopPhone());
        // A placeholder character "1" is put in front of the name, and the image span covering
        // just that first character draws the icon in its place. This replaces the plain text set
        // a few lines above.
        SpannableString spannableString = new SpannableString("1" + model.getActivityName());
        CustomImageSpan customImageSpan = new CustomImageSpan(this, R.mipmap.ivshareseed, 1, tvproduct);
        spannableString.setSpan(customImageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvproduct.setText(spannableString);
        shareTitle = model.getShareTitle();
        shareDesc = model.getShareDesc();
        // Called last, so the QR request goes out only after every card field is filled.
        GetCode(model.getActivityId() + "", "1");
    }

    /**
     * 获取活动列表
     */
    private void Continue() {
        mWaitDialog.Show();
        if (skipCount == 0) {
            // On page 0, the footer's finished state and text are reset so that a tab switch can
            // page again after an earlier end of list.
            refreshLayout.setLoadmoreFinished(false);
            mRefreshLottieHeader.SetText("上拉加载更多");
        }
        Map<String, String> map = new HashMap<>();
        map.put("maxResultCount", maxResultCount + "");
        // Converts the page index into the item offset the server expects.
        map.put("skipCount", (skipCount * maxResultCount) + "");
        map.put("productType", filter);
        // Registers this activity again under _CurrentID before each request so the reply reaches
        // requestSucceed.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(this, _CurrentID, _GetContinue, "https://www.shop.example/api/services/app/NormalUserMember/ContinueActivityList", map, null);
    }

    /**
     * 按关键字获取活动列表
     */
    private void Continue(String res) {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<>();
        map.put("maxResultCount", maxResultCount + "");
        map.put("skipCount", (skipCount * maxResultCount) + "");
        map.put("productType", filter);
        map.put("filter", res);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(this, _CurrentID, _GetContinue, "https://www.shop.example/api/services/app/NormalUserMember/ContinueActivityList", map, null);
    }

    /**
     * 微信码
     */
    private void GetCode(String id, String QrCodeType) {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<>();
        map.put("activityId", id);
        Log.e("GetCode", map.toString());
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactToken(this, _CurrentID, _GetCode, "https://www.shop.example/api/services/app/Activity/GetWxQrCodeOfActivityDetailPage?activityId=" + id + "&QrCodeType=" + QrCodeType);
    }

    /**
     * 微信码
     */
    private void GetserialNumber(String id, String QrCodeType, String SerialNumber) {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<>();
        map.put("activityId", id);
        Log.e("GetCode", map.toString());
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactToken(this, _CurrentID, _GetCode, "https://www.shop.example/api/services/app/Activity/GetWxQrCodeOfActivityDetailPage?activityId=" + id + "&QrCodeType=" +
                QrCodeType + "&SerialNumber=" + SerialNumber);
    }

    /**
     * Pages along with the tab list using the same skipCount; its reply is registered under
     * _GetChoiceness, so it refills gvselect and updates totalCount.
     */
    private void RecommendList(String code) {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<>();
        map.put("maxResultCount", maxResultCount + "");
        map.put("skipCount", (skipCount * maxResultCount) + "");
        map.put("cityCode", code);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(this, _CurrentID, _GetChoiceness, "https://www.shop.example/api/services/app/LandingPage/RecommendList", map, null);
    }

    /**
     * 获取精选活动
     */
    private void GetChoiceness() {
        mWaitDialog.Show();
        Map<String, String> map = new HashMap<>();
        map.put("maxResultCount", "10");
        map.put("skipCount", (skipCount * maxResultCount) + "");
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(this, _CurrentID, _GetChoiceness, "https://www.shop.example/api/services/app/LandingPage/ChoicenessList", map, null);
    }

    /**
     * Each tab colours its own label, returns to page 0, sets filter, reloads, and slides the
     * indicator from its current slot to the tab's slot: tvfold is slot 0, tvseed slot 1 and
     * tvfailure slot 2.
     */
    @Override
    public void onClick(View view) {
        Animation animation;
        int width;
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvfold:
                tvfold.setTextColor(getResources().getColor(R.color.orangebtn));
                tvseed.setTextColor(getResources().getColor(R.color.textbg));
                tvfailure.setTextColor(getResources().getColor(R.color.textbg));
                skipCount = 0;
                filter = "2";
                Continue();
                // This local width hides the field. Going from slot 2 to tvfold, for example, the
                // animation moves from 2 * width to 0.
                width = ivselect.getWidth();
                animation = new TranslateAnimation(width * index, width * 0, 0, 0);
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(100);
                ivselect.startAnimation(animation);
                // fillAfter leaves the view drawn at the end offset while its layout position
                // stays put, so the next animation must start from width * index; that is why
                // index is updated after each start.
                index = 0;
                break;
            case R.id.tvseed:
                tvfold.setTextColor(getResources().getColor(R.color.textbg));
                tvseed.setTextColor(getResources().getColor(R.color.orangebtn));
                tvfailure.setTextColor(getResources().getColor(R.color.textbg));
                skipCount = 0;
                filter = "1";
                Continue();
                width = ivselect.getWidth();
                animation = new TranslateAnimation(width * index, width * 1, 0, 0);
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(100);
                ivselect.startAnimation(animation);
                index = 1;
                break;
            case R.id.tvfailure:
                tvfold.setTextColor(getResources().getColor(R.color.textbg));
                tvfailure.setTextColor(getResources().getColor(R.color.orangebtn));
                tvseed.setTextColor(getResources().getColor(R.color.textbg));
                skipCount = 0;
                filter = "3";
                Continue();
                width = ivselect.getWidth();
                animation = new TranslateAnimation(width * index, width * 2, 0, 0);
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(100);
                ivselect.startAnimation(animation);
                index = 2;
                break;
        }
    }

    String ShareText;
    String shareTitle, shareDesc;//分享的标题,和描述

    @Override
    public void requestSucceed(String result, Object requestCode, JSONObject jsonObject) {
        // Closes the dialog and finishes both refresh and load-more on every reply, before any
        // branch runs, so the indicators stop even for share and QR replies. The branches are
        // separate ifs, each checking key and code.
        mWaitDialog.closeDialog();
        refreshLayout.finishLoadmore(true);
        refreshLayout.finishRefresh(true);
        if (result.equals(_CurrentID) && requestCode.equals(_GetContinue)) {
            Log.e("_GetContinue", jsonObject.toString());
            try {
                // getString turns a JSON boolean into "true" or "false", so the check works
                // whether the server sends a boolean or a string.
                String success = jsonObject.getString("success");
                if (success.equals("true")) {
                    JSONObject object = jsonObject.getJSONObject("result");
                    JSONArray array = object.getJSONArray("items");
                    // Page 0 replaces the list; later pages append to it.
                    if (skipCount == 0) {
                        data.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object1 = array.getJSONObject(i);
                        SeedModel model = new SeedModel();
                        // Every key is read with a throwing getter. A missing key jumps to the
                        // catch, which keeps the items already added but leaves the grid's adapter
                        // unchanged for this reply.
                        model.setActivityId(object1.getInt("activityId"));
                        model.setActivityName(object1.getString("activityName"));
                        model.setEndTime(object1.getString("endTime"));
                        model.setGap(object1.getInt("gap"));
                        model.setShareUrl(object1.getString("shareUrl"));
                        model.setLogoPicture(object1.getString("logoPicture"));
                        model.setActivityUrl(object1.getString("activityUrl"));
                        model.setStockOfFree(object1.getInt("stockOfFree"));
                        model.setIsSoldOut(object1.getBoolean("isSoldOut"));
                        model.setStatus(object1.getInt("status"));
                        model.setProductId(object1.getInt("productId"));
                        model.setShareTitle(object1.getString("shareTitle"));
                        model.setShareDesc(object1.getString("shareDesc"));
                        model.setFinished(object1.getBoolean("finished"));
                        model.setShareUrl(object1.getString("shareUrl"));
                        model.setDiscount(object1.getDouble("discount"));
                        model.setShopName(object1.getString("shopName"));
                        model.setShopPhone(object1.getString("shopPhone"));
                        model.setShopAddress(object1.getString("shopAddress"));
                        model.setSerialNumber(object1.getString("serialNumber"));
                        data.add(model);
                    }
                    // An empty merged list shows rlaynone. Otherwise a new SeedAdapter is built
                    // over the whole list, with mHandler and the current filter.
                    if (data.size() == 0) {
                        rlaynone.setVisibility(View.VISIBLE);
                    } else {
                        adapter = new SeedAdapter(this, data, userId, mHandler, filter);
                        gv.setAdapter(adapter);
                        rlaynone.setVisibility(View.GONE);
                    }
                } else {
                    // On a non-success reply, the server's error details are shown as a toast.
                    Toast.makeText(this, jsonObject.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (result.equals(_CurrentID) && requestCode.equals(_GetChoiceness)) {
            Log.e("_GetChoiceness", jsonObject.toString());
            try {
                String success = jsonObject.getString("success");
                // A JSON null under "error" reads back as the string "null", so this test demands
                // success and no error object; if the key is absent, getString throws.
                String error = jsonObject.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    JSONObject object = jsonObject.getJSONObject("result");
                    // Stored for the end-of-list check in onLoadmore.
                    totalCount = object.getInt("totalCount");
                    JSONArray array = object.getJSONArray("items");
                    if (skipCount == 0) {
                        Choicenessdata.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object1 = array.getJSONObject(i);
                        MyFragmentModel model = new MyFragmentModel();
                        model.setActivityId(object1.getInt("activityId"));
                        model.setActivityName(object1.getString("activityName"));
                        model.setActivityUrl(object1.getString("activityUrl"));
                        model.setCondition(object1.getInt("condition"));
                        // The server's "stock" value is stored in the model's StockOfFree field.
                        model.setStockOfFree(object1.getInt("stock"));
                        model.setLogoPicture(object1.getString("logoPicture"));
                        Choicenessdata.add(model);
                    }
                    // Rebuilt over the full list each time, so appended pages show up together
                    // with the earlier ones.
                    myFragmentAdapter = new MyFragmentAdapter(this, Choicenessdata);
                    gvselect.setAdapter(myFragmentAdapter);
                } else {
                    Toast.makeText(this, jsonObject.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (result.equals(_CurrentID) && requestCode.equals(_GetCode)) {
            try {
                String success = jsonObject.getString("success");
                String error = jsonObject.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    JSONObject object = jsonObject.getJSONObject("result");
                    // A code of -1 means the server returned a message instead of an image; that
                    // message is shown as a long toast.
                    int i = object.getInt("code");
                    if (i == -1) {
                        Toast.makeText(this, object.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        // "data" is a Base64 image. stringtoBitmap returns null when decoding
                        // fails, and that null is then set on ivcode.
                        b = stringtoBitmap(object.getString("data"));
                        ivcode.setImageBitmap(b);
                        // 等二维码绘制完成后截图、压缩并分享到微信
                        new Handler().postDelayed(new Runnable() {
                            // Runs one second later on the looper of the thread that created this
                            // Handler; the screenshot, file writes, compression and send all
                            // happen there in one pass.
                            @Override
                            public void run() {
                                try {
                                    // Draws rlaycontent at its current laid-out size. If the card
                                    // has width or height 0, createBitmap throws
                                    // IllegalArgumentException, which these catch blocks do not
                                    // handle.
                                    b = getScreenShot(rlaycontent);
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                    Log.e("原始bitmap的大小", "" + baos.toByteArray().length / 1024);
                                    // The shrink divisor comes from the JPEG size in KB divided by
                                    // 32. Under 2 it becomes 1, otherwise it is halved: 300 KB
                                    // gives 9 and then 4, 64 KB gives 2 and then 1, and 50 KB
                                    // gives 1.
                                    int mo = ((baos.toByteArray().length / 1024) / 32);
                                    Log.e("倍数", "" + mo);
                                    if ((baos.toByteArray().length / 1024) / 32 < 2) {
                                        mo = 1;
                                    } else {
                                        mo = mo / 2;
                                    }
                                    File appDir = new File(path, "Bs");
                                    // If the "Bs" folder cannot be created, the runnable returns
                                    // silently and nothing is shared.
                                    if (!appDir.exists()) {
                                        if (!appDir.mkdirs()) {
                                            return;
                                        }
                                    }
                                    // A timestamp name makes each share write a new file rather
                                    // than overwrite the previous one.
                                    String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
                                    File file = new File(appDir.getPath() + File.separator, fileName);
                                    FileOutputStream fos = new FileOutputStream(file);
                                    // The stream is closed in finally even if compress or flush
                                    // throws.
                                    try {
                                        b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        fos.flush();
                                    } finally {
                                        fos.close();
                                    }
                                    Log.e("save", "保存成功");
                                    // Compressor reads the saved JPEG, scales it within card width
                                    // / mo by card height / mo, writes a WEBP at quality 100 into
                                    // the public Pictures folder, and that new file is decoded
                                    // back into the bitmap field.
                                    File newFile = new Compressor(SeedActivity.this).setMaxWidth(rlaycontent.getWidth() / mo)
                                            .setMaxHeight(rlaycontent.getHeight() / mo)
                                            .setQuality(100)
                                            .setCompressFormat(Bitmap.CompressFormat.WEBP)
                                            .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                            .compressToFile(file);
                                    Log.e("File", "压缩");
                                    b = BitmapFactory.decodeFile(newFile.getAbsolutePath());
                                    Log.e("bitmap的大小", "" + newFile.length() / 1024);
                                    // The same decoded bitmap is used both as the shared image and
                                    // as its thumbnail.
                                    WXImageObject imgObj = new WXImageObject(b);
                                    WXMediaMessage msg = new WXMediaMessage();
                                    msg.mediaObject = imgObj;
                                    msg.setThumbImage(b);
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    req.message = msg;
                                    req.scene = SendMessageToWX.Req.WXSceneTimeline;//分享到朋友圈
                                    // The API object is created and registered with the app id on
                                    // every share, and registerApp runs before sendReq.
                                    IWXAPI api = WXAPIFactory.createWXAPI(SeedActivity.this, "YOUR_WECHAT_APP_ID", true);
                                    api.registerApp("YOUR_WECHAT_APP_ID");
                                    api.sendReq(req);
                                    Log.e("执行成功", "分享");
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 1000);
                    }
                } else {
                    // Shown when success is not "true" or the error object is not null.
                    Toast.makeText(this, jsonObject.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (result.equals(_CurrentID) && requestCode.equals(_GetShareActivity)) {
            Log.e("_GetShareActivity", jsonObject.toString());
            try {
                String success = jsonObject.getString("success");
                String error = jsonObject.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    JSONObject object = jsonObject.getJSONObject("result");
                    // Takes the same steps as ShareLine, but with values from this reply instead
                    // of a list item.
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    width = wm.getDefaultDisplay().getWidth();
                    height = wm.getDefaultDisplay().getHeight();
                    ImageLoader.getInstance().displayImage(object.getString("logoPicture"), ivproduct);
                    tvproduct.setText(object.getString("productName"));
                    tvnumber.setText("需" + object.getString("gap") + "人查看");
                    tvprovide.setText("由" + object.getString("shopName") + "提供");
                    tvaddress.setText("地址：" + object.getString("shopAddress"));
                    tvphone.setText("电话：" + object.getString("shopPhone"));
                    // The same placeholder trick puts the icon in front of the product name.
                    SpannableString spannableString = new SpannableString("1" + object.getString("productName"));
                    CustomImageSpan customImageSpan = new CustomImageSpan(this, R.mipmap.ivshareseed, 1, tvproduct);
                    spannableString.setSpan(customImageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvproduct.setText(spannableString);
                    // The discount is read as a string so BigDecimal keeps it exact. "0.95" with
                    // market price 20 gives 9.5 for the label and 0.95 * 20 = 19 for the price, so
                    // the line reads 9.5折19元(原价20元) plus the discounted product name.
                    BigDecimal bigDecimal = new BigDecimal(object.getString("discount"));
                    BigDecimal bigDecimal4 = bigDecimal.multiply(new BigDecimal(10));//九点几折
                    BigDecimal bigDecimal2 = new BigDecimal(object.getDouble("marketPriceOfDiscount"));//原价
                    // Rounding down cuts the label rather than rounding it: a discount of 0.987
                    // becomes 9.87 and then 9.8.
                    BigDecimal bigDecimal3 = bigDecimal4.setScale(1, BigDecimal.ROUND_DOWN);//保留一位小数
                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                    String vat = decimalFormat.format(bigDecimal3.doubleValue()) + "折" + decimalFormat.format(bigDecimal.multiply(bigDecimal2).doubleValue()) + "元(原价" + object.getString("marketPriceOfDiscount") + "元)" + object.getString("productNameOfDiscount");
                    SpannableString spannableString2 = new SpannableString("1" + vat);
                    CustomImageSpan customImageSpan2 = new CustomImageSpan(this, R.mipmap.ivsharefold, 1, tvvice);
                    spannableString2.setSpan(customImageSpan2, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvvice.setText(spannableString2);
                    // The second line is hidden when the discounted product is the same as the
                    // main product.
                    if (object.getString("productName").equals(object.getString("productNameOfDiscount"))) {
                        tvvice.setVisibility(View.GONE);
                    } else {
                        tvvice.setVisibility(View.VISIBLE);
                    }
                    shareTitle = object.getString("shareTitle");
                    shareDesc = object.getString("shareDesc");
                    // Chains on to the QR request. isNull is true for a missing key as well as a
                    // JSON null, and both cases send "". Unlike the other branches, a non-success
                    // reply here shows no toast, and a JSONException is dropped silently.
                    GetserialNumber(object.getString("activityId"), "1", object.isNull("SerialNumber") ? "" : object.getString("SerialNumber"));
                }
            } catch (JSONException e) {
            }

        }
    }

    @Override
    public void requestFailure(String result, Object requestCode, String errorReason) {
        // Marks refresh and load-more as failed for any failed request, whatever its request code.
        refreshLayout.finishLoadmore(false);
        refreshLayout.finishRefresh(false);
        mWaitDialog.closeDialog();
        Log.e("_Getsms", errorReason);
        try {
            // errorReason is parsed as JSON, and error.message becomes the toast; text that is not
            // JSON only logs a stack trace.
            JSONObject object = new JSONObject(errorReason);
            JSONObject object1 = object.getJSONObject("error");
            Toast.makeText(this, object1.getString("message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty; any reply delivered through this overload is ignored.
     */
    @Override
    public void requestSucceed(String result, Object requestCode, HashMap map, String str) {
    }

    /**
     * Empty; any array reply is ignored.
     */
    @Override
    public void requestSucceed(String result, Object requestCode, JSONArray jsonArray) {
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The end-of-list test uses 10 where the requests use maxResultCount. With totalCount 25,
        // skipCount 3 gives 30 > 25: the footer text changes and no-more-data is set, yet both
        // requests for page 3 are still sent.
        skipCount++;
        if (skipCount * 10 > totalCount) {
            mRefreshLottieHeader.SetText("已经到底了");
            refreshlayout.finishLoadmoreWithNoMoreData();
        }
        Continue();
        // The recommended list advances with the same page index as the tab list.
        RecommendList(BsApplication.code);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Returns to page 0 and clears the end-of-list state before reloading both grids, so
        // paging can start over.
        skipCount = 0;
        refreshLayout.setLoadmoreFinished(false);
        mRefreshLottieHeader.SetText("上拉加载更多");
        Continue();
        RecommendList(BsApplication.code);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the last bitmap held in the field, whether that is the QR image, the screenshot
        // or the compressed share image, and clears the reference.
        if (b != null && !b.isRecycled()) {
            b.recycle();
            b = null;
        }
        System.gc();
        // Takes this activity out of AppManager's list, balancing the addActivity call in
        // onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * Decodes Base64 with the DEFAULT flags into image bytes. Any exception, such as malformed
     * Base64, is caught and null is returned; decodeByteArray also returns null for bytes it
     * cannot decode.
     */
    public Bitmap stringtoBitmap(String string) {
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 按比例缩小后再压缩质量
     */
    private Bitmap comp(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes once at quality 100; if that is over 1024 KB, it encodes again at quality 50,
        // and those bytes are used for both decodes below.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > 1024) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // A bounds-only decode returns no bitmap but fills outWidth and outHeight; the flag is
        // turned off before the real decode.
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap2 = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // The targets are a tenth of each side, so for a 1080 by 1920 image hh is 192 and be =
        // 1920 / 192 = 10. A square image matches neither branch and keeps be = 1.
        float hh = h / 10;
        float ww = w / 10;
        int be = 1;
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;

        // A new stream is needed because the bounds decode has already read the first one.
        ByteArrayInputStream isBm2 = new ByteArrayInputStream(baos.toByteArray());
        bitmap2 = BitmapFactory.decodeStream(isBm2, null, newOpts);
        return compressImage(bitmap2);

    }

    /**
     * 降低JPEG质量直到不超过128KB
     *
     * @param bitmap 原图
     * @return 压缩后的图片
     */
    private Bitmap compressImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // The first pass encodes again at 100, because options drops only after each encode: 100,
        // then 90, 80 and so on, until the JPEG is at most 128 KB.
        while (baos.toByteArray().length / 1024 > 128) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // Decoded from the final JPEG bytes, so the returned bitmap carries that quality loss.
        Bitmap bitmap2 = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap2;
    }

    private Bitmap getScreenShot(RelativeLayout rl){
        // An ARGB_8888 bitmap the size of the layout as it is now; a width or height of 0 makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap =Bitmap.createBitmap(rl.getWidth(), rl.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap);
        if (Build.VERSION.SDK_INT >= 11) {
            // On API 11 and up, the layout is measured again at its exact current size, and layout
            // is not called again.
            rl.measure(View.MeasureSpec.makeMeasureSpec(rl.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rl.getHeight(), View.MeasureSpec.EXACTLY));
        } else {
            // On older versions, the layout is measured unconstrained and then laid out at its
            // measured size before drawing.
            rl.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            rl.layout(0, 0, rl.getMeasuredWidth(),
                    rl.getMeasuredHeight());
        }
        // Draws the layout and all its children into the bitmap's canvas, giving an image of the
        // card as it appears.
        rl.draw(canvas);
        return bitmap;
    }

}
