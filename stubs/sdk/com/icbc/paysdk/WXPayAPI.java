package com.icbc.paysdk;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Stand-in for the pay SDK's WeChat-pay bridge: a singleton that only holds the WeChat opensdk
 * IWXAPI. getInstance() is null here: the bank's cashier, which would make it, is not here, so the
 * WeChat-pay entry screen closes at once.
 */
public class WXPayAPI {
    private static WXPayAPI instance;
    private final IWXAPI wxApi;

    private WXPayAPI(IWXAPI wxApi) {
        this.wxApi = wxApi;
    }

    public static WXPayAPI getInstance() {
        return instance;
    }

    public IWXAPI getWXApi() {
        return wxApi;
    }
}
