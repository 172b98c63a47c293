package com.talratix.zfq.entity;

/**
 * 新闻详情里的广告：mpic为图片路径，murl为广告文章的id。
 */
public class Advertisement {
	/**
	 * Package-private, with getters only; nothing in this class sets them.
	 */
	String mpic, murl;

	public String getMpic() {
		return mpic;
	}

	public String getMurl() {
		return murl;
	}
}
