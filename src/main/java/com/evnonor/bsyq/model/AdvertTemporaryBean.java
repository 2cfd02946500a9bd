package com.evnonor.bsyq.model;

/**
 * Advert of the temporary banner (id, picture, jump link); filled from the advert JSON.
 */
public class AdvertTemporaryBean {

    private String id;
    private String pictureUrl;
    private String jumpUrl;

    public void setId(String id) {
        this.id = id;
    }

    public String getPictureUrl() {
        return pictureUrl;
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
