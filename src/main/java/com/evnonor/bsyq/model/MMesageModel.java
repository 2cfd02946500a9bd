package com.evnonor.bsyq.model;

/**
 * A merchant message (shop message history). parameter holds the link the message opens.
 */
public class MMesageModel {

    private String title;
    private int shopMessageHistoryType;
    private String parameter;
    private String details;
    private String pictureUrl;
    private int entityId;
    private String creationTime;
    private int messageType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShopMessageHistoryType(int shopMessageHistoryType) {
        this.shopMessageHistoryType = shopMessageHistoryType;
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

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
