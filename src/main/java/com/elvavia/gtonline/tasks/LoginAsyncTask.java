/*
 * Logs in with a mobile number and a check code on a background thread. It builds a signed request
 * from a timestamp, the device identifier and the stored credentials, posts it, and on success
 * saves the returned user fields. The outcome code and the server's message then reach the
 * caller's Handler as a Message sent from the main thread.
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

/**
 * 手机号加验证码登录，成功后保存用户信息
 */
public class LoginAsyncTask extends AsyncTask<Void, Integer, String> {
	public static final int LOGIN_SUCESS = 20001;
	public static final int LOGIN_FAIL = 20002;
	/** 登录后保存到SPUtils的用户信息 */
	private static final String[] USER_KEYS = { "uid", "pass", "userName", "phoneNum", "headImg", "gender", "area", "signature" };
	private Context context;
	private Handler mHandler;
	private String mobile, checkcode;
	// 服务器返回的错误信息
	private String msgStr;
	private PhoneInfos phone;

	public LoginAsyncTask(Context context, Handler mHandler, String mobile, String checkcode) {
		super();
		this.context = context;
		this.mHandler = mHandler;
		this.mobile = mobile;
		this.checkcode = checkcode;
	}

	protected String doInBackground(Void... voids) {
		String timestamp = RspBodyBaseBean.getTime();
		// Device info is read on first use. The phone field is set nowhere else in this class, so
		// the read happens once per task.
		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		String info = RspBodyBaseBean.getLogin_Info(mobile, checkcode);
		// The key depends on the stored pass, so it changes once a successful login saves a new
		// pass.
		String key = MD5.md5(ConstantStrings.MD5_SECRET_KEY + (String) SPUtils.get(context, "pass", ""));
		// uid falls back to "-1" when none has been saved, as before the first login.
		String uid = (String) SPUtils.get(context, "uid", "-1");
		// The check value covers timestamp, identifier, key, info and uid. The same timestamp and
		// key must also go into auth.
		String crc = RspBodyBaseBean.getCrc(timestamp, imei, key, info, uid);
		String auth = RspBodyBaseBean.getLogin_Auth(crc, timestamp, imei, key, phone.getAppversion(), ConstantStrings.SOURCE_ID,
				ConstantStrings.VER, uid, AppRunTempStates.phone.getOs_version());
		String result = HttpUtilsByYcw.doPost(ConstantStrings.names, new String[] { ConstantStrings.OPT_LOGIN, auth, info },
				AppRunTempStates.getHost());
		L.i("登录返回结果" + result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String error = jsonObject.getString("error");
			String data = jsonObject.getString("info");
			msgStr = jsonObject.getString("msg");
			// Success needs error "0" and a non-empty info. getString throws if error, info or msg
			// is missing, which ends in LOGIN_FAIL. msgStr is read before this check, so the
			// message on a failed login still reaches the handler.
			if ("0".equals(error) && !"".equals(data)) {
				JSONObject user = new JSONObject(data);
				for (String k : USER_KEYS) {
					// optString stores an empty string for any key missing from the reply,
					// overwriting the older saved value.
					SPUtils.put(context, k, user.optString(k));
				}
				return LOGIN_SUCESS + "";
			}
		} catch (Exception e) {
		}
		// Any parse error, and any reply without error "0" and a non-empty info, ends here.
		return LOGIN_FAIL + "";
	}

	@Override
	protected void onPostExecute(String result) {
		if (mHandler != null) {
			// The result string is parsed back into the int code used as the message's what.
			// msg.obj carries the server's message, or null if it was never read.
			Message msg = mHandler.obtainMessage(Integer.parseInt(result));
			msg.obj = msgStr;
			mHandler.sendMessage(msg);
		}
		super.onPostExecute(result);
	}
}
