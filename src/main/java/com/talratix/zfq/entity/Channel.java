package com.talratix.zfq.entity;

/**
 * 新闻栏目，字段名与栏目服务的JSON一致；id相同即视为同一栏目。
 */
public class Channel {
	String id;
	String channelname;

	public Channel(String id, String channelname) {
		this.id = id;
		this.channelname = channelname;
	}

	public String getId() {
		return id;
	}

	public String getChannelname() {
		return channelname;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Channel))
			return false;
		Channel other = (Channel) o;
		// Only id counts: two null ids are equal, and channelname is ignored.
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		// Uses only id, to stay consistent with equals.
		return id == null ? 0 : id.hashCode();
	}
}
