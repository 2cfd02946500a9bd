/*
 * Holds one grid activity as a mutable bean: ints start at 0, strings at null and finished at
 * false until the setters run.
 */
package com.evnonor.bsyq.model;

/**
 * An activity of the recommended/choiceness grids.
 */
public class MyFragmentModel {

    private int activityId;
    private String activityName;
    private String activityUrl;
    /**
     * condition is a raw int that is set and kept; nothing in the class reads or checks it.
     */
    private int condition;
    /**
     * stockOfFree is not bounded, so zero or a negative count is returned unchanged.
     */
    private int stockOfFree;
    private String logoPicture;
    /**
     * finished is its own flag and is not computed from endTime or stockOfFree.
     */
    private boolean finished;
    private String endTime;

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

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public int getStockOfFree() {
        return stockOfFree;
    }

    public void setStockOfFree(int stockOfFree) {
        this.stockOfFree = stockOfFree;
    }

    public String getLogoPicture() {
        return logoPicture;
    }

    public void setLogoPicture(String logoPicture) {
        this.logoPicture = logoPicture;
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
