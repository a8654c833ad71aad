/*
 * A live train position. Its coordinates are doubles, unlike the string coordinates in
 * TrainLinePoint. Speed, next station and arrival time at that station are text.
 */
package com.elvavia.gtonline.entity;

/**
 * 列车的实时位置（opt 45）
 */
public class TrainLocation {

	private double latitude;
	private double longitude;
	/** km/h */
	private String speed;
	private String nextStation;
	/** 到达下站时间 */
	private String nextTime;
	private String trainNo;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getSpeed() {
		return speed;
	}

	public String getNextStation() {
		return nextStation;
	}

	public String getNextTime() {
		return nextTime;
	}

	public String getTrainNo() {
		return trainNo;
	}
}
