/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a plain holder of what the app's code calls,
 * not a renderer. The options a MapView is made with.
 */
package com.baidu.mapapi.map;

public class BaiduMapOptions {
	boolean overlookingGesturesEnabled = true;
	boolean zoomControlsEnabled = true;
	MapStatus mapStatus;

	public BaiduMapOptions overlookingGesturesEnabled(boolean enabled) {
		overlookingGesturesEnabled = enabled;
		return this;
	}

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
		return this;
	}

	public BaiduMapOptions mapStatus(MapStatus status) {
		mapStatus = status;
		return this;
	}
}
