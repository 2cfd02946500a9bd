package com.icbc.ndf.jft.utils;

/**
 * Stand-in for the pay SDK's holder of the pending result callback. PayActivity.openPayActivity
 * keeps the caller's callback here; the WeChat-pay entry screen answers through it.
 */
public class PayUtils {
    public static OrderResultCallBack callBack;
}
