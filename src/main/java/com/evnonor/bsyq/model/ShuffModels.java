/*
 * Holds one banner as a mutable bean: the URL and logo are read back through getters, while
 * activityId and priority are only set.
 */
package com.evnonor.bsyq.model;

/**
 * A carousel entry (activity banner).
 */
public class ShuffModels {

    private int activityId;
    private String activityUrl;
    private String logoPicture;
    /**
     * priority is a plain int; nothing here sorts entries by it or bounds it.
     */
    private int priority;

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public String getLogoPicture() {
        return logoPicture;
    }

    public void setLogoPicture(String logoPicture) {
        this.logoPicture = logoPicture;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
