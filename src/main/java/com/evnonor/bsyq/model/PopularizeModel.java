/*
 * Serializable bean for a promotion activity: numeric id, logo picture URL, name, two reward text
 * fields and a topic URL. The accessors copy values in and out with no checks, so missing strings
 * stay null and the id defaults to 0.
 */
package com.evnonor.bsyq.model;

import java.io.Serializable;

public class PopularizeModel implements Serializable {

    private int id;
    private String logoPictureUrl;
    private String activityName;
    /**
     * Both reward fields are plain strings; this class neither relates nor validates them.
     */
    private String useOfReward;
    private String unUsedOfReward;
    private String topicUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public String getLogoPictureUrl() {
        return logoPictureUrl;
    }

    public void setLogoPictureUrl(String logoPictureUrl) {
        this.logoPictureUrl = logoPictureUrl;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getUseOfReward() {
        return useOfReward;
    }

    public void setUseOfReward(String useOfReward) {
        this.useOfReward = useOfReward;
    }

    public String getUnUsedOfReward() {
        return unUsedOfReward;
    }

    public void setUnUsedOfReward(String unUsedOfReward) {
        this.unUsedOfReward = unUsedOfReward;
    }
}
