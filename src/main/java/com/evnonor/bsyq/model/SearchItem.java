/*
 * Holds one search hit as a mutable bean; ints start at 0, strings at null and finished at false
 * until set.
 */
package com.evnonor.bsyq.model;

/**
 * An activity of the search result list.
 */
public class SearchItem {

    private int activityId;
    /**
     * activityName and activityUrl are returned as stored, and are null when never set.
     */
    private String activityName;
    private String activityUrl;
    /**
     * condition, orderTotalOfFree and stock are raw ints with no range checks; zero or negative
     * values pass through unchanged.
     */
    private int condition;
    private int orderTotalOfFree;
    private int stock;
    private String logoPicture;
    /**
     * endTime is only set and is kept as text, with nothing parsing it.
     */
    private String endTime;
    /**
     * finished is a separate flag, not derived from endTime or stock, so the two can disagree if
     * set that way.
     */
    private boolean finished;

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public int getOrderTotalOfFree() {
        return orderTotalOfFree;
    }

    public void setOrderTotalOfFree(int orderTotalOfFree) {
        this.orderTotalOfFree = orderTotalOfFree;
    }

    public int getStock() {
        return stock;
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

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
