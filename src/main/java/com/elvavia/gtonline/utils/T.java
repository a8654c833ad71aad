package com.elvavia.gtonline.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class T {

	/**
	 * 无消息内容时（如请求失败未带msg）显示空提示，与设备上一致
	 */
	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message == null ? "" : message, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

}
