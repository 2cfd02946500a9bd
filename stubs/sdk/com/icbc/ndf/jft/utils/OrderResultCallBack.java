package com.icbc.ndf.jft.utils;

import com.icbc.ndf.jft.contants.PayResultVO;

/**
 * Stand-in for the pay SDK's result callback: the app implements it; PayActivity and the
 * WeChat-pay entry screen call it.
 */
public interface OrderResultCallBack {
    void onSuccess(PayResultVO payResultVO);

    void onError(PayResultVO payResultVO);
}
