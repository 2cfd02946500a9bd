package com.icbc.paysdk;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Stand-in for the pay SDK's WeChat-pay bridge: a singleton that only holds the WeChat opensdk
 * IWXAPI. getInstance() is null until init(...) has made it (nothing in the app calls init, so the
 * WeChat-pay entry screen closes at once).
 */
public class WXPayAPI {
    private static WXPayAPI instance;
    private final IWXAPI wxApi;

    private WXPayAPI(IWXAPI wxApi) {
        this.wxApi = wxApi;
    }

    public static void init(Context context, String appId) {
        instance = new WXPayAPI(WXAPIFactory.createWXAPI(context.getApplicationContext(), appId));
    }

    public static WXPayAPI getInstance() {
        return instance;
    }

    public IWXAPI getWXApi() {
        return wxApi;
    }
}
