/*
 * Shows one web page in an X5 web view and manages share data and video full screen for it.
 * onCreate reads the address from the intent extra "Url", and init sets up the view and loads that
 * address; every link followed inside the page is then loaded back into the same view. Page
 * scripts reach the screen through the bridge named "control", which is given mHandler; messages
 * with what 0 carry JSON that fills the five share fields, and the share button passes those
 * fields to SharePop. Video full screen goes through MyWebChromeClient, which either changes X5
 * video parameters or moves the video view into fl_video.
 */
package com.evnonor.bsyq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evnonor.bsyq.js.SlideJS;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.tool.SharePop;
import com.evnonor.bsyq.x5webview.X5WebView;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainBigstageActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned in init and set to null in onDestroy, so onResume and onPause check for null first;
     * the video helpers and MyWebChromeClient assume it is set.
     */
    private X5WebView weall;
    private ImageView ivleft, ivshare;
    private String Url;
    private int h;  //h是屏的高度
    private int w;  //w是屏的宽度

    //视频
    private FrameLayout fl_video;
    private View customView = null;
        private RelativeLayout rlayitile, ll_content;

    //分享用参数
    String shareTitle = "";
    String shareDes = "";
    String shareImage = "";
    String shareUrl = "";
    String sharetype = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bigstage);
        // Registers the screen with AppManager; onDestroy removes it again with finishActivity.
        AppManager.getAppManager().addActivity(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Null if the caller added no "Url" extra; the value goes to loadUrl as is.
        Url = getIntent().getStringExtra("Url");
        init();
    }

    private void init() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        WindowManager mWindowManager = getWindowManager();
        w = mWindowManager.getDefaultDisplay().getWidth();   //得到屏幕的宽，高
        h = mWindowManager.getDefaultDisplay().getHeight();
        rlayitile = (RelativeLayout) findViewById(R.id.rlayitile);
        ll_content = (RelativeLayout) findViewById(R.id.ll_content);
        ivleft = (ImageView) findViewById(R.id.ivleft);
        ivleft.setOnClickListener(this);
        ivshare = (ImageView) findViewById(R.id.ivshare);
        weall = (X5WebView) findViewById(R.id.weall);
        ivshare.setOnClickListener(this);
        fl_video = (FrameLayout) findViewById(R.id.fl_video);
        weall.setDrawingCacheEnabled(true);
        weall.getSettings().setJavaScriptEnabled(true);
        // Several settings below are set more than once, and each setter keeps its last value. The
        // values that end up in effect are cache mode LOAD_DEFAULT, layout NARROW_COLUMNS,
        // built-in zoom controls on with zoom support off, form data not saved, and wide view port
        // on, which is set after the clients are attached.
        WebSettings webSettings = weall.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The constant comes from the platform WebSettings class, and the version check limits
            // the call to API 21 and later.
            weall.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setGeolocationEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setBuiltInZoomControls(true); // 设置支持缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);                       //支持js
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(false);                         // 不保存填写数据
        webSettings.setJavaScriptEnabled(true);
                /*
                        LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
                        LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
                        LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
                        LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
                        */

        String cacheDirPath = getFilesDir().getAbsolutePath() + "/cache";
        Log.e("cacheDirPath", cacheDirPath);
        webSettings.setDatabasePath(cacheDirPath);
        //启用数据库
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);//开启H5(APPCache)缓存功能
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB AppCache limit.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getFilesDir().getAbsolutePath() + "/AbsolutePath";
        webSettings.setAppCachePath(appCachePath);
        webSettings.setSupportZoom(false);
        // Replaces the whole default user agent with this fixed text rather than adding to it.
        String ua = "bsyq,android";
        webSettings.setUserAgentString(ua);
        IX5WebViewExtension ix5 = weall.getX5WebViewExtension();
        // getX5WebViewExtension returns null when the X5 core is not in use, so X5-only calls are
        // guarded here and in each video helper.
        if (null != ix5) {
            ix5.setScrollBarFadingEnabled(false);
        }
        //隐藏界面中显示“QQ浏览器”的视图
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs on every layout pass of the window and hides only the first matching view
                // each time, so a view that appears later is caught on a later pass.
                ArrayList<View> outView = new ArrayList<>();
                getWindow().getDecorView().findViewsWithText(outView, "QQ浏览器", View.FIND_VIEWS_WITH_TEXT);
                if (outView.size() > 0) {
                    outView.get(0).setVisibility(View.GONE);
                }
            }
        });
        weall.loadUrl(Url);
        weall.setWebViewClient(new WebViewClient() {
            //拦截url实现跳转
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Every navigation is loaded into this same view and true is returned, so links
                // never leave the activity for another app.
                webView.loadUrl(s);
                return true;
            }

            //开始加载页面
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            //加载完内容后操作
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
            }


        });
        //页面内视频播放也需要webchromeclient 进行回调
        weall.setWebChromeClient(new MyWebChromeClient());
        weall.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings1 = weall.getSettings();
        // Overrides the setUseWideViewPort(false) made earlier in init.
        webSettings1.setUseWideViewPort(true);
        webSettings1.setAllowFileAccess(true);
        weall.setDrawingCacheEnabled(true);

        //与js交互
        weall.addJavascriptInterface(new SlideJS(MainBigstageActivity.this,mHandler), "control");
        if (weall.getX5WebViewExtension() != null) {
            Log.e("X5WebView", "已加载了x5内核webview");

        } else {
            Log.e("X5WebView", "没有加载\uf9bax5内核webview");
        }
        // Sets X5 video to start playing inside the page; MyWebChromeClient switches to full
        // screen and back from this state.
        enablePageVideoFunc();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        try {
            super.onConfigurationChanged(newConfig);
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only asks for portrait; unlike MyWebChromeClient.onHideCustomView it does not touch fl_video
     * or the hidden layouts.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void hideCustomView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//恢复到竖屏
    }

    /**
     * 在屏幕横竖屏切换时调用
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void fullScreen() {
        // 先判断当前屏幕方向
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//如果为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//切换为横屏
        } else {
            // Any orientation other than portrait, including landscape, lands here and asks for
            // portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切换为竖屏
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivleft:
                finish();
                break;
            case R.id.ivshare:
                Log.e("信息", shareTitle + shareDes + shareImage + shareUrl + sharetype);
                // Sends whatever the page last delivered through mHandler; a field keeps its empty
                // start value until a message sets it.
                SharePop.ShareWindow(this, shareTitle, shareDes, shareImage, shareUrl, sharetype);
                break;
        }
    }
    /**
     * Built during construction on the main thread, so handleMessage runs on that thread, the same
     * one onClick runs on when it reads the share fields.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                try {
                    // msg.obj must hold JSON object text; messages whose what is not 0 are
                    // ignored.
                    JSONObject jsondata = new JSONObject(msg.obj.toString());
                    // Keys are read in this order, and getString throws on a missing key. A
                    // partial message therefore updates every field before the missing key and
                    // leaves the rest as they were: JSON without shareUrl sets the title,
                    // description and image but keeps the old url and type.
                    shareTitle = jsondata.getString("shareTitle");
                    shareDes = jsondata.getString("shareDes");
                    shareImage = jsondata.getString("shareImage");
                    shareUrl = jsondata.getString("shareUrl");
                    sharetype = jsondata.getString("sharetype");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (weall != null) {
                weall.onResume();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (weall != null) {
                weall.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first. The view is then paused, has memory freed, loses its child
        // views and is destroyed before the reference is dropped.
        weall.onPause();
        weall.freeMemory();
        weall.removeAllViews();
        weall.destroy();
        weall = null;
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * 分享回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the Umeng share SDK so it can complete its share callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    /*进入全屏播放需要重新加载的方法*/
    private void enableX5FullscreenFunc() {

        // Called from MyWebChromeClient.onShowCustomView when X5 is present. The bundle is handed
        // to the X5 core through invokeMiscMethod under the name "setVideoParams".
        if (weall.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放
            weall.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    private void disableX5FullscreenFunc() {

        // Same bundle as enableX5FullscreenFunc except that standardFullScreen is true.
        if (weall.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放
            weall.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    private void enableLiteWndFunc() {
        // Shows a toast and turns the small window on, keeping X5 full screen and a full-screen
        // start.
        if (weall.getX5WebViewExtension() != null) {
            Toast.makeText(this, "开启小窗模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", true);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放
            weall.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    private void enablePageVideoFunc() {
        // The state set at the end of init and restored by onHideCustomView when X5 is present: X5
        // full screen, no small window, playback starting inside the page.
        if (weall.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放
            weall.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }

    }


    /**
     * Picks one of two paths depending on whether the X5 extension exists. With X5, only the video
     * parameters change and the core handles full screen. Without it, the given view is placed in
     * fl_video in landscape, the title bar and content are hidden, and the callback is kept for
     * the way back.
     */
    class MyWebChromeClient extends WebChromeClient {
        private View view;
        private IX5WebChromeClient.CustomViewCallback mCallBack;
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            Log.e("onShowCustomView", "1111111111111");
            if (weall.getX5WebViewExtension() != null) {
                enableX5FullscreenFunc();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                rlayitile.setVisibility(View.GONE);
                ll_content.setVisibility(View.GONE);
                // Kept so onHideCustomView can remove exactly this view from fl_video.
                this.view = view;
                fl_video.setVisibility(View.VISIBLE);
                fl_video.addView(view);
                mCallBack = callback;
            }
            // The super call runs on both paths, after the local changes.
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            Log.e("onHideCustomView", "1111111111111");
            if (weall.getX5WebViewExtension() != null) {
                enablePageVideoFunc();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // mCallBack stays null unless the non-X5 show path ran first, so it is checked
                // before use.
                if (null != mCallBack) {
                    mCallBack.onCustomViewHidden();
                }
                fl_video.removeView(view);
                rlayitile.setVisibility(View.VISIBLE);
                ll_content.setVisibility(View.VISIBLE);
                // Also clears any other child left in fl_video before the container is hidden.
                fl_video.removeAllViews();
                fl_video.setVisibility(View.GONE);
            }
            super.onHideCustomView();

        }
    }


}
