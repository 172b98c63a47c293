package com.talratix.zfq.entity;

import android.content.Context;
import android.webkit.JavascriptInterface;

import java.util.List;

/**
 * 新闻详情，以"news"的名字交给mobile.html，页面通过这些getter取值。
 */
public class NewsDetail {
	String title, content, addtime, source, commentCount;
	List<Advertisement> advs;
	String adv_img, advid;
	/**
	 * transient: Gson does not touch it.
	 */
	transient Context context;

	/**
	 * Gson leaves context null, so it has to be set after parsing.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public String getTitle() {
		return title;
	}

	@JavascriptInterface
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@JavascriptInterface
	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	@JavascriptInterface
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * The lowercase "c" in the name is what callers use.
	 */
	public String getcommentCount() {
		return commentCount;
	}

	public List<Advertisement> getAdvs() {
		return advs;
	}

	@JavascriptInterface
	public String getAdv_img() {
		return adv_img;
	}

	public void setAdv_img(String adv_img) {
		this.adv_img = adv_img;
	}

	@JavascriptInterface
	public String getAdvid() {
		return advid;
	}

	public void setAdvid(String advid) {
		this.advid = advid;
	}
}
