/*
 * Holds the latest version string and the download address of its package. Both fields are
 * read-only.
 */
package com.elvavia.gtonline.entity;

/**
 * 服务器上的最新版本信息（检查更新，opt 0）
 */
public class AppVersion {

	private String apkVersion;
	private String downloadUrl;

	public String getApkVersion() {
		return apkVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
