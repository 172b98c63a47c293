/*
 * Holds process-wide state: a static instance set in onCreate after the Baidu map SDK is
 * initialized, storage paths under a "zfqzfw" folder on external storage, and checks of the active
 * network. getInstance returns null until onCreate has run.
 */
package com.talratix.zfq;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.baidu.mapapi.SDKInitializer;

import java.io.File;

public class JJApplication extends Application {

	private static JJApplication instance;

	public static JJApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(getApplicationContext());

		instance = this;
	}

	public String getDeviceId_2() {
		String deviceid = ((TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE)).getDeviceId();

		// A null or empty id is replaced by "-1".
		if (null == deviceid || deviceid.equals("")) {
			deviceid = "-1";
		}
		return deviceid;
	}

	public String getStrogePath() {
		return Environment.getExternalStorageDirectory() + File.separator
				+ "zfqzfw";
	}

	/**
	 * For example, the external storage root plus "/zfqzfw/" plus the download_dir string
	 * resource.
	 */
	public String getDownloadPath() {
		return getStrogePath() + File.separator
				+ JJApplication.getInstance().getResources().getString(R.string.download_dir);
	}

	public String getTmpImagePath() {
		return getStrogePath() + File.separator + "tmp_image";
	}

	public String getTmpNewsPath() {
		return getStrogePath() + File.separator + "tmp_news";
	}

	public boolean disable3GLoadImage() {
		return false;
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean networkIsAvailable() {
		ConnectivityManager cManager;
		cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// True only for an active network that is also connected.
		if (info != null && info.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	public int getNetType() {
		ConnectivityManager cManager;
		cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null) {
			return info.getType();
		} else {
			// -1 when there is no active network; otherwise the ConnectivityManager type constant.
			return -1;
		}
	}
}
