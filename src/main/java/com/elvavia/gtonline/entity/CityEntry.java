/*
 * One city, carrying only its name.
 */
package com.elvavia.gtonline.entity;

/**
 * 城市（按省份获取城市，opt 59）
 */
public class CityEntry {

	private String name;

	public String getName() {
		return name;
	}
}
