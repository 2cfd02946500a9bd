/*
 * Holds an image resource id plus a zodiac name and date string, all set together by the
 * constructor and readable or replaceable afterwards.
 */
package com.evnonor.bsyq.model;

public class CompatibilityZodiacData {

	/**
	 * Package-private and capitalized, so the constructor can assign it without this because the
	 * parameter name differs in case.
	 */
	int ImageResource;
	String zodiacName;
	String zodiacDate;

	public CompatibilityZodiacData(int imageResource, String zodiacName, String zodiacDate) {
		ImageResource = imageResource;
		this.zodiacName = zodiacName;
		this.zodiacDate = zodiacDate;
	}

	public void setZodiacName(String zodiacName) {
		this.zodiacName = zodiacName;
	}

	public void setZodiacDate(String zodiacDate) {
		this.zodiacDate = zodiacDate;
	}

	public int getImageResource() {
		return ImageResource;
	}

	public void setImageResource(int imageResource) {
		ImageResource = imageResource;
	}

	public String getZodiacName() {
		return zodiacName;
	}

	public String getZodiacDate() {
		return zodiacDate;
	}

}
