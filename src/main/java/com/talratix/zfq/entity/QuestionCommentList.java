package com.talratix.zfq.entity;

/**
 * 问题的评论；info_id为-1表示"暂无评论"的占位项。
 */
public class QuestionCommentList extends ListData {
	/**
	 * Check for -1 before treating an item as a real comment. This class adds no equals, so
	 * InsertData compares by identity.
	 */
	int info_id;
	String username, entry_date, liuyan;

	public int getInfo_id() {
		return info_id;
	}

	public void setInfo_id(int info_id) {
		this.info_id = info_id;
	}

	public String getUsername() {
		return username;
	}

	public String getEntry_date() {
		return entry_date;
	}

	public String getLiuyan() {
		return liuyan;
	}

	private static final long serialVersionUID = 1L;
}
