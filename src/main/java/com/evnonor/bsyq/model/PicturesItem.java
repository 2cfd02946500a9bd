/*
 * Serializable bean for one picture belonging to a shop: ids, URL, introduction text and an
 * integer display order, each behind a plain setter and getter.
 */
package com.evnonor.bsyq.model;

import java.io.Serializable;

public class PicturesItem implements Serializable{

	private int shopId;
	private int pictureId;
	private String pictureUrl;
	private String introduction;
	/**
	 * Nothing here sorts by this value or checks it, so any ordering is up to the caller.
	 */
	private int displayOrder;
	public void setShopId(int shopId) {
		this.shopId = shopId;
	}
	public void setPictureId(int pictureId) {
		this.pictureId = pictureId;
	}
	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	public int getShopId() {
		return shopId;
	}
	public int getPictureId() {
		return pictureId;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public String getIntroduction() {
		return introduction;
	}
	public int getDisplayOrder() {
		return displayOrder;
	}
	
	
	
}
