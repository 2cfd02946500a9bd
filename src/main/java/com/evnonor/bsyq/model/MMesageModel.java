package com.evnonor.bsyq.model;

/**
 * A merchant message (shop message history): a message of the same shape as a user's, with the
 * shop's message type. parameter holds the link the message opens.
 */
public class MMesageModel extends MyMessAgeMode {

    private int shopMessageHistoryType;

    public void setShopMessageHistoryType(int shopMessageHistoryType) {
        this.shopMessageHistoryType = shopMessageHistoryType;
    }
}
