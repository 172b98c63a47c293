/*
 * Android Handler that turns a message into either a successful response or an error hint. Message
 * what 0 passes obj to the subclass's handleResponse. Message what 1 treats obj as an Exception,
 * maps it to an error code from 0 to 4, and sends that code to the hint method chosen by state.
 * setState must be called before the message arrives for any hint method other than
 * showLoadErrorHint to run, since the field starts at STATE_LOAD.
 */
package com.talratix.zfq.utils;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonSyntaxException;
import com.talratix.zfq.R;
import com.talratix.zfq.http.HttpService;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * 同步请求服务的handler
 */
public abstract class SynRequestHandler extends Handler {
	private int state;
	public static final int STATE_LOAD = 0;
	public static final int STATE_REFRESH = 1;
	public static final int STATE_MORE = 2;
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			handleResponse(msg.obj);
			break;
		case 1:
			Exception ex = (Exception) msg.obj;
			// MalformedURLException is tested before IOException because it is a subclass and
			// would otherwise get code 1.
			if (ex instanceof MalformedURLException) {
				showErrorHint(0);
			} else if (ex instanceof IOException) {
				showErrorHint(1);
			} else if (ex instanceof JsonSyntaxException) {
				showErrorHint(2);
			} else if (ex instanceof HttpService.ServerException) {
				showErrorHint(3);
			} else {
				showErrorHint(4);
			}
			break;
		default:
			break;
		}
	}

	private void showErrorHint(int error) {
		switch (state) {
		case STATE_LOAD:
			showLoadErrorHint(error);
			break;
		case STATE_REFRESH:
			showRefreshErrorHint(error);
			break;
		case STATE_MORE:
			showMoreErrorHint(error);
			break;
		default:
			break;
		}
	}

	protected void showLoadErrorHint(int error) {
		int code=0;
		switch (error) {
		case 0:
			code=R.drawable.bad_net;
			break;
		case 1:
			code=R.drawable.bad_net;
			break;
		case 2:
			code=R.drawable.bad_net;
			break;
		case 3:
			code=R.drawable.bad_net;
			break;
		case 4:
			code=R.drawable.bad_net;
			break;
		default:
			break;
		}
		// Every code maps to the same drawable, which subclasses receive through
		// loadErrorHintCallback.
		loadErrorHintCallback(code);
	}
	
	protected void loadErrorHintCallback(int code){
		
	}

	protected void showRefreshErrorHint(int error) {
	}

	protected void showMoreErrorHint(int error) {
	}

	protected abstract void handleResponse(Object response);
}
