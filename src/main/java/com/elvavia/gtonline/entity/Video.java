/*
 * One video with a title, a cover image, a link, duration text and a description. The id is the
 * only field that can be set.
 */
package com.elvavia.gtonline.entity;

/**
 * 视频（opt 12、13）
 */
public class Video {

	private String id;
	private String title;
	private String img;
	private String url;
	/** 时长 */
	private String time;
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getTime() {
		return time;
	}

	public String getDescription() {
		return description;
	}
}
