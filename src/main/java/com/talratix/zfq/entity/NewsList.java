/*
 * Represents one article in a list, holding display strings, two int counters, a modification time
 * and an array of picture records of the inner class. equals and hashCode let list code compare
 * entries: two entries match when the inherited id and modifytime agree. The hash uses only the
 * id, so equal entries always share a hash. Picture records are inner objects, so callers create
 * them through newListPic on an existing entry.
 */
package com.talratix.zfq.entity;

public class NewsList extends ListData {
	int clicknum, contenttype;

	String spic, title, source, author, atype, mpic, channelid, summary;
	String modifytime;
	/**
	 * Null until setG_pics runs. The setter stores the given array itself, not a copy.
	 */
	NewsListPic g_pics[];
	
	/**
	 * String keys for selected fields. The class itself never reads them.
	 */
	public static final String ID = "id", TITLE = "title", MPIC = "mpic",
			CHANNELID = "channelid", SUMMARY="summary",SUBTITLE="subtitle";

	/**
	 * Sets only these four values. clicknum and contenttype stay zero and the other strings stay
	 * null.
	 */
	public NewsList(String title, String mpic, String channelid, String summary) {
		super();
		this.title = title;
		this.mpic = mpic;
		this.channelid = channelid;
		this.summary = summary;
	}

	public NewsList() {
	}

	public NewsListPic[] getG_pics() {
		return g_pics;
	}

	public void setG_pics(NewsListPic[] g_pics) {
		this.g_pics = g_pics;
	}

	/**
	 * An inner, non-static class, so every instance is tied to a NewsList; outside code creates
	 * one through newListPic.
	 */
	public class NewsListPic {
		/**
		 * All three fields start at their defaults (0, 0, null) until their setters run.
		 */
		int id, aid;
		String picurl;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getAid() {
			return aid;
		}

		public void setAid(int aid) {
			this.aid = aid;
		}

		public String getPicurl() {
			return picurl;
		}

		public void setPicurl(String picurl) {
			this.picurl = picurl;
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAtype() {
		return atype;
	}

	public void setAtype(String atype) {
		this.atype = atype;
	}

	public String getMpic() {
		return mpic;
	}

	public void setMpic(String mpic) {
		this.mpic = mpic;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getClicknum() {
		return clicknum;
	}

	public void setClicknum(int clicknum) {
		this.clicknum = clicknum;
	}

	public String getSpic() {
		return spic;
	}

	public void setSpic(String spic) {
		this.spic = spic;
	}

	public String getModifytime() {
		return modifytime;
	}

	public void setModifytime(String modifytime) {
		this.modifytime = modifytime;
	}

	

	/**
	 * These read and write the contenttype field under a camel-case name.
	 */
	public int getContentType() {
		return contenttype;
	}

	public void setContentType(int type) {
		this.contenttype = type;
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Leaves out id, source, author and g_pics.
	 */
	@Override
	public String toString() {
		return "NewsList [title=" + title + ", atype=" + atype + ", mpic="
				+ mpic + ", channelid=" + channelid + ", summary=" + summary
				+ ", clicknum=" + clicknum + ", spic=" + spic + ", modifytime="
				+ modifytime + ", contenttype=" + contenttype + "]";
	}

	/**
	 * The same article in the same version, so a refreshed page equal to the shown one leaves the
	 * list cache as it is.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NewsList))
			return false;
		NewsList other = (NewsList) o;
		// modifytime is compared null-safely, so two nulls match but one null does not. Example:
		// id 5 with time "a" on both sides is equal, while id 5 with "a" and "b" is not.
		return id == other.id && (modifytime == null ? other.modifytime == null : modifytime.equals(other.modifytime));
	}

	@Override
	public int hashCode() {
		// Entries that differ only in modifytime get the same hash but stay unequal. This is
		// allowed, because equality only requires equal hashes in the other direction.
		return id;
	}

	/**
	 * Builds a picture record bound to this entry. The record is not added to g_pics.
	 */
	public NewsListPic newListPic() {
		return new NewsListPic();
	}
}
