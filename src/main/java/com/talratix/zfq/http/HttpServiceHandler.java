package com.talratix.zfq.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.talratix.zfq.JJApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收HttpService的结果，在主线程回调。子类在init()里调用setContext。
 */
public class HttpServiceHandler extends Handler {
	/**
	 * Package-private: only HttpService posts these.
	 */
	static final int MSG_RESPONSE = 0, MSG_ERROR = 1;

	private Context context;

	public HttpServiceHandler() {
		// The main looper runs callbacks on the UI thread, whichever thread creates the handler.
		super(Looper.getMainLooper());
		// init() runs inside this constructor, before a subclass's field initializers. Values set
		// in init can be overwritten by those initializers.
		init();
	}

	protected void init() {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any other code is treated as an error, so msg.obj must then be an Exception.
		if (msg.what == MSG_RESPONSE)
			handlerResponse((String) msg.obj);
		else
			onHttpServiceError((Exception) msg.obj);
	}

	/**
	 * 默认把返回内容解析成JSONObject交给handlerJSONResponse。
	 */
	protected boolean handlerResponse(String responseString) {
		JSONObject json;
		try {
			json = new JSONObject(responseString);
		} catch (JSONException e) {
			// Unparseable content is reported the same way as a network failure.
			onHttpServiceError(e);
			return false;
		}
		return handlerJSONResponse(json);
	}

	protected boolean handlerJSONResponse(JSONObject json) {
		return false;
	}

	public void onHttpServiceError(Exception e) {
		e.printStackTrace();
		// 处理器常在Fragment取得上下文之前创建，此时用Application
		Toast.makeText(context != null ? context : JJApplication.getInstance(),
				"网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
	}
}
