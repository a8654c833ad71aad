/*
 * A news category: its id and the name shown in the navigation list.
 */
package com.elvavia.gtonline.entity;

/**
 * 新闻类别（opt 6）
 */
public class NewsTypes {

	/** 类别 id */
	private String type;
	private String name;

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
