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

	/**
	 * 同一人同一时间的同一内容是同一条评论（刷新时InsertData只插入列表里还没有的）
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CommentList))
			return false;
		CommentList other = (CommentList) o;
		// String.valueOf turns null into "null", so null fields compare without throwing, and a
		// null field equals the text "null".
		return String.valueOf(nickName).equals(String.valueOf(other.nickName))
				&& String.valueOf(content).equals(String.valueOf(other.content))
				&& String.valueOf(getPubtime()).equals(String.valueOf(other.getPubtime()));
	}

	@Override
	public int hashCode() {
		// Uses content only. This stays consistent with equals, because equal comments share
		// content. id and read are ignored.
		return String.valueOf(content).hashCode();
	}

	private static final long serialVersionUID = 1L;
}
