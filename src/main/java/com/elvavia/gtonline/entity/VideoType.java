/*
 * A video category's code and display name.
 */
package com.elvavia.gtonline.entity;

/**
 * 视频类别（opt 11）
 */
public class VideoType {

	private String typeCode;
	private String typeName;

	public String getTypeCode() {
		return typeCode;
	}

	public String getTypeName() {
		return typeName;
	}
}
