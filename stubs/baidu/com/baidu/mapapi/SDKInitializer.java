/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): a plain holder of what the app's code calls,
 * not a renderer. The SDK's start-up: the stand-in draws no map, so there is nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
