/*
 * A province with a code and a display name.
 */
package com.elvavia.gtonline.entity;

/**
 * 省份（opt 58）
 */
public class ProvinceEntry {

	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
