package com.talratix.zfq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talratix.zfq.frame.WebActivity;

/**
 * 服务网页：显示 extra "url" 的页面，标题为 extra "title"
 */
public class ServiceWebviewActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		initWebView(intent.getStringExtra("url"), intent.getStringExtra("title"), false);
		hideMore();
	}

	/**
	 * 加载页面
	 */
	@Override
	protected void callService() {
		// With no network the bad-network button is shown instead of the page. The progress bar
		// appears only when a load actually starts.
		if (JJApplication.getInstance().networkIsAvailable()) {
			getProgressBar().setVisibility(View.VISIBLE);
			webView.loadUrl(htmlUrl);
		} else
			getBadNetButton().setVisibility(View.VISIBLE);
	}
}
