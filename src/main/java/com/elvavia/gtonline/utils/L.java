package com.elvavia.gtonline.utils;

import android.util.Log;

import com.elvavia.gtonline.BuildConfig;

/**
 * 日志工具类
 */
public class L {

	private static final String TAG = "gtonline";

	public static void i(String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

}
