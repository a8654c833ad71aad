/*
 * Fetches the home-page news list on a background thread and reports the outcome to a Handler.
 * doInBackground builds a signed request from the current time, the device IMEI and a key hashed
 * with the saved password, then posts it with request code "32" and parses the JSON reply. On
 * success the news list goes into the shared AppRunTempStates.syNews rather than into the message.
 * The result code travels as a string to onPostExecute on the UI thread, which wraps it in a
 * Message whose what is that code and attaches the server's msg text only on failure.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.News;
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

//获取首页新闻
public class GetSYNewsAsyncTask extends AsyncTask<Void, Integer, String> {

	/**
	 * Message.what values for the handler; on success no payload is attached, so the receiver
	 * reads AppRunTempStates.syNews.
	 */
	public final static int GETSYNEWS_SUCESS = 32001;
	public final static int GETSYNEWS_FAIL = 32002;

	private Context context;
	private Handler mHandler;

	/**
	 * Server "msg" text handed from the worker thread to onPostExecute; stays null if the reply
	 * fails before "msg" is read.
	 */
	private String msgStr;
	private PhoneInfos phone;

	public GetSYNewsAsyncTask(Context context, Handler handler) {
		this.context = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = "";
		String time = RspBodyBaseBean.getTime();
		// Device info is looked up lazily and cached on the task.
		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();

		String datas = "";
		// Mixing the saved password into the hashed key ties crc and auth to the stored login.
		String md5key = MD5.md5("YOUR_APP_KEY"
				+ (String) SPUtils.get(context, "pass", ""));
		// uid falls back to "-1" when none is stored.
		String crc = RspBodyBaseBean.getCrc(time, imei, md5key, datas,
				(String) SPUtils.get(context, "uid", "-1"));
		String auth = RspBodyBaseBean.getLogin_Auth(crc, time, imei, md5key,
				phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER,
				(String) SPUtils.get(context, "uid", "-1"),
				AppRunTempStates.phone.getOs_version());
		// Values sent under ConstantStrings.names, in order: request code "32", the auth string
		// and the empty data payload.
		result = HttpUtilsByYcw.doPost(ConstantStrings.names,
				new String[] { "32", auth, datas },
				AppRunTempStates.getHost());
		L.i("获取首页新闻返回结果" + result);

		try {
			JSONObject dataObject = new JSONObject(result);

			// getString throws when a key is absent, which lands in the catch and yields failure.
			String error = dataObject.getString("error");
			// getString turns a nested array or object into its JSON text, which Gson parses
			// below.
			String info = dataObject.getString("info");
			msgStr = dataObject.getString("msg");

			// Success needs error "0" and a non-empty info; an empty info still counts as failure.
			if (error != null && "0".equals(error)) {
				if (info == null || "".equals(info)) {
					return GETSYNEWS_FAIL + "";
				} else {
					Gson gson = new Gson();
					// The TypeToken lets Gson build a List<News>; the result replaces any earlier
					// list in shared state.
					AppRunTempStates.syNews = gson.fromJson(info,
							new TypeToken<List<News>>() {
							}.getType());
					if (AppRunTempStates.syNews != null) {
						L.i("首页新闻列表size:" + AppRunTempStates.syNews.size());
					}
					return GETSYNEWS_SUCESS + "";
				}

			} else {
				return GETSYNEWS_FAIL + "";

			}
		} catch (Exception e) {
			// Any exception, such as a reply that is not JSON, ends as failure.
			L.i("解析新闻出错" + e.toString());
			return GETSYNEWS_FAIL + "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// doInBackground returns only the two codes as strings, e.g. "32002" becomes 32002.
		int code = Integer.parseInt(result);
		L.i("通知首页新闻加载成功" + code);
		Message msg = mHandler.obtainMessage(code);
		if (mHandler != null && code == GETSYNEWS_FAIL) {
			msg.obj = msgStr;
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}

}
