/*
 * One preset feedback problem, holding only its text.
 */
package com.elvavia.gtonline.entity;

/**
 * 意见反馈的备选问题（opt 69）
 */
public class Problems {

	private String content;

	public String getContent() {
		return content;
	}
}
