/*
 * Serializable bean describing one activity together with its share text, shop details and stock
 * state. All fields are private with plain accessors and no checks, and no setter depends on
 * another, so they may be called in any order. The sold-out flag is reachable through two getter
 * and setter pairs that read and write the same field. toString builds a one-line text dump of
 * most of the fields.
 */
package com.evnonor.bsyq.model;

import java.io.Serializable;

public class SeedModel implements Serializable {


    private boolean finished;
    /**
     * Kept as a double; no rounding or range check happens here.
     */
    private double discount;
    private String shareUrl;
    private int activityId;
    private String activityUrl;
    private int status;
    private int stockOfFree;
    private String logoPicture;
    /**
     * Read and written by both isSoldOut/setSoldOut and isIsSoldOut/setIsSoldOut; all four methods
     * touch this one field, so a change through either pair is seen by the other.
     */
    private boolean isSoldOut;
    /**
     * End time stays a raw string; this class never parses or compares it.
     */
    private String endTime;
    private String activityName;
    /**
     * Stored as given; no sign or range is enforced.
     */
    private int gap;
    private String shareTitle;
    private String shareDesc;
    private String shopName;
    private int productId;
    private String shopAddress;
    private String shopPhone;
    /**
     * serialNumber is not part of the toString output, nor is productId, so those two values never
     * appear in that text.
     */
    private String serialNumber;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    public String getShopAddress() {return shopAddress;}
    public String getShopPhone(){return shopPhone;}


    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * Shares the field with isIsSoldOut; for example, setSoldOut(true) makes isIsSoldOut() return
     * true as well.
     */
    public boolean isSoldOut() {
        return isSoldOut;
    }

    public void setSoldOut(boolean isSoldOut) {
        this.isSoldOut = isSoldOut;
    }



    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopName() {
        return shopName;
    }



    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }


    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }



    public String getShareTitle() {
        return shareTitle;
    }


    public String getShareDesc() {
        return shareDesc;
    }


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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public boolean isIsSoldOut() {
        return isSoldOut;
    }

    public void setIsSoldOut(boolean isSoldOut) {
        this.isSoldOut = isSoldOut;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Lists seventeen fields in a fixed order starting with shop address and phone. String fields
     * are wrapped in single quotes and a null prints as the word null, so a null shopName yields
     * shopName='null'.
     */
    @Override
    public String toString() {
        return "SeedModel{" +
                "shopAddress='" + shopAddress + '\'' +
                ", shopPhone='" + shopPhone + '\'' +
                ", finished=" + finished +
                ", discount=" + discount +
                ", shareUrl='" + shareUrl + '\'' +
                ", activityId=" + activityId +
                ", activityUrl='" + activityUrl + '\'' +
                ", status=" + status +
                ", stockOfFree=" + stockOfFree +
                ", logoPicture='" + logoPicture + '\'' +
                ", isSoldOut=" + isSoldOut +
                ", endTime='" + endTime + '\'' +
                ", activityName='" + activityName + '\'' +
                ", gap=" + gap +
                ", shareTitle='" + shareTitle + '\'' +
                ", shareDesc='" + shareDesc + '\'' +
                ", shopName='" + shopName + '\'' +
                '}';
    }
}
