/*
 * Holds one activity's details: id, URL, name, logo URL, end time, a finished flag and three
 * integer counts, each behind a plain getter and setter. It does not implement Serializable, so
 * ObjectOutputStream cannot write it as it stands.
 */
package com.evnonor.bsyq.model;

public class Storedetailsmodel{
	
	private int activityId;
	private String activityUrl;
	/**
	 * orderTotalOfFree, surplus and condition are independent ints; nothing here keeps surplus in
	 * step with the total, so callers must set each one themselves.
	 */
	private int orderTotalOfFree;
	private int surplus;
	private int condition;
	private String activityName;
	private String logoPictureUrl;
	/**
	 * finished is a stored flag, not derived from endTime, so the two must be set separately to
	 * agree.
	 */
	private boolean finished;
	private String endTime;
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
	public int getOrderTotalOfFree() {
		return orderTotalOfFree;
	}
	public void setOrderTotalOfFree(int orderTotalOfFree) {
		this.orderTotalOfFree = orderTotalOfFree;
	}
	public int getSurplus() {
		return surplus;
	}
	public void setSurplus(int surplus) {
		this.surplus = surplus;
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
	public String getLogoPictureUrl() {
		return logoPictureUrl;
	}
	public void setLogoPictureUrl(String logoPictureUrl) {
		this.logoPictureUrl = logoPictureUrl;
	}
	public boolean isFinished() {
		return finished;
	}
	public void setFinished(boolean finished) {
		this.finished = finished;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	
	
	

	
	
	
}
