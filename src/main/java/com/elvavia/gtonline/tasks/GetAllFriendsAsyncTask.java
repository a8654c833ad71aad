/*
 * Downloads the user's friend list into the shared AppRunTempStates.allFriends. doInBackground
 * signs a body that holds only the stored uid, posts it, and reads the reply in two stages: the
 * outer object gives error, info and msg, then info is parsed again as JSON to reach friendsList,
 * which Gson turns into a List of User. onPostExecute sends only the result code, plus the server
 * message on failure, so receivers read the list from the shared field.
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

/**
 * 获取所有好友
 * 
 */
public class GetAllFriendsAsyncTask extends AsyncTask<Void, Integer, String> {

	public static final int GETALLFRIENDS_SUCESS = 20011;

	public static final int GETALLFRIENDS_FAIL = 20012;

	private Context context;

	private String msgStr;

	private Handler mHandler;

	private PhoneInfos phone;

	public GetAllFriendsAsyncTask(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(Void... params) {

		String time = RspBodyBaseBean.getTime();

		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		// The uid is "-1" when nothing is stored.
		String info = "{\"uid\":\"" + (String) SPUtils.get(context, "uid", "-1")
				+ "\"}";
		// Uses the same key and the same "-1" uid argument as the delete task, with no password
		// mixed in.
		String key = MD5.md5("APP_SECRET_PLACEHOLDER");
		String crc = RspBodyBaseBean.getCrc(time, imei, key, info, "-1");
		String auth = RspBodyBaseBean.getLogin_Auth(crc, time, imei, key,
				phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER, "-1",
				AppRunTempStates.phone.getOs_version());
		String resultStr = HttpUtilsByYcw.doPost(ConstantStrings.names,
				new String[] { "20", auth, info }, AppRunTempStates.getHost());
		L.i("获取所有好友返回结果" + resultStr);

		try {
			JSONObject json = new JSONObject(resultStr);
			String error = json.getString("error");

			String infos = json.getString("info");

			msgStr = json.getString("msg");

			if (error != null && "0".equals(error)) {

				// info holds JSON text of its own, so it is parsed a second time; a missing
				// friendsList key throws and ends in FAIL.
				json = new JSONObject(infos);

				String friendArray = json.getString("friendsList");

				// An empty friendsList string gives FAIL rather than an empty list, while "[]"
				// passes and stores an empty list.
				if (infos != null && !"".equals(friendArray)) {

					Gson gson = new Gson();

					// Replaces the shared list instead of merging into it;
					// GetAllFriendsOnlineAsyncTask writes the same field, so whichever task
					// finishes last wins.
					AppRunTempStates.allFriends = gson.fromJson(friendArray,
							new TypeToken<List<User>>() {
							}.getType());

					return "" + GETALLFRIENDS_SUCESS;

				} else {

					return "" + GETALLFRIENDS_FAIL;
				}

			} else {

				return "" + GETALLFRIENDS_FAIL;
			}

		} catch (Exception e) {

			return "" + GETALLFRIENDS_FAIL;
		}

	}

	@Override
	protected void onPostExecute(String result) {

		int resultCode = Integer.parseInt(result);
		Message msg = mHandler.obtainMessage(resultCode);
		// Only failure sets msg.obj, to the server's msg text, or to null when parsing stopped
		// before msg was read.
		if (mHandler != null && resultCode == GETALLFRIENDS_FAIL) {
			msg.obj = msgStr;
		}
		mHandler.sendMessage(msg);

		super.onPostExecute(result);
	}

}
