/*
 * One map point whose latitude and longitude are kept as strings, so callers must parse them
 * before use.
 */
package com.elvavia.gtonline.entity;

/**
 * 线路轨迹上的一个点
 */
public class TrainLinePoint {

	private String latitude;
	private String longitude;

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
