/*
 * Serializable bean for a shop listing: name, numeric id, detailed address, sign picture and shop
 * URL, each with plain accessors and no checks.
 */
package com.evnonor.bsyq.model;

import java.io.Serializable;

public class StoreItem implements Serializable {

	private String name;
	/**
	 * Defaults to 0 until setShopId is called; nothing here rejects 0 or negative ids.
	 */
	private int shopId;
	private String detailAddress;
	private String signPicture;
	private String shopUrl;
	public void setShopUrl(String shopUrl) {
		this.shopUrl = shopUrl;
	}
	
	public String getShopUrl() {
		return shopUrl;
	}
	public String getSignPicture() {
		return signPicture;
	}
	public void setSignPicture(String signPicture) {
		this.signPicture = signPicture;
	}
	public int getShopId() {
		return shopId;
	}
	public void setShopId(int shopId) {
		this.shopId = shopId;
	}
	
	public String getDetailAddress() {
		return detailAddress;
	}
	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
	
}
