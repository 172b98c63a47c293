/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a plain holder of what the app's code calls,
 * not a renderer. Makes BitmapDescriptors from a drawable resource or a view.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(0, view);
	}
}
