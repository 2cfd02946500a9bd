package com.evnonor.bsyq.model;

/**
 * One row of the local SQLite table user(id, time, issecurities). issecurities is an int flag
 * (0 or 1), read through isIssecurities().
 */
public class DbUser {

    private String id;
    private String time;
    private int issecurities;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setIssecurities(int issecurities) {
        this.issecurities = issecurities;
    }

    public int isIssecurities() {
        return issecurities;
    }
}
