/*
 * Hosts an HTML article in a WebView, with a header, a bottom comment drawer, a loading bar and a
 * retry button. A subclass calls initWebView, which wires the views, a JavaScript bridge and the
 * WebView clients, then calls the subclass's callService. parseHTML rewrites each img src to a
 * cached local file or a placeholder, and keeps the still-missing sources in urls and every source
 * in imageUrls. When htmlUrl finishes loading, onPageFinished shows the page, applies the saved
 * font size and fetches each image in urls, swapping it in through the page's refreshImg function.
 * parseHTML must run before that load finishes for its URL lists to be used.
 */
package com.talratix.zfq.frame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.zfq.AdvDetailActivity;
import com.talratix.zfq.ImageDetailActivity;
import com.talratix.zfq.ImageService.ImageService;
import com.talratix.zfq.JJApplication;
import com.talratix.zfq.R;
import com.talratix.zfq.http.HttpService;
import com.talratix.zfq.http.HttpServiceHandler;
import com.talratix.zfq.utils.DensityUtil;
import com.talratix.zfq.utils.RegxpUtil;
import com.talratix.zfq.widget.CommentSlidingDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class WebActivity extends HeaderActivity {

	protected WebView webView = null;

	protected String htmlUrl;

	/**
	 * Image sources from the last parseHTML call that were neither cached nor deferred;
	 * onPageFinished fetches each of them.
	 */
	List<String> urls;

	/**
	 * Every img src in document order, handed to ImageDetailActivity, where the index from the
	 * page's showimage call points into it; each parseHTML call appends to it, and nothing in this
	 * class clears it.
	 */
	protected ArrayList<String> imageUrls = null;

	protected String title = null;

	protected ImageView badNetButton;

	protected LinearLayout progressBar;

	protected CommentSlidingDrawer commentSld;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_setContentView(R.layout.web);

		// Created here, before initWebView installs the touch listener that feeds it.
		detector = new GestureDetector(onGestureListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		// Back first walks the WebView's history and only falls through to the activity when there
		// is none; webView must already be set by initWebView.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& webView.canGoBack()) {
			result = true;
			webView.goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 初始化WebView中控件
	 */
	public void initWebView(String url, String topTitle, boolean hasComment) {
		// onPageFinished compares against this exact string, so only a load of this URL shows the
		// page and starts image loading.
		htmlUrl = url;
		addHeader(topTitle, true);

		// enable gesture
		this.webView = (WebView) this._findViewById(R.id.webView1);
		this.webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The listener's methods return false, so touches normally go on to the WebView's
				// own scrolling and links.
				return detector.onTouchEvent(event);
			}
		});

		progressBar = (LinearLayout) this._findViewById(R.id.loadingbar);

		commentSld = (CommentSlidingDrawer) this
				._findViewById(R.id.comment_foot);
		commentSld.setNewsId(this.getNewsId());

		// Besides hiding the drawer, this also drops the bottom padding of web_ll.
		if (!hasComment)
			hideCommentSld();

		this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Page script reaches these methods through the global object "showimage"; the WebView
		// runs them on its own background thread, not the UI thread.
		this.webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void showimage(String message) {
				// message must be a decimal string such as "2", else Integer.valueOf throws; it
				// selects the tapped image in imageUrls.
				Intent intent = new Intent();
				intent.setClass(WebActivity.this, ImageDetailActivity.class); // 切换Activity
				intent.putStringArrayListExtra("imageurls", WebActivity.this.imageUrls);
				intent.putExtra("net", false);
				intent.putExtra("index", Integer.valueOf(message));
				intent.putExtra("title", WebActivity.this.title);
				startActivity(intent);
			}
			
			@JavascriptInterface
			public void showAdv(String id) {
				Intent intent = new Intent();
				intent.setClass(WebActivity.this, AdvDetailActivity.class); // 切换Activity
				// id must be a decimal string, parsed the same way as the image index.
				intent.putExtra(getString(R.string.id), Integer.valueOf(id));
				
				startActivity(intent);
			}

			@JavascriptInterface
			public void loadImage(final String realUrl) {

				// The page requests a deferred image by its realUrl; on a real bitmap the page's
				// refreshImg receives the original and local names, while a null bitmap or a
				// placeholder is only logged.
				ImageService.getInstance().loadBitmap(realUrl, null, true, 0,
						new ImageService.ImageCallback() {

							@Override
							public void imageLoad(ImageView imageView,
									Bitmap bitmap, int imageType) {

								if (bitmap != null && imageType != ImageService.IMG_TYPE_PLACEHOLDER) {
									String local_url = ImageService
											.getInstance().changeToLocalName(
													realUrl);
									webView.loadUrl("javascript:refreshImg("
											+ toJsString(realUrl) + ", "
											+ toJsString(local_url) + ")");
									System.out.println("init imageload success");
								} else
									System.out
											.println("init imageload failed, bitmap is null");
							}
						});
			}

			@JavascriptInterface
			public int getScreenWidth() {
				// The width goes back in dp, not pixels, so the page can size images in CSS units.
				return DensityUtil
						.px2dip(DensityUtil.screenWidth(WebActivity.this));
			}

			@JavascriptInterface
			public void redirectImage(String linkId) {
				Map< String, String> paramMap = new HashMap< String, String>();
				// The link id goes out as "aid"; the reply is handled by imageSethandler, which
				// opens the image screen.
				paramMap.put("aid", linkId);
				HttpService.getInstance().callService(
						JJApplication.getInstance().getString(
								R.string.imagefieldservice), paramMap,
						imageSethandler, 10);
			}

		}, "showimage");
		@SuppressWarnings("deprecation")
		WebSettings setting = this.webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setPluginsEnabled(true);
		// Wide viewport and zoom are both off, so the page renders at device width with no pinch
		// zoom.
		setting.setUseWideViewPort(false); // unable zoom web
		setting.setSupportZoom(false);
		setting.setPluginState(WebSettings.PluginState.ON);

		webView.setWebViewClient(webViewClient);

		final Context context = webView.getContext();
		// 当web页面加载到js alert时，触发该回调方法
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(final WebView view, String url,
					String message, final JsResult result) {

				// Returning true below stops the WebView from showing its own alert; this dialog
				// shows the message instead.
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setTitle("alert").setMessage(message)
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				result.confirm();

				return true;
			}

			// 全屏播放
			@Override
			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			}
		});

		this.badNetButton = (ImageView) this
				._findViewById(R.id.badNet2);
		// Retrying just repeats callService, so it must be safe to call more than once.
		this.badNetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callService();
			}
		});

		// Runs last, after every view and client is wired, so a response never finds them unset.
		this.callService();

	}

	protected abstract void callService();

	private static String toJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 2);
		sb.append('\'');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '/' || c == '.'
					|| c == '_' || c == '-' || c == ':') {
				sb.append(c);
			} else {
				// A char is at most 0xFFFF, so four hex digits always fit; surrogate pairs come
				// out as two escapes that JavaScript joins back together.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {

			// Loads of any other URL, such as redirects or javascript: calls, skip all of this.
			if (url.equals(htmlUrl)) {
				badNetButton.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);

				// load local font setting
				if (TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED) {
					double rx = TrafficStats.getTotalRxBytes()/ 1024.0;
				}
				SharedPreferences sharedPreferences = WebActivity.this.getSharedPreferences(
						FONT_SIZE_PREF, Context.MODE_PRIVATE);

				// FONT_SIZE_NORMAL applies when no size was ever saved under "fontSize".
				int currentFontSize = sharedPreferences.getInt("fontSize", FONT_SIZE_NORMAL);

				// load font javascript include default font size = 18
				webView.loadUrl("javascript:setFontSize(" + currentFontSize
						+ ")");

				// urls is null when parseHTML found no img tags or never ran, and then no images
				// are fetched.
				if (urls != null) {
					for (int i = 0; i < urls.size(); i++) {
						// A final copy is needed so the callback can capture this iteration's URL.
						final String imgurl = urls.get(i);

						ImageService.getInstance().loadBitmap(imgurl, null,
								true, 0, new ImageService.ImageCallback() {

									@Override
									public void imageLoad(ImageView imageView,
											Bitmap bitmap, int imageType) {

										if (bitmap != null && imageType != ImageService.IMG_TYPE_PLACEHOLDER) {
											String local_url = ImageService
													.getInstance()
													.changeToLocalName(imgurl);
											webView.loadUrl("javascript:refreshImg("
													+ toJsString(imgurl)
													+ ", "
													+ toJsString(local_url) + ")");
											System.out
													.println("imageload success");
										} else
											System.out
													.println("imageload failed, bitmap is null");

									}
								});
					}
				}
				// make web to focus
				webView.requestFocus();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the request, so that resource does not load.
			handler.cancel();
		}

	};

	public ImageView getBadNetButton() {
		return badNetButton;
	}

	public LinearLayout getProgressBar() {
		return progressBar;
	}

	public CommentSlidingDrawer getCommentSld() {
		return commentSld;
	}

	@Override
	public void onBackPressed() {

		// Back closes an open comment drawer first, and only leaves the screen when the drawer is
		// already closed.
		if (commentSld != null && commentSld.isOpened()) {
			commentSld.animateClose();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 隐藏底部评论栏
	 */
	public void hideCommentSld() {
		if (commentSld != null) {
			commentSld.setVisibility(View.GONE);
			LinearLayout ll = (LinearLayout) this.findViewById(R.id.web_ll);
			ll.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * 解析HTML代码，如果图片已经被缓存，则使用本地缓存图片，否则替换为占位图片并保留原地址
	 */
	protected String parseHTML(String html) {

		String _html = html;
		// For each source, one of three cases applies: the image is cached, it is deferred by
		// network settings, or it is left for onPageFinished to fetch.
		this.urls = RegxpUtil.getXmlTagAttrib(_html, "img", "src");

		if (this.urls != null) {
			List<String> cachedList = new ArrayList<String>();
			List<String> noloadList = new ArrayList<String>();
			for (int i = 0; i < this.urls.size(); i++) {
				String url = this.urls.get(i);
				if (ImageService.getInstance().isLocalHasBitmap(url)) {
					String local_url = ImageService.getInstance()
							.changeToLocalName(url);
					// Pattern.quote and quoteReplacement keep characters such as ? and $ in URLs
					// from acting as regex syntax, and replaceFirst rewrites only the earliest
					// remaining match.
					_html = _html.replaceFirst(Pattern.quote(url), Matcher.quoteReplacement(local_url));

					cachedList.add(url);
				} else if (JJApplication.getInstance().getNetType() == 0
						&& JJApplication.getInstance().disable3GLoadImage()) {
					// This closes the src quote to inject attributes: src="u" becomes
					// src="base_empty_view.png" tapToLoad="true" realUrl="u"; it applies when
					// getNetType() returns 0 and disable3GLoadImage() is true.
					_html = _html.replaceFirst(Pattern.quote(url), Matcher.quoteReplacement("base_empty_view.png" + "\" tapToLoad=\"true" + "\" realUrl=\"" + url));
					noloadList.add(url);
				} else {
					// The icon.png placeholder keeps the real address in realUrl, and the URL
					// stays in urls so onPageFinished fetches it.
					_html = _html.replaceFirst(Pattern.quote(url), Matcher.quoteReplacement("icon.png" + "\" realUrl=\"" + url));
				}

				if (this.imageUrls == null)
					this.imageUrls = new ArrayList<String>();
				
				this.imageUrls.add(url);
			}

			// removeAll drops every equal entry, so urls keeps only the sources that still need
			// fetching.
			this.urls.removeAll(cachedList);
			this.urls.removeAll(noloadList);

			return _html;
		}
		return _html;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; request 101 reloads comments when the drawer's
		// pull-down list exists.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				// 刷新评论列表
				if (getCommentSld().getCommentPullDownView() != null)
					getCommentSld().loadComment();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected HttpServiceHandler imageSethandler = new HttpServiceHandler() {

		@Override
		protected void init() {
			setContext(WebActivity.this);
		}

		@Override
		protected boolean handlerResponse(String responseString) {

			JsonObject jsonObj = null;

			try {
				// The reply must be JSON with a "data" object; a parse failure goes to
				// onHttpServiceError and returns false, so no screen opens.
				jsonObj = new JsonParser().parse(responseString)
						.getAsJsonObject().get("data").getAsJsonObject();

			} catch (Exception e) {
				onHttpServiceError(e);
				return false;
			}

			Intent intent = new Intent(WebActivity.this,
					ImageDetailActivity.class);

			// "id" arrives as a string and must hold a decimal integer; "mpic" is passed on as the
			// image URL.
			intent.putExtra(WebActivity.this.getString(R.string.id), Integer.parseInt(jsonObj
					.get("id").getAsString()));
			intent.putExtra("title", jsonObj.get("title").getAsString());
			intent.putExtra("imageurl", jsonObj.get("mpic").getAsString());

			WebActivity.this.startActivity(intent);

			return true;
		}
	};

	private GestureDetector detector;

	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A right swipe counts as back when it moves more than 200 px right, drifts less than
			// 50 px vertically and is faster than 200 px/s; for example, x going 100→350, y
			// 400→420 at 800 px/s triggers it. Returning false still lets the WebView scroll.
			if (e2.getX() - e1.getX() > 200
					&& Math.abs(e1.getY() - e2.getY()) < 50
					&& Math.abs(velocityX) > 200) {
				onBackPressed();
			}
			return false;
		}
	};
}
