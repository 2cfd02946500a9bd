/*
 * Holds one latest product as a mutable bean; id, picture URL, store ids, discount and minimum
 * price are read back through getters.
 */
package com.evnonor.bsyq.model;

/**
 * A product of the latest-products block of the home screen.
 */
public class LatestModel {

    private int id;
    private String title;
    /**
     * Prices and the discount are doubles, so arithmetic on them carries binary rounding: 0.1 +
     * 0.2 yields 0.30000000000000004.
     */
    private double price;
    private int mainPictureId;
    private String mainPictureUrl;
    /**
     * salesStoreIds is one String, not a list; nothing here splits it into separate ids.
     */
    private String salesStoreIds;
    private int totalStock;
    private int salesVolume;
    /**
     * discount is a double here while ProductModel keeps discount as text, so moving a value
     * between the two needs a conversion.
     */
    private double discount;
    private double minPrice;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getSalesStoreIds() {
        return salesStoreIds;
    }

    public void setSalesStoreIds(String salesStoreIds) {
        this.salesStoreIds = salesStoreIds;
    }

    public void setTotalStock(int totalStock) {
        this.totalStock = totalStock;
    }

    public void setSalesVolume(int salesVolume) {
        this.salesVolume = salesVolume;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }
}
