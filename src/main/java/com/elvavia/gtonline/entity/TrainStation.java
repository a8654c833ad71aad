/*
 * One stop on a train's route, with times, passed and followed flags, and a city page address. The
 * passed and followed flags are string codes, so compare them with equals. It is Serializable
 * because LineInfos holds a list of these, and LineInfos can only serialize if its elements can.
 */
package com.elvavia.gtonline.entity;

import java.io.Serializable;

/**
 * 车次途经的车站
 */
public class TrainStation implements Serializable {

	private String stationName;
	/** 车站编号 */
	private String stationInterNo;
	/** 到站时间 */
	private String arriveTime;
	/** 发车时间 */
	private String driveTime;
	/** 停留时间 */
	private String stopTime;
	/** "1" 已经过，"0" 未经过 */
	private String past;
	/** "yes" 已关注，"no" 未关注 */
	private String focus;
	/** 所在城市介绍页地址 */
	private String cityUrl;

	public String getStationName() {
		return stationName;
	}

	public String getStationInterNo() {
		return stationInterNo;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public String getDriveTime() {
		return driveTime;
	}

	public String getStopTime() {
		return stopTime;
	}

	public String getPast() {
		return past;
	}

	public String getFocus() {
		return focus;
	}

	public String getCityUrl() {
		return cityUrl;
	}
}
