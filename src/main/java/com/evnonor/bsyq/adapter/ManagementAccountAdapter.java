package com.evnonor.bsyq.adapter;

/**
 * Named only as the type of an unused field of merchants.ManagementAccountActivity; the
 * sub-account list of the live screen (merchants.ManagementAccount) is drawn by MyBaseAdapter.
 */
public class ManagementAccountAdapter {
}
