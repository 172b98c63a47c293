/*
 * Carries one image entry with its URL, title and follow count, plus string keys naming those
 * values and an id.
 */
package com.talratix.zfq.entity;

public class ImageList extends ListData {

	
	/**
	 * Leaves both strings null and follownums at zero, for callers that fill the fields through
	 * the setters.
	 */
	public ImageList() {
		 
	}
	public ImageList(String imageurl, String title, int follownums) {
		super();
		this.imageurl = imageurl;
		this.title = title;
		this.follownums = follownums;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getFollownums() {
		return follownums;
	}

	public void setFollownums(int follownums) {
		this.follownums = follownums;
	}

	String imageurl;
	String title;
	int follownums;
	
	/**
	 * One key per field plus ID, whose value names no field declared in this class.
	 */
	public static final String ID="id",IMAGEURL="imageurl",TITLE="title",FOLLOWNUMS="follownums";
	
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return "ImageList [imageurl=" + imageurl + ", title=" + title
				+ ", follownums=" + follownums + "]";
	}

}
