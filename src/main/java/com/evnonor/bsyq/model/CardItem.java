/*
 * Holds one coupon order as a mutable bean: the implicit public no-argument constructor leaves
 * ints at 0 and strings null until the setters run, and the getters hand back whatever was last
 * set.
 */
package com.evnonor.bsyq.model;

import java.io.Serializable;

/**
 * A coupon order of the card list. Serializable: it travels as the "CardItem" extra to the
 * redemption screen and its fragments.
 */
public class CardItem implements Serializable {

    /**
     * Every field here is non-transient, so default Java serialization writes all of them when the
     * object travels as an extra, including those with only a setter; adding, removing or retyping
     * a field changes the computed serial version, and an older serialized form then fails to read
     * back.
     */
    private int orderId;
    /**
     * orderNo is a String kept apart from the int orderId; neither is checked against or derived
     * from the other here.
     */
    private String orderNo;
    private int orderStatus;
    private int productType;
    private int spreadActivityId;
    private String title;
    private String couponName;
    /**
     * beginIndate and endIndate are plain strings; nothing here parses them or checks that begin
     * comes before end.
     */
    private String beginIndate;
    private String endIndate;
    /**
     * index is stored and returned as given, with no bounds check.
     */
    private int index;
    private String activityUrl;
    private String logoPicture;
    private int quantity;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public void setSpreadActivityId(int spreadActivityId) {
        this.spreadActivityId = spreadActivityId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getBeginIndate() {
        return beginIndate;
    }

    public void setBeginIndate(String beginIndate) {
        this.beginIndate = beginIndate;
    }

    public String getEndIndate() {
        return endIndate;
    }

    public void setEndIndate(String endIndate) {
        this.endIndate = endIndate;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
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

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
