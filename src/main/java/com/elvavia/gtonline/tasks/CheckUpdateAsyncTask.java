/*
 * Checks with the server for app version data in the background and hands the result to a Handler.
 * The request has an empty service body, mode "0", and the usual signature built from timestamp,
 * IMEI, the password-keyed hash and the stored uid. On success the reply's info field is mapped by
 * Gson into an AppVersion. onPostExecute sends that object on success, or the server message on
 * failure.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.AppVersion;
import com.elvavia.gtonline.entity.PhoneInfos;
import com.elvavia.gtonline.settings.ConstantStrings;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.GetPhoneInfos;
import com.elvavia.gtonline.utils.HttpUtilsByYcw;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.MD5;
import com.elvavia.gtonline.utils.RspBodyBaseBean;
import com.elvavia.gtonline.utils.SPUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 检查APP更新
 * 
 * 
 */
public class CheckUpdateAsyncTask extends AsyncTask<Void, Integer, String> {
	private Context context;
	private Handler mHandler;
	// 检查更新
	public static final int CHECKUPDATE_SUCESS = 1000004;
	public static final int CHECKUPDATE_FAIL = 1000005;

	// 服务器返回的错误信息
	private String msgStr;
	private PhoneInfos phone;
	/**
	 * Set only on the success path of doInBackground and read in onPostExecute; null whenever the
	 * check failed.
	 */
	private AppVersion appVersion;

	public CheckUpdateAsyncTask(Context context, Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}

	protected String doInBackground(Void... voids) {
		String timestamp = RspBodyBaseBean.getTime();
		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		// No parameters are sent, but the empty body still goes into the crc.
		String service = "";
		String srcal = MD5.md5("HSR_LOGIN_KEY_PLACEHOLDER"
				+ (String) SPUtils.get(context, "pass", ""));
		String crc = RspBodyBaseBean.getCrc(timestamp, imei, srcal, service,
				(String) SPUtils.get(context, "uid", "-1"));
		String auth = RspBodyBaseBean.getLogin_Auth(crc, timestamp, imei,
				srcal, phone.getAppversion(), ConstantStrings.SOURCE_ID,
				ConstantStrings.VER,
				(String) SPUtils.get(context, "uid", "-1"),
				AppRunTempStates.phone.getOs_version());
		// Mode "0" selects the version check.
		String mode = "0";
		String result = HttpUtilsByYcw.doPost(ConstantStrings.names,
				new String[] { mode, auth, service },
				AppRunTempStates.getHost());
		L.i("检查版本更新" + result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String error = jsonObject.getString("error");
			// info is read as a string, so the version data must be JSON text that Gson can then
			// parse.
			String info = jsonObject.getString("info");
			msgStr = jsonObject.getString("msg");

			if (error != null && "0".equals(error)) {
				Gson gson = new Gson();
				// A Gson parse error throws into the catch below, so malformed info yields
				// CHECKUPDATE_FAIL instead of a success with no version.
				appVersion = gson.fromJson(info, AppVersion.class);
				return CHECKUPDATE_SUCESS + "";
			} else {
				return CHECKUPDATE_FAIL + "";
			}
		} catch (Exception e) {
			// Any failure to reach or parse the reply is reported as CHECKUPDATE_FAIL with msgStr
			// possibly null.
			return CHECKUPDATE_FAIL + "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// result is "1000004" or "1000005", parsed back to the matching code.
		int resultCode = Integer.parseInt(result);
		Message msg = mHandler.obtainMessage(resultCode);
		// On failure obj is the msgStr text; on success it is the AppVersion, so the handler must
		// cast obj according to what.
		if (mHandler != null && resultCode == CHECKUPDATE_FAIL) {
			msg.obj = msgStr;
		} else {
			msg.obj = appVersion;
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}
}
