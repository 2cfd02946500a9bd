/*
 * Holds one favourite as a mutable bean: ints start at 0, strings at null and finished at false
 * until the setters fill them.
 */
package com.evnonor.bsyq.model;

/**
 * A favourite activity of the collection list.
 */
public class CollectionItem {

    private int activityId;
    private String activityUrl;
    /**
     * stock is a plain int with no lower bound, so a zero or negative count is stored as given.
     */
    private int stock;
    private String logoPicture;
    private String activityName;
    private int shopId;
    /**
     * finished is a separate flag, not worked out from endTime or stock, so the two can disagree
     * if the caller sets them that way.
     */
    private boolean finished;
    /**
     * endTime stays text and is not parsed.
     */
    private String endTime;

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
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

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
