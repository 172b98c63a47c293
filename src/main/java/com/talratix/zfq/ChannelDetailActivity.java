/*
 * Shows one convenience channel in a WebView that loads a local asset page and fills it from the
 * server. callService sends the channel id from the launching intent. The handler maps the
 * response's data object to a Convenience, exposes it to the page's JavaScript as content, then
 * loads htmlUrl. With no network, only the bad-network button is shown.
 */
package com.talratix.zfq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.zfq.entity.Convenience;
import com.talratix.zfq.frame.WebActivity;
import com.talratix.zfq.http.HttpService;
import com.talratix.zfq.http.HttpServiceHandler;

import java.util.HashMap;
import java.util.Map;

public class ChannelDetailActivity extends WebActivity {

	String channelId;

	private HttpServiceHandler handler = new HttpServiceHandler() {

		@Override
		protected void init() {
			setContext(ChannelDetailActivity.this);
		}

		@Override
		protected boolean handlerResponse(String jsonStr) {
			JsonParser parser = new JsonParser();
			JsonObject jObject = (JsonObject) parser.parse(jsonStr);
			jObject = jObject.getAsJsonObject("data");
			Convenience convenience = new Gson().fromJson(jObject,
					Convenience.class);
			// The interface is added before loadUrl, so the loaded page can reach content.
			webView.addJavascriptInterface(convenience, "content");
			webView.loadUrl(htmlUrl);
			return true;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Extras are keyed by the text of string resources, so callers must use the same
		// resources.
		channelId = intent.getStringExtra(getText(R.string.id).toString());
		String topTitle = intent.getStringExtra(getText(R.string.topTitle)
				.toString());
		initWebView("file:///android_asset/web.html", topTitle, false);
		hideMore();
	}

	/**
	 * 调用service，加载页面数据
	 */
	@Override
	protected void callService() {
		if (JJApplication.getInstance().networkIsAvailable()) {
			getProgressBar().setVisibility(View.VISIBLE);
			String serviceName = JJApplication.getInstance().getString(
					R.string.convenience_service);
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("channelid", channelId);
			HttpService.getInstance().callService(
					"http://p.citynews.example/mobileQuery/V12/" + serviceName, paramMap, handler,
					10);
		} else
			getBadNetButton().setVisibility(View.VISIBLE);
	}
}
