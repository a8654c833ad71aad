/*
 * Asks the server, in the background, to send an SMS verification code to a phone number, and
 * posts the result code to a Handler. The request is signed the same way as the profile task: an
 * info body from RspBodyBaseBean.getYzCode_info, a key hashed from a constant plus the stored
 * "pass", and a crc and auth built from the timestamp, IMEI and stored uid. The reply's "msg" is
 * kept in msgStr and sent as the message object whether the call succeeded or failed.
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
 * 发送短信验证码
 */
public class SendMsgCodeAsyncTask extends AsyncTask<Void, Integer, String> {
	/**
	 * LoginActivity uses these as case labels in the same switch as LoginAsyncTask's codes, so
	 * they must differ from those for that switch to compile.
	 */
	public static final int SENDMSGCODE_SUCESS = 10001;
	public static final int SENDMSGCODE_FAIL = 10002;
	private Context context;
	private Handler mHandler;
	private String phoneNum;
	// 服务器返回的错误信息
	private String msgStr;
	private PhoneInfos phone;

	public SendMsgCodeAsyncTask(Context context, Handler mHandler, String phoneNum) {
		super();
		this.context = context;
		this.mHandler = mHandler;
		this.phoneNum = phoneNum;
	}

	protected String doInBackground(Void... voids) {
		String timestamp = RspBodyBaseBean.getTime();
		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		String info = RspBodyBaseBean.getYzCode_info(phoneNum);
		String key = MD5.md5(ConstantStrings.MD5_SECRET_KEY + (String) SPUtils.get(context, "pass", ""));
		String uid = (String) SPUtils.get(context, "uid", "-1");
		String crc = RspBodyBaseBean.getCrc(timestamp, imei, key, info, uid);
		String auth = RspBodyBaseBean.getLogin_Auth(crc, timestamp, imei, key, phone.getAppversion(), ConstantStrings.SOURCE_ID,
				ConstantStrings.VER, uid, AppRunTempStates.phone.getOs_version());
		String result = HttpUtilsByYcw.doPost(ConstantStrings.names, new String[] { ConstantStrings.OPT_SENDMSGCODE, auth, info },
				AppRunTempStates.getHost());
		L.i("发送验证码返回结果" + result);
		try {
			// A null result makes the constructor throw, and the catch turns that into
			// SENDMSGCODE_FAIL with msgStr left null.
			JSONObject jsonObject = new JSONObject(result);
			String error = jsonObject.getString("error");
			msgStr = jsonObject.getString("msg");
			if ("0".equals(error)) {
				return SENDMSGCODE_SUCESS + "";
			}
		} catch (Exception e) {
		}
		return SENDMSGCODE_FAIL + "";
	}

	@Override
	protected void onPostExecute(String result) {
		if (mHandler != null) {
			// parseInt turns the returned string back into the int code used as Message.what.
			Message msg = mHandler.obtainMessage(Integer.parseInt(result));
			msg.obj = msgStr;
			mHandler.sendMessage(msg);
		}
		super.onPostExecute(result);
	}
}
