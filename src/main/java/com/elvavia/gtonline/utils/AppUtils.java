/*
 * Reads this app's versionName from its own package info, and turns any exception from the lookup
 * into an empty result.
 */
package com.elvavia.gtonline.utils;

import android.content.Context;

/**
 * 应用信息
 */
public class AppUtils {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

}
