package com.talratix.zfq.entity;

/**
 * 便民信息的正文。
 */
public class Convenience {
	String content;

	public String getContent() {
		return content;
	}
}
