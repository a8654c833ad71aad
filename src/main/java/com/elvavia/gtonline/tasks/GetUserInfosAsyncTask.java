/*
 * Asks the server for the logged-in user's details on a background thread and reports success or
 * failure to a Handler. The request info is a JSON object holding the saved uid, and it is signed
 * into the crc and auth string exactly as sent. Success here only means the server answered error
 * "0" with a non-empty info; that info is neither parsed nor stored, and the Handler gets the
 * server message in both cases.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.PhoneInfos;
import com.elvavia.gtonline.settings.ConstantStrings;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.GetPhoneInfos;
import com.elvavia.gtonline.utils.HttpUtilsByYcw;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.MD5;
import com.elvavia.gtonline.utils.RspBodyBaseBean;
import com.elvavia.gtonline.utils.SPUtils;

import org.json.JSONObject;

public class GetUserInfosAsyncTask extends AsyncTask<Void, Integer, String> {

	public static final int GETUSERINFO_SUCESS = 30001;
	public static final int GETUSERINFO_FAIL = 30002;

	private Handler mHandler;

	private Context context;

	private String msgStr;

	private PhoneInfos phone;

	public GetUserInfosAsyncTask(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(Void... params) {
		int reslutCode = GETUSERINFO_FAIL;
		// 获取时间戳
		String time = RspBodyBaseBean.getTime();
		// 获取手机信息
		if (phone == null) {
			// Filled once per task; the IMEI and app version read from it feed the signature.
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		// Built by concatenation, e.g. saved uid 42 gives {"uid":"42"}, and with no saved uid the
		// default gives {"uid":"-1"}.
		String info = "{\"uid\":\"" + (String) SPUtils.get(context, "uid", "-1") + "\"}";
		// 获取crc
		String pass = MD5.md5("SALT_PLACEHOLDER"
				+ (String) SPUtils.get(context, "pass", ""));
		// The crc covers this exact info string, so the body posted below must be the same string.
		String crc = RspBodyBaseBean.getCrc(time, imei, pass, info,
				(String) SPUtils.get(context, "uid", "-1"));
		// 获取auth
		String authstr = RspBodyBaseBean.getLogin_Auth(crc, time, imei, pass, phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER,
				(String) SPUtils.get(context, "uid", "-1"), AppRunTempStates.phone.getOs_version());

		String codestr = ConstantStrings.OPT_GETUSERINFO;
		String[] values = { codestr, authstr, info };
		String resultStr = HttpUtilsByYcw.doPost(ConstantStrings.names, values,
				ConstantStrings.INTERNET_HOST);
		L.i("获取用户信息返回结果" + resultStr);
		try {
			JSONObject result = new JSONObject(resultStr);
			// A missing key throws here, which skips to the catch and leaves the code at
			// GETUSERINFO_FAIL.
			String error = result.getString("error");
			String returninfo = result.getString("info");
			msgStr = result.getString("msg");
			if (error != null && "0".equals(error)) {
				if (returninfo != null && !"".equals(returninfo)) {
					reslutCode = GETUSERINFO_SUCESS;
				} else {
					reslutCode = GETUSERINFO_FAIL;
				}
			} else {
				reslutCode = GETUSERINFO_FAIL;
			}

		} catch (Exception e) {
			L.i(e.toString());
		}
		return reslutCode + "";
	}

	@Override
	protected void onPostExecute(String result) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(Integer.parseInt(result));
			// msgStr is attached for both codes, so the receiver always gets the server text; it
			// stays null when the reply could not be read as far as "msg".
			msg.obj = msgStr;
			mHandler.sendMessage(msg);
		}
		super.onPostExecute(result);
	}

}
