/*
 * Sends one profile field and its value for the stored uid to the server on a background thread,
 * then reports the outcome to a Handler on the UI thread. doInBackground builds a JSON info body
 * and derives a key from a constant plus the stored "pass" preference. It signs the request into
 * an auth string using the timestamp, IMEI and uid, then posts the operation name, auth and info
 * together. The reply's "error" and "msg" fields decide the result code. onPostExecute turns that
 * code into the message's what, and attaches the field name on success or the server message
 * otherwise.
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

/**注册用户基本信息（昵称、签名、性别、地区）
 */
public class RegistUserInfosAsyncTask extends AsyncTask<Void, Integer, String> {

	/**
	 * Result codes travel as strings out of doInBackground and become Message.what in
	 * onPostExecute, so the receiving Handler switches on these values.
	 */
	public final static int REGISTUSERINFO_FAIL = 40002;//失败
	public final static int REGISTUSERINFO_SUCESS = 40001;//成功
	private Handler mHandler;
	private String msgStr;
	private String field, value;
	private PhoneInfos phone;
	private Context context;

	/** 注册昵称 */
	public RegistUserInfosAsyncTask(Context context, String nickName, Handler h) {
		// The nickname form is the general constructor with the field fixed to "userName".
		this(context, "userName", nickName, h);
	}

	public RegistUserInfosAsyncTask(Context context, String field, String value, Handler h) {
		super();
		this.context = context;
		this.mHandler = h;
		this.field = field;
		this.value = value;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String timestamp = RspBodyBaseBean.getTime();
		// Device info is loaded on first use; it supplies the IMEI and app version that go into
		// the signature.
		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		String uid = (String) SPUtils.get(context, "uid", "-1");
		// JSONObject.quote escapes and quotes each string, so values containing quotes or
		// backslashes still give valid JSON; String.valueOf turns a null value into the text
		// "null" before quoting.
		String info = "{\"uid\":" + JSONObject.quote(uid) + ",\"field\":" + JSONObject.quote(field) + ",\"value\":"
				+ JSONObject.quote(String.valueOf(value)) + "}";
		String key = MD5.md5(ConstantStrings.MD5_SECRET_KEY + (String) SPUtils.get(context, "pass", ""));
		String crc = RspBodyBaseBean.getCrc(timestamp, imei, key, info, uid);
		// The OS version is read from the shared AppRunTempStates.phone rather than from the local
		// phone, so that shared object must be non-null when this task runs.
		String auth = RspBodyBaseBean.getLogin_Auth(crc, timestamp, imei, key, phone.getAppversion(), ConstantStrings.SOURCE_ID,
				ConstantStrings.VER, uid, AppRunTempStates.phone.getOs_version());
		String respones = HttpUtilsByYcw.doPost(ConstantStrings.names, new String[] { ConstantStrings.OPT_REGISTUSERINFO, auth, info },
				AppRunTempStates.getHost());
		L.i("注册用户信息返回结果" + respones);
		// Failure is the default: a null response, a parse error or a missing "error" or "msg" key
		// all leave it unchanged, and only an error of "0" switches it to success.
		String result = REGISTUSERINFO_FAIL + "";
		if (respones != null) {
			try {
				JSONObject json = new JSONObject(respones);
				String error = json.getString("error");
				msgStr = json.getString("msg");
				if ("0".equals(error)) {
					result = REGISTUSERINFO_SUCESS + "";
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		int id = Integer.parseInt(result);
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(id);
			// 成功时带回注册的字段名
			msg.obj = id == REGISTUSERINFO_SUCESS ? field : msgStr;
			mHandler.sendMessage(msg);
		}
		super.onPostExecute(result);
	}

}
