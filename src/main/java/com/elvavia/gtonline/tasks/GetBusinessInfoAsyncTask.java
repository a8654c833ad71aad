/*
 * Fetches business cooperation info from the server on a background thread and delivers it to the
 * caller's Handler. doInBackground builds a signed request from the current time, the device IMEI,
 * a key hashed from a salt plus the stored password, and the stored uid. It posts the request as
 * type 71, parses the JSON reply into a BusinessInfos, and returns one of two result codes as a
 * string. onPostExecute runs on the UI thread and turns that code into a Message. The Message
 * carries the BusinessInfos on success, or the server's msg text on failure.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.BusinessInfos;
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

import org.json.JSONObject;

public class GetBusinessInfoAsyncTask extends AsyncTask<Void, Integer, String>{
	public static final int GETBUSINESSINFOS_SUCESS = 71001;
	public static final int GETBUSINESSINFOS_FAIL = 71002;
	private Context context;
	private Handler mHandler;
	private PhoneInfos phone;
	private BusinessInfos binfo;
	private String msgStr;
	public GetBusinessInfoAsyncTask(Context context,Handler mHandler){
		this.context=context;
		this.mHandler=mHandler;
	}
	@Override
	protected String doInBackground(Void... params) {
		String time = RspBodyBaseBean.getTime();
		// The device info is fetched on first use and then reused for the IMEI and app version.
		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		String info = "";
		String pass = (String) SPUtils.get(context, "pass",
				"");
		String str="YOUR_SECRET_SALT"+pass;
		String key = MD5.md5(str);
		String crc = RspBodyBaseBean.getCrc(time, imei, key,
				info, (String) SPUtils.get(context, "uid",
						"-1"));
		String authencationjs = RspBodyBaseBean.getLogin_Auth(crc,
				time, imei, key, phone.getAppversion(), ConstantStrings.SOURCE_ID,
				ConstantStrings.VER, (String) SPUtils.get(context, "uid", "-1"),
				AppRunTempStates.phone.getOs_version());
		// "71" selects the request type and matches the prefix of the result codes 71001/71002.
		// info stays empty because this call sends no parameters, and the same empty info is
		// covered by the crc.
		String texts[] = { "71", authencationjs, info };
		String redtext = GETBUSINESSINFOS_FAIL + "";
		String resultStr = HttpUtilsByYcw.doPost(
				ConstantStrings.names, texts,
				AppRunTempStates.getHost());
		L.i("获取商务合作信息返回结果" + resultStr);
		try {
			JSONObject result = new JSONObject(resultStr);
			// getString throws when a key is missing, so a reply without error, info or msg falls
			// into the catch and reports failure. msgStr is set only after error and info were
			// both read.
			String error = result.getString("error");
			String infos = result.getString("info");
			msgStr = result.getString("msg");
			if (error != null && "0".equals(error)) {// 成功
				if (infos != null && !"".equals(infos)) {
					Gson gson = new Gson();
					binfo = gson.fromJson(infos, BusinessInfos.class);
					redtext = GETBUSINESSINFOS_SUCESS + "";
				} else {
					redtext = GETBUSINESSINFOS_FAIL + "";
				}
			} else {
				redtext = GETBUSINESSINFOS_FAIL + "";
			}

		} catch (Exception e) {
			redtext = GETBUSINESSINFOS_FAIL + "";
		}
		return redtext;
	}
	@Override
	protected void onPostExecute(String result) {
		// result is always one of the two code strings built in doInBackground, so parseInt cannot
		// fail here.
		int resultCode = Integer.parseInt(result);
		L.i(resultCode + "");
		// 结果处理
		Message msg = mHandler.obtainMessage(resultCode);
		if (mHandler != null && resultCode == GETBUSINESSINFOS_FAIL) {
			msg.obj = msgStr;
		} else if (mHandler != null && resultCode ==  GETBUSINESSINFOS_SUCESS) {
			msg.obj = binfo;
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}
	

}
