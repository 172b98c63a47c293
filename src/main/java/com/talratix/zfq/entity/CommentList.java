package com.talratix.zfq.entity;

/**
 * 新闻评论；audit为"Y"表示已审核通过。
 */
public class CommentList extends ListData {
	String nickName, content, audit, parenttitle;

	public String getNickName() {
		return nickName;
	}

	public String getContent() {
		return content;
	}

	public String getAudit() {
		return audit;
	}

	public String getParenttitle() {
		return parenttitle;
	}

	private static final long serialVersionUID = 1L;
}
