/*
 * Pairs an image URL with optional content text and a separate tiny URL. No constructor checks any
 * of them.
 */
package com.talratix.zfq.entity;

public class ImageDetail {

	public ImageDetail(String imageurl, String imagecontent) {
		super();
		this.imageurl = imageurl;
		this.imagecontent = imagecontent;
	}
	/**
	 * This form leaves imagecontent and tinyurl null.
	 */
	public ImageDetail(String imageurl) {
		super();
		this.imageurl = imageurl;
	}

	public String getImageurl() {
		return imageurl;
	}
	public String getTinyurl() {
		return tinyurl;
	}

	public void setTinyurl(String tinyurl) {
		this.tinyurl = tinyurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getImagecontent() {
		return imagecontent;
	}
	public void setImagecontent(String imagecontent) {
		this.imagecontent = imagecontent;
	}
	String imageurl;
	String imagecontent;
	/**
	 * tinyurl is protected and no constructor takes it, so only the setter or a subclass fills it.
	 */
	protected String tinyurl;
}
