package com.talratix.zfq.http;

import com.talratix.zfq.JJApplication;
import com.talratix.zfq.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 调用服务端接口：服务名接在base_address之后（以http开头的按完整地址用），
 * 有参数时以UTF-8表单POST，没有参数时GET。
 */
public class HttpService {

	/**
	 * Created lazily; synchronized getInstance keeps creation to one instance. Each subclass keeps
	 * its own static instance.
	 */
	private static HttpService instance;

	public static synchronized HttpService getInstance() {
		if (instance == null)
			instance = new HttpService();
		return instance;
	}

	/**
	 * Protected so subclasses can override getBaseAddress.
	 */
	protected HttpService() {
	}

	protected String getBaseAddress() {
		return JJApplication.getInstance().getString(R.string.base_address);
	}

	/**
	 * 后台线程请求，结果在主线程交给handler。
	 */
	public void callService(final String service, final Map<String, String> params,
			final HttpServiceHandler handler, final int timeoutSeconds) {
		// One thread per call, and each thread sends exactly one message to handler: a response or
		// an error.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String body = synCallService(service, params, timeoutSeconds);
					handler.obtainMessage(HttpServiceHandler.MSG_RESPONSE, body).sendToTarget();
				} catch (Exception e) {
					// Catches every Exception, including ServerException and malformed addresses.
					handler.obtainMessage(HttpServiceHandler.MSG_ERROR, e).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * 同步请求，返回响应内容；非200的响应抛出ServerException。
	 */
	public String synCallService(String service, Map<String, String> params,
			int timeoutSeconds) throws MalformedURLException, IOException, ServerException {
		// Any service starting with "http", so "https" too, is used as the whole address.
		String address = service.startsWith("http") ? service : getBaseAddress() + service;
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			// Seconds become milliseconds: 10 gives 10000. 0 means no timeout.
			conn.setConnectTimeout(timeoutSeconds * 1000);
			conn.setReadTimeout(timeoutSeconds * 1000);
			// A null map means GET. An empty map still POSTs, with an empty body.
			if (params != null) {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (form.length() > 0)
						form.append('&');
					// Null values are sent as empty strings.
					String value = entry.getValue() == null ? "" : entry.getValue();
					form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(value, "UTF-8"));
				}
				byte[] data = form.toString().getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			// Sends the request and waits for the status.
			int code = conn.getResponseCode();
			// Only 200 counts as success; 201 or 204 also throw.
			if (code != HttpURLConnection.HTTP_OK)
				throw new ServerException(code);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				body.write(buffer, 0, n);
			in.close();
			// Decoded as UTF-8 whatever the response header says.
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on every exception.
			conn.disconnect();
		}
	}

	/**
	 * 服务端返回了非200的状态。
	 */
	public static class ServerException extends Exception {
		private static final long serialVersionUID = 1L;

		public ServerException(int statusCode) {
			super("HTTP " + statusCode);
		}
	}
}
