/*
 * Holds one poster activity as a mutable bean; ints start at 0 and strings at null until set.
 */
package com.evnonor.bsyq.model;

/**
 * An activity shown as a poster page.
 */
public class PosterModel {

    private int activityId;
    private String activityUrl;
    /**
     * orderTotalOfFree and condition are raw ints with getters; nothing here relates them to stock
     * or limits their range.
     */
    private int orderTotalOfFree;
    private int condition;
    private String activityName;
    /**
     * endTime and stock are only set, so they stay in the object without being read back through
     * this class.
     */
    private String endTime;
    private int stock;
    /**
     * logoPicture and activityUrl are strings stored as given, with no URL check.
     */
    private String logoPicture;

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public int getOrderTotalOfFree() {
        return orderTotalOfFree;
    }

    public void setOrderTotalOfFree(int orderTotalOfFree) {
        this.orderTotalOfFree = orderTotalOfFree;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getLogoPicture() {
        return logoPicture;
    }

    public void setLogoPicture(String logoPicture) {
        this.logoPicture = logoPicture;
    }
}
