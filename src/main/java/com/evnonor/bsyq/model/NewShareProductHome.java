package com.evnonor.bsyq.model;

public class NewShareProductHome {
	public String shareImgUrl;// 分享图标
	public String shareTitle; // 分享标题
	public String shareDes; // 分享描述
	public String shareUrl; // 分享地址
	/**
	 * A double, so an amount such as 0.1 is not stored exactly.
	 */
	public double price;// 价格
	public int isPosterShare; // 是否海报分享
}
