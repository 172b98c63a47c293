package com.talratix.zfq.http;

import com.talratix.zfq.JJApplication;
import com.talratix.zfq.R;

/**
 * 问政接口，地址为base_address1。
 */
public class HttpService2 extends HttpService {

	private static HttpService2 instance;

	/**
	 * Has its own instance. HttpService.getInstance returns the base class, which uses
	 * base_address.
	 */
	public static synchronized HttpService2 getInstance() {
		if (instance == null)
			instance = new HttpService2();
		return instance;
	}

	@Override
	protected String getBaseAddress() {
		return JJApplication.getInstance().getString(R.string.base_address1);
	}
}
