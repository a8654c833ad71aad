/*
 * Builds a PhoneInfos snapshot by combining Build fields with helper utilities: device ID, model,
 * OS release, screen height and width in pixels, app version, stored channel id, MAC and IP
 * address.
 */
package com.elvavia.gtonline.utils;

import android.content.Context;
import android.os.Build;

import com.elvavia.gtonline.entity.PhoneInfos;

public class GetPhoneInfos {

	/**
	 * 获取手机详细信息
	 */
	public static PhoneInfos getPhoneInfo(Context context) {

		PhoneInfos phoneInfo = new PhoneInfos();
		String imei = CommonUtil.getIMEI(context); // 获取Device ID
		phoneInfo.setImei(imei); // 设备唯一码
		// 以下为手机信息
		phoneInfo.setPhonetype(Build.MODEL);// 手机型号
		phoneInfo.setOs_version(Build.VERSION.RELEASE); // 系统版本
		phoneInfo.setmScreenHight(ScreenUtils.getScreenHeight(context));// y方向
																	// 尺寸，px
		phoneInfo.setmScreenWidth(ScreenUtils.getScreenWidth(context));// x方向
																	// 尺寸，px
		phoneInfo.setAppversion(CommonUtil.getVersionCode(context, 0));
		// Reads the value stored under key "chanelId", defaulting to an empty string; the cast
		// assumes any stored value is a String.
		phoneInfo.setChanelID((String)SPUtils.get(context, "chanelId", ""));
		phoneInfo.setMac(NetUtils.getLocalMacAddress(context));
		phoneInfo.setIp(NetUtils.getLocalIpAddress(context));
		return phoneInfo;
	}

}
