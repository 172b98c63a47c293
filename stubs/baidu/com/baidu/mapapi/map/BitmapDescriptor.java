/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a plain holder of what the app's code calls,
 * not a renderer. An image for the map: the drawable resource or the view it was made from.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	private int resourceId;
	private View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	public int getResourceId() {
		return resourceId;
	}

	public View getView() {
		return view;
	}
}
