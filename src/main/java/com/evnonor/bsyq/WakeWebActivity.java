/*
 * Sets up a com.tencent.smtt WebView with a client that logs each finished page's URL and
 * otherwise defers to the default link and error handling. It then enables JavaScript, file
 * access, built-in zoom, DOM storage and geolocation, with caching turned off. The activity is
 * registered with AppManager on create and removed on destroy.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.evnonor.bsyq.tool.AppManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WakeWebActivity extends Activity {
    private WebView weall;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_wakeweb);
        weall = findViewById(R.id.weall);
        weall.setWebViewClient(new WebViewClient() {
            /** 页面加载结束的时候调用这个方法*/
            @Override
            public void onPageFinished(WebView webView, String s) {
                Log.e("url",s);
                super.onPageFinished(webView, s);
            }
            /**shouldOverrideUrlLoading()是用来拦截url的 返回true时表示拦截url,然后你可以做响应的操作，如果返回false就是不拦截url，还是会加载请求的url*/
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Delegates to the default, so URLs are not intercepted here.
                return super.shouldOverrideUrlLoading(webView, s);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

        weall.getSettings().setJavaScriptEnabled(true); // 启用JavaScript

        // Same settings object as the JavaScript call above, held in a local for the remaining
        // settings.
        WebSettings webSettings = weall.getSettings();

        // The mixed-content setting is applied only from API 21 on; older devices keep their
        // default.
        if (Build.VERSION.SDK_INT >= 21) {
            weall.getSettings().setMixedContentMode(1);
        }

        webSettings.setAllowFileAccess(true); // 设置WebView是否可以访问文件

        webSettings.setBuiltInZoomControls(true); // 设置WebView是否使用内置的缩放机制
        // 设置不使用缓存，只从网络上获取数据.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置 缓存模式

        webSettings.setDomStorageEnabled(true); // 设置 DOM storage API 是否可用
        webSettings.setGeolocationEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
