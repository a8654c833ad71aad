/*
 * A mail service entry with an id, a name and a web address. The no-argument constructor leaves
 * all three null.
 */
package com.elvavia.gtonline.entity;

/**
 * 邮箱（opt 38）
 */
public class Mails {

	private String id;
	private String name;
	/** 邮箱网页地址 */
	private String url;

	public Mails() {
	}

	public Mails(String id, String name, String url) {
		this.id = id;
		this.name = name;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
