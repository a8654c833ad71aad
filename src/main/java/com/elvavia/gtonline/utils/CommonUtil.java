package com.elvavia.gtonline.utils;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 通用工具类
 */
public class CommonUtil {

	/**
	 * 设备唯一码，读不到时用ANDROID_ID
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			imei = RspBodyBaseBean.getIMEI(context);
		} catch (Exception e) {
		}
		if (imei == null || "".equals(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}

	/**
	 * 应用版本号，取不到时返回defaultCode
	 */
	public static String getVersionCode(Context context, int defaultCode) {
		try {
			return "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return "" + defaultCode;
		}
	}

	/**
	 * 加载中对话框
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		return createLoadingDialog(context, msg, false);
	}

	public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(msg);
		text.setPadding(pad, 0, 0, 0);
		layout.addView(text);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/**
	 * 手机号中间四位隐藏
	 */
	public static String phone2hidenphone(String phone) {
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * 邮箱地址格式是否正确
	 */
	public static boolean isMailCurrect(String mail) {
		return mail != null && mail.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

}
