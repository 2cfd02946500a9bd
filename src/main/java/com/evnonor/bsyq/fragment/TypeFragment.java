/*
 * Shows the category page in an X5WebView and exposes ContactJS to its scripts under the name
 * "control". ContactJS is given mHandler, whose message codes open the image-cut screen, step back
 * in page history, or return to Main. Links to the start page's scheme and host stay in the view,
 * and any other link goes to an external app. The Back key steps back through history and returns
 * to Main when no history is left.
 */
package com.evnonor.bsyq.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evnonor.bsyq.CutImageActivity;
import com.evnonor.bsyq.Main;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.js.ContactJS;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.x5webview.X5WebView;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TypeFragment extends Fragment {

    private View view;
    private RelativeLayout rlayitem;
    /**
     * Start page. Its scheme and host also decide which links stay inside the WebView.
     */
    private String url = "https://shop.example/index.html#/consumer/categoryList";
    private SharedPreferences share;
    private X5WebView weall;
    private Dialog mWaitDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_type,container,false);
        Init();
        return view;
    }

    private void Init() {
        weall = (X5WebView) view.findViewById(R.id.weall);
        rlayitem = (RelativeLayout) view.findViewById(R.id.rlayitem);


        // Logs the screen height without and with the navigation keys and their difference. These
        // calls need an attached activity.
        Log.e("不包含虚拟键的高度=" , getNoHasVirtualKey() + "");
        Log.e("包含虚拟键的高度=" , getHasVirtualKey() + "");
        Log.e("虚拟键的高度=" , (getHasVirtualKey() - getNoHasVirtualKey()) + "");


        weall.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView webView, String s) {
                Log.e("url",s);
                super.onPageFinished(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Compares scheme and host case-insensitively with the start page. For example, a
                // link on the same https host stays here, while a tel: link fails the scheme test
                // and goes to an external app.
                Uri target = Uri.parse(s);
                Uri home = Uri.parse(url);
                if (home.getScheme() != null && home.getScheme().equalsIgnoreCase(target.getScheme())
                        && home.getHost() != null && home.getHost().equalsIgnoreCase(target.getHost())) {
                    return super.shouldOverrideUrlLoading(webView, s);
                }
                try {
                    // If no app can handle the link, the failure is only logged. true is still
                    // returned, so the WebView never loads it.
                    startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (Exception e) {
                    Log.e("url", s);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling drops any page with a certificate error instead of going ahead.
                sslErrorHandler.cancel();
            }
        });
        weall.getSettings().setJavaScriptEnabled(true);
        WebSettings settings = weall.getSettings();
        // From API 21 on, insecure subresources on a secure page are never loaded.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            weall.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        // Each load skips the cache and fetches from the network.
        settings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);

        // mHandler is a field initializer, so it already exists when Init hands it to ContactJS.
        weall.addJavascriptInterface(new ContactJS(getActivity(), mHandler,weall), "control");

        share = getActivity().getSharedPreferences("User",Activity.MODE_PRIVATE);

        weall.loadUrl(url);


        weall.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                Log.e("返回","");
                // On Back key-up, step back in history, or return to Main when there is none.
                // Key-down is not consumed.
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && weall.canGoBack()) {
                    weall.goBack();
                    // 后退
                    return true;// 已处理
                }else if (  i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && !weall.canGoBack()){
                    //返回到Main
                    Main mian = (Main) AppManager.getAppManager().GetActivity(Main.class);
                    mian.Back();
                    return true;// 已处理
                }
                return false;
            }
        });
    }


    /**
     * Height reported by Display.getHeight, which can leave out system bars such as the navigation
     * keys.
     */
    public int getNoHasVirtualKey() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Calls Display.getRealMetrics by reflection to get the full physical height. Any failure
     * leaves 0, and the logged difference then turns negative.
     */
    private int getHasVirtualKey(){
        int dpi = 0;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            dpi = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 计算时间距离当前时间的毫秒数
     * @param time 日期字符串（yyyy-MM-dd HH:mm）
     */
    public double countDate(String time){
        //将传递过来的日期字符串拆开，提取出日期
        Date now = new Date(System.currentTimeMillis());
        // The pattern has no seconds or zone. Text that does not match returns 0, and a positive
        // result means the time is still ahead.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = formatter.parse(time);
        } catch (ParseException e) {
            return 0.0;
        }
        if (date == null){
            return  0.0;
        }
        return date.getTime() - now.getTime();
    }

    /**
     * Stores one cookie for url and then syncs it. createInstance must run before getInstance is
     * used for the sync.
     */
    public void synCookies(Context context, String url, String cookie) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url , cookie);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("onHiddenChanged",hidden+"");
    }

    /**
     * Handler() binds to the looper of the thread that builds the fragment, and the cases touch
     * views and start activities. Code 2 opens CutImageActivity with request code 100, 7 steps
     * back or returns to Main, 3 always returns to Main, and 4 calls goBack without checking.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    Intent intent2 = new Intent(getContext(),CutImageActivity.class);
                    startActivityForResult(intent2,100);
                    break;
                case 7:
                    // Same rule as the Back key listener: use page history first, then Main.
                    if (weall.canGoBack()) {
                        weall.goBack();
                    } else {
                        //返回到Main
                        Main mian = (Main) AppManager.getAppManager().GetActivity(Main.class);
                        mian.Back();
                    }
                    break;
                case 3:
                    Main mian = (Main) AppManager.getAppManager().GetActivity(Main.class);
                    mian.Back();
                    break;
                case 4:
                    weall.goBack();
                    break;

            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
