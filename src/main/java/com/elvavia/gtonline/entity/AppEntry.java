/*
 * Read-only data for one downloadable app: name, description, cover image, download count, file
 * size and package location. It has getters only.
 */
package com.elvavia.gtonline.entity;

/**
 * 应用下载列表中的一个应用（获取app列表，opt 25）
 */
public class AppEntry {

	private String id;
	private String name;
	/** 封面图片 */
	private Img img;
	private String description;
	/** 下载次数 */
	private String count;
	/**
	 * The file size is kept as text, and no unit is parsed here.
	 */
	private String file_size;
	/** 安装包地址 */
	private String location;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Img getImg() {
		return img;
	}

	public String getDescription() {
		return description;
	}

	public String getCount() {
		return count;
	}

	public String getFile_size() {
		return file_size;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * 应用封面图片的地址
	 */
	public static class Img {

		/**
		 * The cover's only address field, w1080.
		 */
		private String w1080;

		public String getW1080() {
			return w1080;
		}
	}
}
