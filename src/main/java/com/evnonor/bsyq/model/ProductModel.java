/*
 * Holds one mall product as a mutable bean; the implicit no-argument constructor leaves ints at 0,
 * doubles at 0.0 and strings null, and each getter returns the last value set.
 */
package com.evnonor.bsyq.model;

/**
 * A mall product of the search and home waterfall lists. discount is text as the server
 * sends it; prices are numbers.
 */
public class ProductModel {

    /**
     * id, productCategoryId and mainPictureId are ints while productNumber is text, so a product
     * number is never parsed into a number here.
     */
    private int id;
    private String productNumber;
    private int productCategoryId;
    private String title;
    /**
     * price and minPrice are doubles, so arithmetic carries binary rounding: 0.1 + 0.2 yields
     * 0.30000000000000004; nothing here checks that minPrice is at most price.
     */
    private double price;
    private int mainPictureId;
    private String mainPictureUrl;
    private String deliveryMethod;
    /**
     * storeIds and salesStoreIds are each one String rather than a list, and only salesStoreIds
     * has a getter.
     */
    private String storeIds;
    private String salesStoreIds;
    private int salesVolume;
    private int totalStock;
    private double minPrice;
    /**
     * discount is a String, unlike LatestModel where it is a double, so copying between the two
     * needs a conversion.
     */
    private String discount;
    /**
     * tagType is an int code and tag is its text; the class does not tie one to the other.
     */
    private int tagType;
    private String tag;
    /**
     * liveStatus, liveRoomId and storeType are raw ints; an unset liveRoomId reads 0, which the
     * class cannot tell from a set 0.
     */
    private int liveStatus;
    private int liveRoomId;
    private int storeType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public void setProductCategoryId(int productCategoryId) {
        this.productCategoryId = productCategoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setMainPictureId(int mainPictureId) {
        this.mainPictureId = mainPictureId;
    }

    public String getMainPictureUrl() {
        return mainPictureUrl;
    }

    public void setMainPictureUrl(String mainPictureUrl) {
        this.mainPictureUrl = mainPictureUrl;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public void setStoreIds(String storeIds) {
        this.storeIds = storeIds;
    }

    public String getSalesStoreIds() {
        return salesStoreIds;
    }

    public void setSalesStoreIds(String salesStoreIds) {
        this.salesStoreIds = salesStoreIds;
    }

    public void setSalesVolume(int salesVolume) {
        this.salesVolume = salesVolume;
    }

    public void setTotalStock(int totalStock) {
        this.totalStock = totalStock;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public int getLiveRoomId() {
        return liveRoomId;
    }

    public void setLiveRoomId(int liveRoomId) {
        this.liveRoomId = liveRoomId;
    }

    public int getStoreType() {
        return storeType;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }
}
