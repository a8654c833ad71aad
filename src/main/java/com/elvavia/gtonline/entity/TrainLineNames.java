/*
 * One train number from a search, with no other fields.
 */
package com.elvavia.gtonline.entity;

/**
 * 车次号（查询车次，opt 48）
 */
public class TrainLineNames {

	private String trainno;

	public String getTrainno() {
		return trainno;
	}
}
