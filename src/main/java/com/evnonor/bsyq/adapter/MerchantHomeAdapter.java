package com.evnonor.bsyq.adapter;

/**
 * Named only as the type of an unused field of activity.MerchantHomeActivity, which builds its
 * content without an adapter.
 */
public class MerchantHomeAdapter {
}
