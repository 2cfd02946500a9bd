/*
 * Runs the app's bottom-tab shell: a TabActivity that embeds seven child activities in a TabHost
 * and switches between them when the custom bottom bar's items are clicked, recoloring the labels
 * and showing or hiding the bar. During creation it registers a broadcast receiver and an EventBus
 * subscriber, forwards any deep-link query (Url, Tag) to MainActivity, and sends a version request
 * through NetVolleyManager. The JSON reply is matched by two random IDs and may open an upgrade
 * dialog. Static flags in BsApplication, read in onResume and cleared by the click paths and the
 * receiver, decide when a pending jump URL or the full-screen service tab is opened. A separate
 * download path writes an APK to external storage and passes it to the package installer.
 */
package com.evnonor.bsyq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evnonor.bsyq.activity.HomeActivity;
import com.evnonor.bsyq.activity.MerchantsHomepageActivity;
import com.evnonor.bsyq.activity.MyActivity;
import com.evnonor.bsyq.activity.PostersActivity;
import com.evnonor.bsyq.activity.ReleaseActivity;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.tool.CommonRequestPermissionUtils;
import com.evnonor.bsyq.view.AlertDialog;
import com.evnonor.bsyq.view.BottomLinearLayout;
import com.evnonor.bsyq.view.ScrollWebView;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every bottom-bar item and as the NetVolleyManager callback target
 * for the version request.
 */
public class Main extends TabActivity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify {

    /**
     * Tab indices follow the order of the addTab calls in Init; onClick, Back and the receiver
     * select tabs only by these numbers.
     */
    public TabHost tabhost;
    private LinearLayout llayhome;
    private ImageView iv_home;
    private TextView tv_home;
    private LinearLayout llaytype;
    private ImageView iv_type;
    private TextView tv_type;
    private LinearLayout llayrelease;
    private ImageView iv_release;
    private TextView tv_release;
    private LinearLayout llaymy;
    private ImageView iv_my;
    private TextView tv_my;
    private RelativeLayout rlayitem;
    private LinearLayout llayservice;
    private ImageView ivservice;
    private TextView tvservice;
    private ScrollWebView weall;
    /**
     * Hidden only while tab 5 is shown; Back and the other bar items make it visible again.
     */
    private BottomLinearLayout bottom;
    private Intent Posters;
    private Intent Home;
    private Intent Type;
    private Intent Release;
    private Intent My;
    private Intent shop;
    private Intent MerchantsHome;
    /**
     * Registered in Init and unregistered in onDestroy; the unregister sits inside a try so a
     * failure there cannot stop the EventBus unregistration.
     */
    private HomeReceiver homeReceiver;
    private SharedPreferences share;
    private String Version;
    private FrameLayout tabcontent;
    /**
     * Static, so its value is shared by every instance; Init sets it to false once all tabs have
     * been added.
     */
    public static boolean isadd = true;
    private int index = -1;
    /**
     * Hold the Url and Tag query parameters of a deep-link URI, which Init forwards to
     * MainActivity.
     */
    private String url = null;
    private String Tag = null;
    /**
     * Time of the last Back press in milliseconds; it starts at 0, so the first press is always
     * more than 2000 ms later and shows the toast instead of exiting.
     */
    private long exitTime;


    //版本更新
    private String _CurrentID = UUID.randomUUID().toString();
    /**
     * Together with _CurrentID, used as the tag and item id of the version request; being random
     * per instance, the pair lets requestSucceed ignore replies meant for other requests.
     */
    private String _Version = UUID.randomUUID().toString();
    /**
     * Static copy of the jumpUrl extra of the launching intent, set in onCreate after Init.
     */
    public static String jumpUrl;
    // 用于获取文件的消息
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 carries the downloaded File in obj and starts installation; what 1 reports a
            // download failure. Posting here lets the download thread reach the UI, since this
            // Handler is built on the thread that constructs the activity.
            switch (msg.what) {
                case 0:// 显示下载完成
                    File file = (File) msg.obj;
                    installApk(file);
                    break;
                case 1:
                    Toast.makeText(Main.this, "下载新版本失败! 请稍后再试", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        Init();
        //解析访问路径
        jumpUrl = getIntent().getStringExtra("jumpUrl");
        // Subscribes scanNewPoster; the matching unregister happens in onDestroy.
        EventBus.getDefault().register(this);
    }


    private void Init() {
        weall = (ScrollWebView) findViewById(R.id.weall);
        bottom = (BottomLinearLayout) findViewById(R.id.bottom);
        tabcontent = (FrameLayout) findViewById(android.R.id.tabcontent);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabcontent.getLayoutParams();
        // Reserves room for the bottom bar so the tab content ends above it; the service tab later
        // sets this margin to 0.
        layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.y100);
        tabcontent.setLayoutParams(layoutParams);
        // Registered with AppManager so Back and onDestroy can finish it through the same manager.
        AppManager.getAppManager().addActivity(this);
        share = getSharedPreferences("User", MODE_PRIVATE);
        llayhome = (LinearLayout) findViewById(R.id.llayhome);
        iv_home = (ImageView) findViewById(R.id.iv_home);
        tv_home = (TextView) findViewById(R.id.tv_home);
        llaytype = (LinearLayout) findViewById(R.id.llaytype);
        iv_type = (ImageView) findViewById(R.id.iv_type);
        tv_type = (TextView) findViewById(R.id.tv_type);
        llayrelease = (LinearLayout) findViewById(R.id.llayrelease);
        iv_release = (ImageView) findViewById(R.id.iv_release);
        tv_release = (TextView) findViewById(R.id.tv_release);
        // The release icon gets its own listener besides its parent row; both branches in onClick
        // select tab 3, so a tap on either gives the same result.
        iv_release.setOnClickListener(this);
        llaymy = (LinearLayout) findViewById(R.id.llaymy);
        iv_my = (ImageView) findViewById(R.id.iv_my);
        tv_my = (TextView) findViewById(R.id.tv_my);
        llayservice = (LinearLayout) findViewById(R.id.llayservice);
        ivservice = (ImageView) findViewById(R.id.ivservice);
        tvservice = (TextView) findViewById(R.id.tvservice);
        rlayitem = (RelativeLayout) findViewById(R.id.rlayitem);
        llayhome.setOnClickListener(this);
        llaytype.setOnClickListener(this);
        llayrelease.setOnClickListener(this);
        llaymy.setOnClickListener(this);
        llayservice.setOnClickListener(this);
        homeReceiver = new HomeReceiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction("HomeReceiver");
        // Only broadcasts with the action "HomeReceiver" reach HomeReceiver.onReceive.
        this.registerReceiver(homeReceiver, intent);
        // The local version name must be stored before the request starts, because requestSucceed
        // compares the server version against it.
        Version = getVersion(this);
        Version();
        Posters = new Intent(this, PostersActivity.class);
        Home = new Intent(this, HomeActivity.class);
        Type = new Intent(this, HomeFreeActivity.class);
        shop = new Intent(this, MainActivity.class);
        // This intent opens a fixed page in MainActivity with Tag "3" and becomes the content of
        // tab 3.
        shop.putExtra("Url", "https://common.mall-backend.example/mall-h5/#/shopcart/index");
        shop.putExtra("Tag", "3");
        My = new Intent(this, MyActivity.class);
        Release = new Intent(this, ReleaseActivity.class);
        MerchantsHome = new Intent(this, MerchantsHomepageActivity.class);
        // Tabs are added in this order: 0 Posters, 1 Home, 2 HomeFreeActivity, 3 the shop page, 4
        // My, 5 ReleaseActivity, 6 MerchantsHomepageActivity. Reordering these lines changes what
        // each bottom item shows.
        tabhost = getTabHost();
        tabhost.setup();
        tabhost.addTab(tabhost.newTabSpec("Posters").setIndicator(getResources().getString(R.string.main_Posters), getResources().getDrawable(R.drawable.icon)).setContent(Posters));
        tabhost.addTab(tabhost.newTabSpec("Home").setIndicator(getResources().getString(R.string.main_Indiana), getResources().getDrawable(R.drawable.icon)).setContent(Home));
        tabhost.addTab(tabhost.newTabSpec("Type").setIndicator(getResources().getString(R.string.main_Announce), getResources().getDrawable(R.drawable.icon)).setContent(Type));
        tabhost.addTab(tabhost.newTabSpec("Release").setIndicator(getResources().getString(R.string.main_Flaunty), getResources().getDrawable(R.drawable.icon)).setContent(shop));
        tabhost.addTab(tabhost.newTabSpec("My").setIndicator(getResources().getString(R.string.ShopCart), getResources().getDrawable(R.drawable.icon)).setContent(My));
        tabhost.addTab(tabhost.newTabSpec("MerchantsHome").setIndicator(getResources().getString(R.string.main_MerchantsHomepage), getResources().getDrawable(R.drawable.icon)).setContent(Release));
        tabhost.addTab(tabhost.newTabSpec("MerchantsHome").setIndicator(getResources().getString(R.string.main_MerchantsHomepage), getResources().getDrawable(R.drawable.icon)).setContent(MerchantsHome));
        isadd = false;
        // Starts on the Home tab, the same index that Back and the home item select.
        tabhost.setCurrentTab(1);
        Intent Intent = getIntent();
        if (Intent != null) {
            // A launching URI such as ...?Url=x&Tag=2 yields url "x" and Tag "2", which are
            // forwarded to MainActivity on top of the tab shell.
            if (getIntent().getData() != null) {
                Uri webUrl = getIntent().getData();
                Log.e("webUrl", webUrl.toString());
                url = webUrl.getQueryParameter("Url");
                Tag = webUrl.getQueryParameter("Tag");
                Log.e("queryString", url.toString() + " " + Tag);
                Intent start = new Intent();
                start.putExtra("Url", url);
                start.putExtra("Tag", Tag);
                start.setClass(this, MainActivity.class);
                startActivity(start);
            }
        }
    }

    /**
     * Returns the default display's height in pixels as reported by Display.getHeight.
     */
    public int getNoHasVirtualKey() {
        WindowManager windowManager = getWindowManager();
        Display d = windowManager.getDefaultDisplay();
        int height = d.getHeight();
        return height;
    }

    /**
     * 获得当前应用程序的版本名称
     *
     * @param context
     * @return
     */
    public static String getVersion(Context context) {
        // Reads versionName from the package manager and returns "" when the package lookup fails.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        // An exception from either call in the try is swallowed, so EventBus unregistration below
        // still runs.
        // Glide refuses an activity that is already destroyed (as it is in onDestroy).
        Glide.with(getApplicationContext()).pauseRequests();
        try {
            AppManager.getAppManager().finishActivity(this);
            unregisterReceiver(this.homeReceiver);
        } catch (Exception ignored) {

        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // When the merchants flag is set elsewhere, it opens the service tab by simulating a
        // click. isstart is cleared first so the delayed jump below is not also launched.
        if (BsApplication.ismerchants) {
            BsApplication.isstart = false;
            llayservice.performClick();
            BsApplication.ismerchants = false;
        }

        // A pending jump URL is opened only once: isstart is cleared at once, and after 3000 ms
        // the URL is checked again, since it may have changed meanwhile. setClass replaces the
        // Main target, so MainActivity receives the URL with Tag "1".
        if (BsApplication.isstart && !BsApplication.jumpUrl.equals("")) {
            BsApplication.isstart = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (BsApplication.jumpUrl != null && !"".equals(BsApplication.jumpUrl)) {
                        Intent intent = new Intent(getApplication(), Main.class);
                        intent.putExtra("Url" ,BsApplication.jumpUrl);
                        intent.putExtra("Tag" ,"1");
                        intent.setClass(getApplication(), MainActivity.class);
                        startActivity(intent);
                    }
                }
            }, 3000);
        }
    }

    private void Version() {
        HashMap<String, String> map = new HashMap<>();
        // Removing before setting keeps at most one listener under _CurrentID if this runs again.
        // The request is sent with an empty parameter map, and its reply arrives in
        // requestSucceed.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjact(this, _CurrentID, _Version, "https://www.app-backend.example/api/services/app/AppVersion/GetAndroidAppVersion", map);
    }

    @Override
    public void onClick(View v) {
        String times = share.getString("merchantsendtime", "");
        // The tab content's own params object is changed and re-applied, so each branch must set
        // bottomMargin explicitly rather than rely on an earlier value.
        @SuppressLint("ResourceType") RelativeLayout.LayoutParams bottomlp = (RelativeLayout.LayoutParams) tabcontent.getLayoutParams();
        // Each branch sets ishome, selects a tab index, restores or removes the bottom margin, and
        // colors the chosen label orange and the rest textbg. For example, tapping llaymy selects
        // tab 4 and colors only tv_my orange.
        switch (v.getId()) {
            case R.id.llayhome:
                BsApplication.ishome = true;
                bottomlp.bottomMargin = (int) getResources().getDimension(R.dimen.y100);
                tabcontent.setLayoutParams(bottomlp);
                bottom.setVisibility(View.VISIBLE);
                tv_home.setTextColor(getResources().getColor(R.color.orange));
                tv_type.setTextColor(getResources().getColor(R.color.textbg));
                tv_release.setTextColor(getResources().getColor(R.color.textbg));
                tv_my.setTextColor(getResources().getColor(R.color.textbg));
                tvservice.setTextColor(getResources().getColor(R.color.textbg));
                bottom.setVisibility(View.VISIBLE);
                tabhost.setCurrentTab(1);
                break;
            case R.id.llaytype:
                BsApplication.ishome = false;
                tabhost.setCurrentTab(2);
                bottomlp.bottomMargin = (int) getResources().getDimension(R.dimen.y100);
                tabcontent.setLayoutParams(bottomlp);
                bottom.setVisibility(View.VISIBLE);
                tv_home.setTextColor(getResources().getColor(R.color.textbg));
                tv_type.setTextColor(getResources().getColor(R.color.orange));
                tv_release.setTextColor(getResources().getColor(R.color.textbg));
                tv_my.setTextColor(getResources().getColor(R.color.textbg));
                tvservice.setTextColor(getResources().getColor(R.color.textbg));
                break;

            case R.id.iv_release:
                BsApplication.ishome = false;
                bottomlp.bottomMargin = (int) getResources().getDimension(R.dimen.y100);
                tabcontent.setLayoutParams(bottomlp);
                tabhost.setCurrentTab(3);
                bottom.setVisibility(View.VISIBLE);
                tv_home.setTextColor(getResources().getColor(R.color.textbg));
                tv_type.setTextColor(getResources().getColor(R.color.textbg));
                tv_release.setTextColor(getResources().getColor(R.color.orange));
                tv_my.setTextColor(getResources().getColor(R.color.textbg));
                tvservice.setTextColor(getResources().getColor(R.color.textbg));
                break;

            case R.id.llayrelease:
                BsApplication.ishome = false;
                tabhost.setCurrentTab(3);
                bottomlp.bottomMargin = (int) getResources().getDimension(R.dimen.y100);
                tabcontent.setLayoutParams(bottomlp);
                bottom.setVisibility(View.VISIBLE);
                tv_home.setTextColor(getResources().getColor(R.color.textbg));
                tv_type.setTextColor(getResources().getColor(R.color.textbg));
                tv_release.setTextColor(getResources().getColor(R.color.orange));
                tv_my.setTextColor(getResources().getColor(R.color.textbg));
                tvservice.setTextColor(getResources().getColor(R.color.textbg));
                break;
            case R.id.llaymy:
                BsApplication.ishome = false;
                bottomlp.bottomMargin = (int) getResources().getDimension(R.dimen.y100);
                tabcontent.setLayoutParams(bottomlp);
                bottom.setVisibility(View.VISIBLE);
                tabhost.setCurrentTab(4);
                tv_home.setTextColor(getResources().getColor(R.color.textbg));
                tv_type.setTextColor(getResources().getColor(R.color.textbg));
                tv_release.setTextColor(getResources().getColor(R.color.textbg));
                tv_my.setTextColor(getResources().getColor(R.color.orange));
                tvservice.setTextColor(getResources().getColor(R.color.textbg));
                break;
            // The service item is the only one that gives the content the full height, with a
            // margin of 0 and the bar set to GONE. Any later bar action or Back restores both.
            case R.id.llayservice:
                BsApplication.ishome = false;
                tabhost.setCurrentTab(5);
                RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) tabcontent.getLayoutParams();
                lparams.bottomMargin = 0;
                tabcontent.setLayoutParams(lparams);
                bottom.setVisibility(View.GONE);
                tv_home.setTextColor(getResources().getColor(R.color.textbg));
                tv_type.setTextColor(getResources().getColor(R.color.textbg));
                tv_release.setTextColor(getResources().getColor(R.color.textbg));
                tv_my.setTextColor(getResources().getColor(R.color.textbg));
                tvservice.setTextColor(getResources().getColor(R.color.orange));
                break;
            default:
                break;
        }
    }

    /**
     * Reads an int extra stored under "tpye", defaulting to -1: 0 resets to the home tab, 4 opens
     * the My tab, and 6 opens the service tab. Every other value is ignored. Clearing ismerchants
     * stops onResume from clicking the service tab a second time.
     */
    class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("tpye", -1);
            if (type == 0) {
                Back();
            } else if (type == 4) {
                llaymy.performClick();
                BsApplication.ismerchants = false;
            }else if (type == 6){
                llayservice.performClick();
                BsApplication.ismerchants = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first four request codes only log the permission state. Code 13 broadcasts the
        // "location" action whenever any result is present, whether or not it was granted; an
        // empty result array means the request was interrupted.
        switch (requestCode) {
            case CommonRequestPermissionUtils.REQUEST_CODE_WRITE_EXTERNAL_STORAGE:
                Log.e("ZFL", "授权结果："+ CommonRequestPermissionUtils.getWriteStorageAuthInfo(this));
                break;
            case CommonRequestPermissionUtils.REQUEST_CODE_READ_CONTACTS:
                Log.e("ZFL", "授权结果："+ CommonRequestPermissionUtils.getReadContactsAuthInfo(this));
                break;
            case CommonRequestPermissionUtils.REQUEST_CODE_COARSE_LOCATION:
                Log.e("ZFL", "授权结果："+ CommonRequestPermissionUtils.getCoarseLocationAuthInfo(this));
                break;
            case CommonRequestPermissionUtils.REQUEST_CODE_FINE_LOCATION:
                Log.e("ZFL", "授权结果："+ CommonRequestPermissionUtils.getFineLocationAuthInfo(this));
                break;
            case 13:
                if (grantResults.length > 0) {
                    Intent intent = new Intent();
                    // 动作
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("location");
                    sendBroadcast(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks AppManager to finish activities relative to Main, then restores the home-tab state just
     * as the llayhome branch does, except that BsApplication.ishome is left untouched.
     */
    public void Back() {
        AppManager.getAppManager().finishEndActivity(Main.class);
        tabhost.setCurrentTab(1);
        @SuppressLint("ResourceType") RelativeLayout.LayoutParams bottomlp = (RelativeLayout.LayoutParams) tabcontent.getLayoutParams();
        bottomlp.bottomMargin = (int) getResources().getDimension(R.dimen.y100);
        tabcontent.setLayoutParams(bottomlp);
        bottom.setVisibility(View.VISIBLE);
        tv_type.setTextColor(getResources().getColor(R.color.textbg));
        tv_release.setTextColor(getResources().getColor(R.color.textbg));
        tv_my.setTextColor(getResources().getColor(R.color.textbg));
        tvservice.setTextColor(getResources().getColor(R.color.textbg));
        tv_home.setTextColor(getResources().getColor(R.color.orange));
    }

    /**
     * 将结果转发给当前标签页中的 HomeActivity 处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity CurrentTabActivity = getLocalActivityManager().getCurrentActivity();
        // Results of activities started from inside a tab arrive at this parent activity. Only a
        // HomeActivity in the current tab gets them forwarded; for any other tab they go to the
        // superclass alone.
        if (CurrentTabActivity instanceof HomeActivity) {
            ((HomeActivity) CurrentTabActivity).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 两次按返回键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second Back press within 2000 ms of the first ends the process with System.exit.
            // super.onKeyDown is never called, and false is returned for every key.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                exitTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次，马上退出播商友圈！", Toast.LENGTH_SHORT).show();
            } else {
                System.exit(0);
            }
        }
        return false;
    }

    /**
     * 判断服务器版本是否比本地版本新
     *
     * @param serviceVersionitemid
     * @param localApkVersion
     */
    public static boolean isNewVersion(String serviceVersionitemid, String localApkVersion) {
        //取走点 .
        serviceVersionitemid = serviceVersionitemid.replace(".", "");
        // Dots are removed and the digits compared as integers. For example, server "2.1.0"
        // becomes 210 and local "2.0.9" becomes 209, so 209 < 210 gives true; equal versions give
        // false. Any character other than digits and dots makes parseInt throw
        // NumberFormatException.
        int serviceInt = Integer.parseInt(serviceVersionitemid);
        localApkVersion = localApkVersion.replace(".", "");
        int currentInt = Integer.parseInt(localApkVersion);
        Log.e("-->Utile", "serviceInt:" + serviceInt + " currentInt:" + currentInt);
        return currentInt < serviceInt;
    }

    @Override
    public void requestSucceed(String tag, Object itemid, JSONObject result) {
        // Only the reply to this instance's version request is handled; responses with any other
        // tag or item id are ignored.
        if (tag.equals(_CurrentID) && itemid.equals(_Version)) {
            try {
                Log.e("_Version", result.toString());
                String Success = result.getString("success");
                String error = result.getString("error");
                // Success is read as the string "true", and the error field as the string "null",
                // which getString returns for a JSON null.
                if (Success.equals("true") && error.equals("null")) {
                    //获取返回结果的值
                    String serviceVersion = result.getString("result");
                    // Cancelling the dialog or pressing the negative button shows a toast and
                    // finishes the activity 2000 ms later, so the app cannot be used without
                    // upgrading. The positive button opens a fixed web address with ACTION_VIEW.
                    if (isNewVersion(serviceVersion, Version)) {
                        new AlertDialog(this).builder().setTitle("温馨提示").setMsg("应用现在有新的版本可供更新").setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Toast.makeText(Main.this, "请更新之后再使用app", Toast.LENGTH_SHORT).show();
                                new Handler().postDelayed(new Runnable(){
                                    public void run() {
                                        Main.this.finish();
                                    }
                                }, 2000);
                            }
                        }).setPositiveButton("马上升级", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //更新程序
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=com.evnonor.bsyq");
                                intent.setData(content_url);
                                Main.this.startActivity(intent);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(Main.this, "请更新之后再使用app", Toast.LENGTH_SHORT).show();
                                new Handler().postDelayed(new Runnable(){
                                    public void run() {
                                        Main.this.finish();
                                    }
                                }, 2000);
                            }
                        }).show();

                    }
                } else {
                    // On failure, the error object's "details" string is shown. If either key is
                    // missing, the JSONException is caught and only printed.
                    JSONObject Error = result.getJSONObject("error");
                    String errormessage = Error.getString("details");
                    Toast.makeText(this, errormessage, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The remaining callbacks are empty, so a failed version request produces no dialog or
     * message.
     */
    @Override
    public void requestSucceed(String tag, Object itemid, HashMap result, String errorMas) {

    }

    @Override
    public void requestSucceed(String tag, Object itemid, JSONArray map) {

    }

    @Override
    public void requestFailure(String tag, Object itemid, String errorMas) {

    }

    /**
     * EventBus delivers every posted String event here on the main thread, treating it as a file
     * path. Scanning the path adds the file to the media store.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanNewPoster(final String filePath) {
        MediaScannerConnection.scanFile(this, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String s, Uri uri) {
                Log.e("PosterShareDialog", "scan path:" + s);
            }
        });
    }

    // 在 Thread 中开始下载
    private void loadNewVersionProgress() {
        // Downloads on a background thread while the dialog shows byte progress, then waits 3000
        // ms and installs. On any exception the dialog is dismissed and message 1 posts the
        // failure toast on the main thread.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); //水平进度条
        progressDialog.setMessage("正在下载更新");
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = getFileFromServer("http://www.app-backend.example/播商友圈.apk", progressDialog);
                    sleep(3000);
                    installApk(file);
                    progressDialog.dismiss(); // 结束掉进度条对话框
                } catch (Exception e) {
                    progressDialog.dismiss(); // 结束掉进度条对话框
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    protected void installApk(File file) {
        Log.e("File", file.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags replaces all flags, so the read-permission grant on API 24 and later is added
        // afterwards with addFlags to keep NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            apkUri = FileProvider.getUriForFile(this, "com.evnonor.bsyq.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            apkUri = Uri.fromFile(file);
        }
        intent.setDataAndType(apkUri , "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Downloads only while external storage is mounted and returns null otherwise. The dialog's
     * maximum is the reported content length, which is -1 when the length is unknown.
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // This timeout covers only connecting; reads have no timeout set.
            conn.setConnectTimeout(5000);
            // 获取到文件的大小
            pd.setMax(conn.getContentLength());
            Log.e("code", conn.getResponseCode() + " ");
            InputStream is = conn.getInputStream();
            File rootpath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jmzbo");
            if (!rootpath.exists()) {
                rootpath.mkdirs();
            }
            // The same fixed path is used on every download, and FileOutputStream truncates any
            // earlier file there.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jmzbo", "bsyq.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                // 获取当前下载量
                pd.setProgress(total);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        } else {
            return null;
        }
    }
}
