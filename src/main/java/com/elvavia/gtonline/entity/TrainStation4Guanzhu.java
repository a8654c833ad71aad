/*
 * Links a followed station's number to a train code. trainCode can be set but has no getter here.
 */
package com.elvavia.gtonline.entity;

/**
 * 关注的车站
 */
public class TrainStation4Guanzhu {

	private String stationInterNo;
	private String trainCode;

	public String getStationInterNo() {
		return stationInterNo;
	}

	public void setStationInterNo(String stationInterNo) {
		this.stationInterNo = stationInterNo;
	}

	public void setTrainCode(String trainCode) {
		this.trainCode = trainCode;
	}
}
