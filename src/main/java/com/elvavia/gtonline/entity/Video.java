package com.elvavia.gtonline.entity;

/**
 * 视频（opt 12、13）
 */
public class Video {

	private String id;

	public void setId(String id) {
		this.id = id;
	}
}
