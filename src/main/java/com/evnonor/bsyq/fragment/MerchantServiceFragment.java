/*
 * Shows a hosted customer-service chat page in an embedded WebView with a back icon. The host
 * passes an Exit callback through Setexit, and the back icon calls it. onCreateView inflates the
 * layout and hands it to init, which sets up the WebView and the icon. onDestroyView tears the
 * WebView down before the view is released.
 */
package com.evnonor.bsyq.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnonor.bsyq.R;
import com.evnonor.bsyq.listener.Exit;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class MerchantServiceFragment extends Fragment implements View.OnClickListener {
    private View view;
    private Exit exit;
    private WebView wvAll;
    private ImageView ivleft;
    /**
     * The host must set this before the back icon is tapped, because onClick calls it directly.
     */
    public void Setexit(Exit exit) {
        this.exit = exit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_merchantservice, container, false);
        init();
        return view;
    }

    private void init() {
        wvAll = view.findViewById(R.id.wvAll);
        wvAll.loadUrl("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=android_1");
        // Each navigation is loaded into the same view and returns true, so links stay inside this
        // fragment instead of going to another app.
        wvAll.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wvAll.getSettings().setJavaScriptEnabled(true);
        ivleft = view.findViewById(R.id.ivleft);
        ivleft.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivleft:
                exit.Back();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Stopping and destroying the WebView along with the view releases it. Setting the field
        // to null keeps a repeated call from touching a destroyed instance.
        if (wvAll != null) {
            wvAll.stopLoading();
            wvAll.destroy();
            wvAll = null;
        }
        super.onDestroyView();


    }
}
