/*
 * One joke entry: its text and its timestamp, kept as a string.
 */
package com.elvavia.gtonline.entity;

/**
 * 搞笑段子（opt 27、28）
 */
public class GxdzEntry {

	private String content;
	/** yyyy-MM-dd HH:mm:ss */
	private String time;

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
