/*
 * Stand-in for the Baidu location service (com.baidu.location): a plain holder of what the app's
 * code calls, not a location device. Receives the locations a LocationClient reports.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
