/*
 * One news item with a title, a time and a link. The news list adapter shows the title and the
 * time.
 */
package com.elvavia.gtonline.entity;

/**
 * 新闻（opt 7、8、32）
 */
public class News {

	private String title;
	/** yyyy-MM-dd HH:mm:ss */
	private String time;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}
}
