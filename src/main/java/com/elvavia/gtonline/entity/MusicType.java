/*
 * A music category with its code, name and image, plus the list of songs that belong to it.
 */
package com.elvavia.gtonline.entity;

import java.util.List;

/**
 * 音乐分类（opt 14）
 */
public class MusicType {

	private String typeCode;
	private String typeName;
	private String imgUrl;
	/** 该分类的歌曲 */
	private List<Music> list;

	public String getTypeCode() {
		return typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public List<Music> getList() {
		return list;
	}
}
