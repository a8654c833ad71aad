/*
 * Describes one train service with its stations, its departure picture and the month and day it
 * was followed. Equality rests on the train number alone, so lists and sets treat two objects with
 * the same number as one.
 */
package com.elvavia.gtonline.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 车次信息（opt 21、33、41、56、57）
 */
public class LineInfos implements Serializable {

	/** 车次号 */
	private String trainno;
	/** 途经车站 */
	private List<TrainStation> trainStationList;
	/** 始发站图片 */
	private String departurethumb;
	/**
	 * The followed month and day are kept as two separate strings.
	 */
	private String attentionMonth;
	private String attentionDay;

	public String getTrainno() {
		return trainno;
	}

	public void setTrainno(String trainno) {
		this.trainno = trainno;
	}

	public List<TrainStation> getTrainStationList() {
		return trainStationList;
	}

	public String getDeparturethumb() {
		return departurethumb;
	}

	public String getAttentionMonth() {
		return attentionMonth;
	}

	public String getAttentionDay() {
		return attentionDay;
	}

	/** 同一车次号即同一条线路（关注列表据此判断重复、删除） */
	@Override
	public boolean equals(Object o) {
		// A null train number never equals anything, not even another object whose number is null.
		// hashCode gives 0 in that case, which stays consistent with equals.
		return o instanceof LineInfos && trainno != null && trainno.equals(((LineInfos) o).trainno);
	}

	@Override
	public int hashCode() {
		return trainno == null ? 0 : trainno.hashCode();
	}
}
