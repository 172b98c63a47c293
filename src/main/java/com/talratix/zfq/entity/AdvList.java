/*
 * Holds one advertisement entry as plain mutable fields: several single strings plus three string
 * lists that start empty. The getters return the stored objects themselves and the setters replace
 * them.
 */
package com.talratix.zfq.entity;

import java.util.ArrayList;
import java.util.List;

public class AdvList extends ListData {
	String channelid, spic, atype;
	String advCid;
	String isadv;


	/**
	 * These lists start as empty ArrayLists, so their getters return a non-null list until a
	 * setter stores something else, null included. The getters return the stored list itself, not
	 * a copy, so a caller that adds to it changes this object.
	 */
	List<String> title = new ArrayList<String>();
	List<String> mpic = new ArrayList<String>();
	List<String> murl = new ArrayList<String>();

	public List<String> getTitle() {
		return title;
	}

	public void setTitle(List<String> title) {
		this.title = title;
	}

	public List<String> getMpic() {
		return mpic;
	}

	public void setMpic(List<String> mpic) {
		this.mpic = mpic;
	}

	public String getSpic() {
		return spic;
	}

	public void setSpic(String spic) {
		this.spic = spic;
	}

	public String getAdvCid() {
		return advCid;
	}

	public void setAdvCid(String advCid) {
		this.advCid = advCid;
	}

	/**
	 * isadv is a String, not a boolean, so whatever text a caller stores comes back unchanged.
	 */
	public String getIsAdv() {
		return isadv;
	}

	public void setIsAdv(String isadv) {
		this.isadv = isadv;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	/**
	 * getAType and setAType read and write the atype field declared with channelid and spic.
	 */
	public String getAType() {
		return atype;
	}

	public void setAType(String type) {
		this.atype = type;
	}

	public List<String> getmUrl() {
		return murl;
	}

	public void setmUrl(List<String> murl) {
		this.murl = murl;
	}

	private static final long serialVersionUID = 1L;

}
