/*
 * Collects device and app details through setters: identifier, model, system version, app version,
 * screen size, channel, MAC and IP. Only the identifier, the system version and the app version
 * have getters; the other fields are write-only here.
 */
package com.elvavia.gtonline.entity;

/**
 * 手机信息
 */
public class PhoneInfos {

	/** 设备唯一码 */
	private String imei;
	/** 手机型号 */
	private String phonetype;
	/** 系统版本 */
	private String os_version;
	/** 屏幕高度，px */
	private int mScreenHight;
	/** 屏幕宽度，px */
	private int mScreenWidth;
	/** 应用版本号 */
	private String appversion;
	private String chanelID;
	private String mac;
	private String ip;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setPhonetype(String phonetype) {
		this.phonetype = phonetype;
	}

	public String getOs_version() {
		return os_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	/**
	 * Screen height and width are plain pixel ints and stay 0 until they are set.
	 */
	public void setmScreenHight(int mScreenHight) {
		this.mScreenHight = mScreenHight;
	}

	public void setmScreenWidth(int mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
	}

	public String getAppversion() {
		return appversion;
	}

	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}

	public void setChanelID(String chanelID) {
		this.chanelID = chanelID;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
