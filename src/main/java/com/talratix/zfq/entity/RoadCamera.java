package com.talratix.zfq.entity;

/**
 * 路况摄像头；type: 1 抓拍监控, 2 卡口, 3 电子眼。
 */
public class RoadCamera {
	String name, content;
	/**
	 * No setters; fields keep their defaults of 0 or null unless filled.
	 */
	double lat, lng;
	int type;

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public int getType() {
		return type;
	}
}
