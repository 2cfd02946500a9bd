/*
 * Shows a remote chat page in a com.tencent.smtt WebView with JavaScript enabled. Every link is
 * kept inside that view, and key-up events are consumed so they do not leave it.
 */
package com.evnonor.bsyq.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnonor.bsyq.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class ServiceFragment extends Fragment implements View.OnClickListener{

    private View view;
    private WebView wvAll;
    private ImageView ivleft;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_service,container,false);
        init();
        return view;
    }

    private void init() {
        String url = "https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=android_1";
        wvAll = (WebView) view.findViewById(R.id.wvAll);
        wvAll.loadUrl(url);
        // Returning true after loading the URL keeps every navigation inside this WebView instead
        // of handing it to another app.
        wvAll.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
        WebSettings mWebSettings = wvAll.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        //https网页中加载http:/会加载不出来
        if (Build.VERSION.SDK_INT >= 21) {
            wvAll.getSettings().setMixedContentMode(1);
        }
        ivleft = (ImageView) view.findViewById(R.id.ivleft);
        ivleft.setOnClickListener(this);
        // Consumes every key-up event, Back included, so none reaches the host. Key-down events
        // fall through.
        wvAll.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i,KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });
        wvAll.setFocusable(true);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
