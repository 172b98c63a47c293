package com.talratix.zfq.entity;

import java.io.Serializable;

/**
 * 列表数据的基类：id、已读标记和发布时间。
 */
public class ListData implements Serializable {
	/**
	 * read holds READ or NOTREAD.
	 */
	public static final int READ = 1, NOTREAD = 0;

	/**
	 * ListData has no equals, so subclasses that don't add one compare by identity in InsertData.
	 */
	int id;
	int read;
	String pubtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public String getPubtime() {
		return pubtime;
	}

	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}

	/**
	 * A fixed id keeps serialized instances readable after the class is recompiled.
	 */
	private static final long serialVersionUID = 1L;
}
