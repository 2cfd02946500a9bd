package com.evnonor.bsyq.model;

/**
 * A carousel entry of the home screen (picture and jump link).
 */
public class ShuffModelsNew {

    private String id;
    private String pictureUrl;
    private String jumpUrl;

    public void setId(String id) {
        this.id = id;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
