package com.icbc.ndf.jft.contants;

/**
 * Stand-in for the pay SDK's result codes (the SDK is not served here). The values are this
 * stand-in's own; the app only copies them into PayResultVO.tranCode and shows them.
 */
public class Constants {
    public static final String JFT_PAY_SUCESS = "0";
    public static final String JFT_PAY_FAIL = "1";
    public static final String JFT_PAY_CANCEL = "2";
}
