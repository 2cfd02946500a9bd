/*
 * Holds one trade category as a mutable bean; ints start at 0, booleans at false and strings at
 * null until set.
 */
package com.evnonor.bsyq.model;

/**
 * A trade (industry) category a merchant can choose.
 */
public class TradeModel {

    private int id;
    /**
     * parentId is a raw int; the class holds no reference to a parent object.
     */
    private int parentId;
    private String pictureUrl;
    private int priority;
    private String description;
    private String name;
    private boolean enable;
    /**
     * pictureId is a String while id and parentId are ints, so it is kept as text.
     */
    private String pictureId;
    /**
     * The field isRecommend is set through setIsRecommend and has no getter here.
     */
    private boolean isRecommend;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public void setIsRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }
}
