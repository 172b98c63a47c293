/*
 * Holds one points record: an int id and two amounts kept as strings. The constructor sets all
 * three, and setters can change them.
 */
package com.talratix.zfq.entity;

public class Point {
	/**
	 * 记点id
	 */
	int pointId;
	/**
	 * 扣点
	 */
	String point;
	/**
	 * 每次扣点
	 */
	String pointPer;

	/**
	 * Nothing is parsed here, so point and pointPer keep whatever text the caller passes, null
	 * included.
	 */
	public Point(int pointId, String point, String pointPer) {
		super();
		this.pointId = pointId;
		this.point = point;
		this.pointPer = pointPer;
	}
 
	public int getPointId() {
		return pointId;
	}

	public void setPointId(int pointId) {
		this.pointId = pointId;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getPointPer() {
		return pointPer;
	}

	public void setPointPer(String pointPer) {
		this.pointPer = pointPer;
	}

	@Override
	public String toString() {
		return "Point [pointId=" + pointId + ", point=" + point
				+ ", pointPer=" + pointPer + "]";
	}

}
