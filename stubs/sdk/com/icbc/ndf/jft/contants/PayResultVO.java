package com.icbc.ndf.jft.contants;

/**
 * Stand-in for the pay SDK's result value object: a plain holder of the fields the app reads.
 */
public class PayResultVO {
    public String payMethod;
    public String tranCode;
    public String tranMsg;
}
