/*
 * One direction of a train route, given as the ordered list of map points it passes through.
 */
package com.elvavia.gtonline.entity;

import java.util.List;

/**
 * 车次线路在地图上的轨迹（opt 62）
 */
public class Line {

	/** "up" 或 "down" */
	private String direction;
	private List<TrainLinePoint> points;

	public String getDirection() {
		return direction;
	}

	public List<TrainLinePoint> getPoints() {
		return points;
	}
}
