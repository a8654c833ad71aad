/*
 * One song with its name, singer, lyrics and audio address. PlayerService matches songs by id and
 * streams musicUrl.
 */
package com.elvavia.gtonline.entity;

/**
 * 歌曲（opt 15，也在音乐分类的 list 中）
 */
public class Music {

	private String id;
	private String musicName;
	private String singer;
	/** 歌词 */
	private String lyric;
	/** 歌曲音频文件地址 */
	private String musicUrl;

	public String getId() {
		return id;
	}

	public String getMusicName() {
		return musicName;
	}

	public String getSinger() {
		return singer;
	}

	public String getLyric() {
		return lyric;
	}

	public String getMusicUrl() {
		return musicUrl;
	}
}
