/*
 * Serializable bean for one message entry: text fields, a picture URL, an entity id, a creation
 * time kept as a string, and two integer type codes. Every field is private and has a plain getter
 * and setter with no checks, so unset ints read as 0 and unset strings as null.
 */
package com.evnonor.bsyq.model;

import java.io.Serializable;

public class MyMessAgeMode implements Serializable {
    private String title;
    /**
     * One of two separate int type codes, with messageType below; nothing here relates them or
     * limits their range, so callers must agree on the values.
     */
    private int userMessageHistoryType;
    private String parameter;
    private String details;
    private String pictureUrl;
    private int entityId;
    /**
     * Stored as raw text; no parsing or format check happens here.
     */
    private String creationTime;
    private int messageType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUserMessageHistoryType() {
        return userMessageHistoryType;
    }

    public void setUserMessageHistoryType(int userMessageHistoryType) {
        this.userMessageHistoryType = userMessageHistoryType;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
