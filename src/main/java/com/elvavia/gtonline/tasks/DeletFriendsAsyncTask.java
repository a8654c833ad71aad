/*
 * Asks the server to remove one friend and reports the outcome to a Handler. doInBackground builds
 * a JSON body from the friend id and the stored uid, signs it with a time-based crc and auth
 * string, posts it, and maps the reply's error field to one of two result codes. onPostExecute
 * turns that code back into an int, sends it as the Message what, and attaches the server's msg
 * text on failure or the User given to the constructor on success.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.PhoneInfos;
import com.elvavia.gtonline.entity.User;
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
 * 删除好友异步任务
 * 
 * 
 */
public class DeletFriendsAsyncTask extends AsyncTask<Void, Integer, String> {

	/**
	 * Result codes travel as the String returned by doInBackground and come back through
	 * Integer.parseInt in onPostExecute.
	 */
	public static final int DELETFRIEND_SUCESS = 51001;

	public static final int DELETFRIEND_FAIL = 51002;

	private String msgStr;
	private Context context;
	private Handler mHandler;

	private String fid;

	/**
	 * Never sent to the server; it is only handed back as msg.obj when the delete succeeds.
	 */
	private User user;

	private PhoneInfos phone;

	public DeletFriendsAsyncTask(Context context, String fid,
			Handler mHandler, User user) {
		this.context = context;
		this.mHandler = mHandler;
		this.fid = fid;
		this.user = user;
	}

	@Override
	protected String doInBackground(Void... params) {

		String time = RspBodyBaseBean.getTime();

		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		// Values are joined into the JSON text without escaping, so fid and uid must not contain
		// quotes; uid falls back to "-1" when none is stored.
		String info = "{\"fid\":\"" + fid + "\",\"uid\":\""
				+ SPUtils.get(context, "uid", "-1")
				+ "\"}";
		// The key hashes only a fixed string, and "-1" goes in as the uid argument of crc and
		// auth, unlike the mail and app tasks, which add the stored password and uid.
		String key = MD5.md5("APP_SECRET_PLACEHOLDER");
		String crc = RspBodyBaseBean.getCrc(time, imei, key, info, "-1");
		// AppRunTempStates.phone must already be set, because its OS version is read here, outside
		// the try block.
		String auth = RspBodyBaseBean.getLogin_Auth(crc, time, imei, key,
				phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER, "-1",
				AppRunTempStates.phone.getOs_version());
		String resultStr = HttpUtilsByYcw.doPost(ConstantStrings.names,
				new String[] { "51", auth, info }, AppRunTempStates.getHost());
		L.i("删除好友返回结果" + resultStr);

		try {
			JSONObject json = new JSONObject(resultStr);
			// getString throws when a key is missing, so a reply without error, info or msg ends
			// in the catch with FAIL, and msgStr then stays null.
			String error = json.getString("error");

			json.getString("info");

			msgStr = json.getString("msg");

			// Only the exact string "0" counts as success; for example "1" or "00" gives
			// DELETFRIEND_FAIL.
			if (error != null && "0".equals(error)) {

				return "" + DELETFRIEND_SUCESS;

			} else {

				return "" + DELETFRIEND_FAIL;
			}

		} catch (Exception e) {

			return "" + DELETFRIEND_FAIL;
		}

	}

	@Override
	protected void onPostExecute(String result) {

		int resultCode = Integer.parseInt(result);
		// The result code becomes msg.what, so receivers switch on the two public constants.
		Message msg = mHandler.obtainMessage(resultCode);
		if (mHandler != null && resultCode == DELETFRIEND_FAIL) {
			msg.obj = msgStr;
		} else if (mHandler != null && resultCode == DELETFRIEND_SUCESS) {
			msg.obj = user;
		}
		mHandler.sendMessage(msg);

		super.onPostExecute(result);
	}

}
