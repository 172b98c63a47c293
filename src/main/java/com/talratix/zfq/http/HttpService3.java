package com.talratix.zfq.http;

/**
 * 只接受完整地址的请求（路况摄像头）。
 */
public class HttpService3 extends HttpService {

	private static HttpService3 instance;

	public static synchronized HttpService3 getInstance() {
		if (instance == null)
			instance = new HttpService3();
		return instance;
	}

	@Override
	protected String getBaseAddress() {
		// With no base, a service that doesn't start with "http" makes new URL throw
		// MalformedURLException.
		return "";
	}
}
