/*
 * Details for one station: address, description, services and picture, with coordinates kept as
 * strings. The other stations in the same city are held as a list of TrainStation.
 */
package com.elvavia.gtonline.entity;

import java.util.ArrayList;

/**
 * 车站详细信息（opt 61）
 */
public class TrainStationInfos {

	private String address;
	/** 车站介绍 */
	private String detail;
	/** 车站服务 */
	private String service;
	private String stationThumb;
	private String latitude;
	private String longitude;
	/** 同城的车站 */
	private ArrayList<TrainStation> stationList;

	public String getAddress() {
		return address;
	}

	public String getDetail() {
		return detail;
	}

	public String getService() {
		return service;
	}

	public String getStationThumb() {
		return stationThumb;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public ArrayList<TrainStation> getStationList() {
		return stationList;
	}
}
