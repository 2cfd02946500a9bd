/*
 * Callback that hands over an order ID, verification type and code.
 */
package com.evnonor.bsyq.listener;

public interface CancelEncode {
void Cancel(String orderId,String verificationType,String code);
}
