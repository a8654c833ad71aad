/*
 * Sends a user's response to a friend request and reports whether the server accepted it. The
 * constructor takes the message id, the other user's uid and a numeric type, which doInBackground
 * puts into a JSON payload. The request is signed with the saved password and stored uid and
 * posted as request code "19". Success depends only on error "0". onPostExecute sends a Message
 * whose what is the code and attaches the server's msg text only on failure.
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

//处理好友请求
public class ProcesshFriendRequestAsyncTask extends
		AsyncTask<Void, Integer, String> {

	public final static int PROCESSREQUEST_SUCESS = 19001;
	public final static int PROCESSREQUEST_FAIL = 19002;

	private Context context;
	private Handler mHandler;

	private String msgStr;
	private PhoneInfos phone;
	/**
	 * Id of the friend-request message being answered.
	 */
	private String msgid;
	/**
	 * Uid placed in the payload, separate from the stored uid used for signing.
	 */
	private String uid;
	/**
	 * Sent as a quoted string, e.g. 1 becomes "type":"1".
	 */
	private int type;

	public ProcesshFriendRequestAsyncTask(Context c, Handler handler,
			String msgid, String uid, int type) {
		this.context = c;
		this.mHandler = handler;
		this.msgid = msgid;
		this.uid = uid;
		this.type = type;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = "";
		String time = RspBodyBaseBean.getTime();
		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();

		// With msgid "m1", uid "u2" and type 1 this yields {"msgid":"m1","uid":"u2","type":"1"}.
		String datas = "{\"msgid\":" + JSONObject.quote(msgid) + ",\"uid\":" + JSONObject.quote(uid)
				+ ",\"type\":\"" + type + "\"}";
		String md5key = MD5.md5("YOUR_APP_KEY"
				+ (String) SPUtils.get(context, "pass", ""));
		// The stored uid, or "-1" if absent, signs the request.
		String crc = RspBodyBaseBean.getCrc(time, imei, md5key, datas,
				(String) SPUtils.get(context, "uid", "-1"));
		String auth = RspBodyBaseBean.getLogin_Auth(crc, time, imei, md5key,
				phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER,
				(String) SPUtils.get(context, "uid", "-1"),
				AppRunTempStates.phone.getOs_version());
		// Request code "19", then auth and the payload.
		result = HttpUtilsByYcw.doPost(ConstantStrings.names,
				new String[] { "19", auth,
						datas }, AppRunTempStates.getHost());
		L.i("处理好友请求返回结果" + result);

		try {
			JSONObject dataObject = new JSONObject(result);

			String error = dataObject.getString("error");
			// The value is discarded, but a missing "info" key still throws and yields failure.
			dataObject.getString("info");
			msgStr = dataObject.getString("msg");

			// No payload is parsed; error "0" alone means success.
			if (error != null && "0".equals(error)) {
				return PROCESSREQUEST_SUCESS + "";
			} else {

				return PROCESSREQUEST_FAIL + "";

			}
		} catch (Exception e) {

			return PROCESSREQUEST_FAIL + "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// The string code from doInBackground becomes the Message's what.
		int code = Integer.parseInt(result);
		Message msg = mHandler.obtainMessage(code);
		if (mHandler != null && code == PROCESSREQUEST_FAIL) {
			msg.obj = msgStr;
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}

}
