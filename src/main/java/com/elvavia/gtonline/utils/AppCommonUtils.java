/*
 * Decides whether the device is on a train: a non-null, non-empty Wi-Fi name containing
 * ConstantStrings.CRSC_SSID gives true, anything else false.
 */
package com.elvavia.gtonline.utils;

import com.elvavia.gtonline.settings.ConstantStrings;

/**
 * 应用公共类
 */

public class AppCommonUtils {

	/**
	 * 是否为车上，判断WIFI名称是否包含 crsc
	 */
	public static boolean isOnTrain(String wifiName) {
		if (wifiName != null && !"".equals(wifiName) && wifiName.contains(ConstantStrings.CRSC_SSID)) {
			return true;
		}
		return false;
	}

}
