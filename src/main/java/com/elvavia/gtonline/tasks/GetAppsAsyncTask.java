/*
 * Fetches one page of apps for a category and merges it into the shared AppRunTempStates.apps map,
 * keyed by typeid. The request is signed like the mail task, with the stored password in the key
 * and the stored uid in crc and auth. The reply's info array is parsed by Gson into a List of
 * AppEntry. Page "1" replaces the cached list for the category, and later pages are appended to
 * it. onPostExecute reports only a code, plus the server message on failure, so receivers read the
 * apps from the map.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.AppEntry;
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
 * 获取app列表任务
 * 
 * 
 */
public class GetAppsAsyncTask extends AsyncTask<Void, Integer, String> {

	public static final int GETAPPLIST_SUCESS = 25001;

	public static final int GETAPPLIST_FAIL = 25002;

	private Context context;

	private Handler mHandler;

	private String msgStr;

	private String pageindex;

	private String pagesize;

	/**
	 * Used both in the request body and as the key into AppRunTempStates.apps.
	 */
	private String typeid;

	private PhoneInfos phone;

	public GetAppsAsyncTask(Context context, Handler mHandler, String typeid,
			String pageindex, String pagesize) {

		this.context = context;
		this.mHandler = mHandler;
		this.typeid = typeid;
		this.pagesize = pagesize;
		this.pageindex = pageindex;
	}

	@Override
	protected String doInBackground(Void... params) {

		String time = RspBodyBaseBean.getTime();

		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		// Values are joined into the JSON text unescaped, so none may contain quotes.
		String info = "{\"typeid\":\"" + typeid + "\",\"pageindex\":\""
				+ pageindex + "\",\"pagesize\":\"" + pagesize + "\"}";

		String key = MD5.md5("APP_SECRET_PLACEHOLDER"
				+ (String) SPUtils.get(context, "pass", ""));
		String crc = RspBodyBaseBean.getCrc(time, imei, key, info,
				(String) SPUtils.get(context, "uid", "-1"));
		String auth = RspBodyBaseBean.getLogin_Auth(crc, time, imei, key,
				phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER,
				(String) SPUtils.get(context, "uid", "-1"),
				AppRunTempStates.phone.getOs_version());
		String resultStr = HttpUtilsByYcw.doPost(ConstantStrings.names,
				new String[] { "25", auth, info }, AppRunTempStates.getHost());
		L.i("获取app列表返回结果" + resultStr);

		try {
			JSONObject json = new JSONObject(resultStr);
			String error = json.getString("error");

			String infos = json.getString("info");

			msgStr = json.getString("msg");

			if (error != null && "0".equals(error)) {

				if (infos != null && !"".equals(infos)) {

					Gson gson = new Gson();

					List<AppEntry> appList = gson.fromJson(infos,
							new TypeToken<List<AppEntry>>() {
							}.getType());

					// Page detection is a string comparison: only exactly "1" resets the list, so
					// "01" counts as a later page.
					if ("1".equals(pageindex)) {

						// Clears any pages stored earlier for this category before the fresh first
						// page is put in.
						AppRunTempStates.apps.remove(typeid);

						AppRunTempStates.apps.put(typeid, appList);

					} else {

						// Later pages are appended only when a non-null list is already cached for
						// typeid and the new page is non-empty; for example page 1 with 10 entries
						// and then page 2 with 5 leaves 15. Without a stored first page, the new
						// page is dropped but the task still returns SUCCESS.
						if (AppRunTempStates.apps.containsKey(typeid)) {

							if (AppRunTempStates.apps.get(typeid) != null) {

								if (appList != null && appList.size() > 0) {

									// Appends in place, so the cached list must be mutable; Gson
									// builds an ArrayList for a List type by default.
									AppRunTempStates.apps.get(typeid).addAll(
											appList);

								}
							}
						}
					}

					return "" + GETAPPLIST_SUCESS;

				} else {

					return "" + GETAPPLIST_FAIL;
				}

			} else {

				return "" + GETAPPLIST_FAIL;
			}

		} catch (Exception e) {

			return "" + GETAPPLIST_FAIL;
		}

	}

	@Override
	protected void onPostExecute(String result) {

		int resultCode = Integer.parseInt(result);
		Message msg = mHandler.obtainMessage(Integer.parseInt(result));
		// On success msg.obj stays unset; the apps are read from AppRunTempStates.apps.
		if (mHandler != null && resultCode == GETAPPLIST_FAIL) {
			msg.obj = msgStr;

		}

		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}

}
