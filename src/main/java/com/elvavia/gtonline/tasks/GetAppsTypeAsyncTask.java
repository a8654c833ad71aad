/*
 * Fetches the list of app categories and stores it in AppRunTempStates.appTypes. The request is
 * signed like the app list task, with the stored password in the key and the stored uid in crc and
 * auth, but it carries no parameters. Gson parses the reply's info into a List of AppType that
 * replaces the previous list. onPostExecute sends the result code to the Handler and attaches the
 * server's message only on failure.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.AppType;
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
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

/**
 * 获取app 分类列表任务
 * 
 * 
 */
public class GetAppsTypeAsyncTask extends AsyncTask<Void, Integer, String> {

	public static final int GETAPPTYPES_SUCESS = 24001;

	public static final int GETAPPTYPES_FAIL = 24002;

	private Context context;

	private Handler mHandler;

	private String msgStr;
	
	/**
	 * Loaded from GetPhoneInfos the first time doInBackground needs it; only the IMEI and the app
	 * version are used.
	 */
	private PhoneInfos phone;

	public GetAppsTypeAsyncTask(Context context, Handler mHandler) {
		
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
		// The request has no parameters, so info is empty both in the crc and in the posted
		// values.
		String info = "";
		String key = MD5.md5("APP_SECRET_PLACEHOLDER"
				+ (String) SPUtils.get(context, "pass", ""));
		// The stored uid, or "-1" when absent, is signed into crc here and into auth below.
		String crc = RspBodyBaseBean.getCrc(time, imei, key, info,
				(String) SPUtils.get(context, "uid", "-1"));
		String auth = RspBodyBaseBean.getLogin_Auth(crc, time, imei, key,
				phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER,
				(String) SPUtils.get(context, "uid", "-1"),
				AppRunTempStates.phone.getOs_version());
		String resultStr = HttpUtilsByYcw.doPost(ConstantStrings.names,
				new String[] { "24", auth, info }, AppRunTempStates.getHost());
		L.i("获取app分类返回结果" + resultStr);

		try {
			JSONObject json = new JSONObject(resultStr);
			String error = json.getString("error");

			String infos = json.getString("info");

			// msg is read before the error check, so the server's text is available to
			// onPostExecute on any parsed failure.
			msgStr = json.getString("msg");

			if (error != null && "0".equals(error)) {

				// An empty info string gives FAIL rather than an empty category list.
				if (infos != null && !"".equals(infos)) {

					Gson gson = new Gson();

					// Replaces the shared list as a whole; readers see the new categories only
					// after this assignment runs.
					AppRunTempStates.appTypes = gson.fromJson(infos,
							new TypeToken<List<AppType>>() {
							}.getType());

					return "" + GETAPPTYPES_SUCESS;

				} else {

					return "" + GETAPPTYPES_FAIL;
				}

			} else {

				return "" + GETAPPTYPES_FAIL;
			}

		} catch (Exception e) {
			
			return "" + GETAPPTYPES_FAIL;
			
		}

	}

	@Override
	protected void onPostExecute(String result) {

		int resultCode = Integer.parseInt(result);
		Message msg = mHandler.obtainMessage(resultCode);
		// Success attaches nothing, so receivers read the categories from
		// AppRunTempStates.appTypes.
		if (mHandler != null && resultCode == GETAPPTYPES_FAIL) {
			msg.obj = msgStr;

		}

		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}

}
