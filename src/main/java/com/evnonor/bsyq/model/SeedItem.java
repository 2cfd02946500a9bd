/*
 * Serializable bean for one activity entry: id, URL, name, logo picture, an integer condition and
 * a free-stock count. Each field has a plain getter and setter with no validation, so ints default
 * to 0 and strings to null until set.
 */
package com.evnonor.bsyq.model;

import java.io.Serializable;

public class SeedItem implements Serializable {

	private int activityId;
	private String activityUrl;
	/**
	 * Stored as a raw int; no meaning or range is enforced here.
	 */
	private int condition;
	private String activityName;
	/**
	 * Not bounded below, so a negative count is stored as given.
	 */
	private int stockOfFree;
	private String logoPicture;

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

	public int getCondition() {
		return condition;
	}

	public void setCondition(int condition) {
		this.condition = condition;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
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

}
