package com.elvavia.gtonline.utils;

/**
 * 应用公共类
 */

public class AppCommonUtils {

	/**
	 * 是否为车上，判断WIFI名称是否包含 crsc
	 */
	public static boolean isOnTrain(String wifiName) {
		if (wifiName != null && !"".equals(wifiName) && wifiName.contains("crsc")) {
			return true;
		}
		return false;
	}

}
