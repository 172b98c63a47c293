package com.talratix.zfq.entity;

import android.webkit.JavascriptInterface;

/**
 * 便民信息的正文，以"content"的名字交给web.html，页面用content.toString()取正文。
 */
public class Convenience {
	String content;

	public String getContent() {
		return content;
	}

	/**
	 * The annotation lets the page call toString from JavaScript. It returns null when content is
	 * missing.
	 */
	@JavascriptInterface
	@Override
	public String toString() {
		return content;
	}
}
