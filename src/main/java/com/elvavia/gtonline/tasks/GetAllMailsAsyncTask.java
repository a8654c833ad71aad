/*
 * Fetches one page of mail for a given uid and hands the list straight to the Handler. The body
 * carries uid, pageindex and pagesize. Unlike the friend tasks, the key hashes a fixed string plus
 * the stored password, and the stored uid goes into crc and auth. The reply's info is a JSON array
 * that Gson turns into a List of Mails, which is reversed and kept in mailList. onPostExecute
 * attaches that list on success, or the server's msg text on failure.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.Mails;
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

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取邮件列表任务
 * 
 * 
 */
public class GetAllMailsAsyncTask extends AsyncTask<Void, Integer, String> {

	public static final int GETMAILS_SUCESS = 38001;

	public static final int GETMAILS_FAIL = 38002;

	private Context context;

	private Handler mHandler;

	private String msgStr;

	/**
	 * Goes only into the request body; the signature uses the uid from SPUtils instead, so the two
	 * can differ.
	 */
	private String uid;

	/**
	 * Paging values stay strings and are placed into the JSON unescaped, so they reach the server
	 * exactly as given, for example "1" and "20".
	 */
	private String pageindex;

	private String pagesize;

	private PhoneInfos phone;

	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the main thread
	 * after doInBackground returns.
	 */
	private List<Mails> mailList;

	public GetAllMailsAsyncTask(Context context, Handler mHandler, String uid,
			String pageindex, String pagesize) {

		this.context = context;
		this.mHandler = mHandler;

		this.pagesize = pagesize;

		this.uid = uid;
		this.pageindex = pageindex;
		this.pagesize = pagesize;
	}

	@Override
	protected String doInBackground(Void... params) {

		String time = RspBodyBaseBean.getTime();

		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		String info = "{\"uid\":\"" + uid + "\",\"pageindex\":\"" + pageindex
				+ "\",\"pagesize\":\"" + pagesize + "\"}";
		// The stored password is appended before hashing, so the key changes with the account's
		// password.
		String key = MD5.md5("APP_SECRET_PLACEHOLDER"
				+ (String) SPUtils.get(context, "pass", ""));
		// The uid from SPUtils, or "-1" when absent, is signed into both crc and auth.
		String crc = RspBodyBaseBean.getCrc(time, imei, key, info,
				(String) SPUtils.get(context, "uid", "-1"));
		String auth = RspBodyBaseBean.getLogin_Auth(crc, time, imei, key,
				phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER,
				(String) SPUtils.get(context, "uid", "-1"),
				AppRunTempStates.phone.getOs_version());
		String resultStr = HttpUtilsByYcw.doPost(ConstantStrings.names,
				new String[] { "38", auth, info }, AppRunTempStates.getHost());
		L.i("获取邮件列表回结果" + resultStr);

		try {
			JSONObject json = new JSONObject(resultStr);
			String error = json.getString("error");

			String infos = json.getString("info");

			msgStr = json.getString("msg");

			if (error != null && "0".equals(error)) {

				// An empty info string gives FAIL; an empty array "[]" passes and sends an empty
				// list.
				if (infos != null && !"".equals(infos)) {

					Gson gson = new Gson();

					mailList = gson.fromJson(infos,
							new TypeToken<List<Mails>>() {
							}.getType());

					if (mailList != null && mailList.size() > 0) {

						// Reverses the server's order in place; for example mails returned as [m1,
						// m2, m3] reach the Handler as [m3, m2, m1].
						Collections.reverse(mailList);
					}

					return "" + GETMAILS_SUCESS;

				} else {

					return "" + GETMAILS_FAIL;
				}

			} else {

				return "" + GETMAILS_FAIL;
			}

		} catch (Exception e) {

			return "" + GETMAILS_FAIL;
		}

	}

	@Override
	protected void onPostExecute(String result) {

		int resultCode = Integer.parseInt(result);
		Message msg = mHandler.obtainMessage(Integer.parseInt(result));
		if (mHandler != null && resultCode == GETMAILS_FAIL) {
			msg.obj = msgStr;

		} else if (resultCode == GETMAILS_SUCESS) {

			// The list stored in the field is the same object handed to the receiver.
			msg.obj = mailList;
		}

		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}

}
