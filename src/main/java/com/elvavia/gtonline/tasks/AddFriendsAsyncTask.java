/*
 * Sends one add-friend request for a pair of user ids to the server off the main thread and
 * reports the outcome to a Handler. doInBackground signs the request with a timestamp, the device
 * IMEI, a hash keyed with the stored password and the stored uid, then posts it. It turns the JSON
 * reply into one of two result codes, returned as a decimal string. onPostExecute parses that
 * string back and sends a Message whose what is the code and whose obj is the server's msg text.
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
 * 添加好友异步请求到网络中获得结果
 * 
 * 
 */
public class AddFriendsAsyncTask extends AsyncTask<Void, Integer, String> {
	private Context context;
	private Handler mHandler;
	// 添加好友
	public static final int ADDFRIEND_SUCESS = 17001;
	public static final int ADDFRIEND_FAIL = 17002;

	// 服务器返回的错误信息
	private String msgStr;
	private String fromuid;
	private String touid;
	/**
	 * Filled on the first doInBackground call from GetPhoneInfos; supplies the IMEI and app
	 * version used in the signature.
	 */
	private PhoneInfos phone;

	public AddFriendsAsyncTask(Context context, Handler mHandler,
			String fromuid, String touid) {
		super();
		this.context = context;
		this.mHandler = mHandler;
		this.fromuid = fromuid;
		this.touid = touid;
	}

	protected String doInBackground(Void... voids) {
		String timestamp = RspBodyBaseBean.getTime();
		if (phone == null)
			phone = GetPhoneInfos.getPhoneInfo(context);
		String imei = phone.getImei();
		String service = "{\"fromuid\":\"" + fromuid + "\",\"touid\":\""
				+ touid + "\"}";
		String srcal = MD5.md5("HSR_LOGIN_KEY_PLACEHOLDER"
				+ (String) SPUtils.get(context, "pass", ""));
		// auth takes crc as its first input, so crc must be built first, from the same timestamp,
		// imei and srcal; the stored uid falls back to "-1" when none is saved.
		String crc = RspBodyBaseBean.getCrc(timestamp, imei, srcal, service,
				(String) SPUtils.get(context, "uid", "-1"));
		String auth = RspBodyBaseBean.getLogin_Auth(crc, timestamp, imei,
				srcal, phone.getAppversion(), ConstantStrings.SOURCE_ID,
				ConstantStrings.VER,
				(String) SPUtils.get(context, "uid", "-1"),
				AppRunTempStates.phone.getOs_version());
		String mode = ConstantStrings.OPT_ADDFRIENDS;
		// Three values, the mode, the auth string and the service JSON, are posted paired with
		// ConstantStrings.names to the host held in AppRunTempStates.
		String result = HttpUtilsByYcw.doPost(ConstantStrings.names, new String[] { mode, auth, service },	AppRunTempStates.getHost());
		L.i("添加好友请求返回结果" + result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String error = jsonObject.getString("error");
			// 响应中必须包含 info 字段
			jsonObject.getString("info");
			msgStr = jsonObject.getString("msg");
			// Only an error value of exactly "0" counts as success; any other value, e.g. "1",
			// yields ADDFRIEND_FAIL while msgStr still holds the server's text.
			if (error != null && "0".equals(error)) {
				return ADDFRIEND_SUCESS + "";
			} else {
				return ADDFRIEND_FAIL + "";
			}
		} catch (Exception e) {
			L.i(e.toString());
			return ADDFRIEND_FAIL + "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// result is always one of the two codes as a string, e.g. "17002", which parses back to
		// 17002.
		int resultCode = Integer.parseInt(result);
		Message msg = mHandler.obtainMessage(resultCode);
		// Both branches attach msgStr, so the handler gets the server message on success and on
		// failure alike, or null when the reply could not be read.
		if (mHandler != null && resultCode == ADDFRIEND_FAIL) {
			msg.obj = msgStr;
		} else {
			msg.obj = msgStr;
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}

}
