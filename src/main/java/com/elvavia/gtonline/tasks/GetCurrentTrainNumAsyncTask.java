/*
 * Asks the server which train the current user is on and stores the answer in shared app state.
 * The request carries the stored uid inside its info payload and is posted as type 21. Unlike the
 * password-keyed tasks, it is signed with a key hashed from the salt alone and a uid of "-1". On
 * success the parsed LineInfos is written to AppRunTempStates.train and the Handler receives only
 * the success code. On failure the Handler gets the server's msg text.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.LineInfos;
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

/**
 * 获取当前用户的车次信息（车次号）
 *
 */
public class GetCurrentTrainNumAsyncTask extends AsyncTask<Void, Integer, String>{
	public static final int GETCURRENTTRAINNUM_SUCESS = 21001;
	public static final int GETCURRENTTRAINNUM_FAIL = 21002;
	private Context context;
	private Handler mHandler;
	private PhoneInfos phone;
	private String msgStr;
	public GetCurrentTrainNumAsyncTask(Context context,Handler mHandler){
		this.context=context;
		this.mHandler=mHandler;
	}

	@Override
	protected String doInBackground(Void... params) {
		String time = RspBodyBaseBean.getTime();
		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		String info = "{\"uid\":\""
				+ (String) SPUtils.get(context, "uid", "-1")
				+ "\"}";
		// The key uses no stored password, and the crc and auth pass "-1" as uid. The real uid
		// travels only inside info, for example {"uid":"123"}.
		String str = "YOUR_SECRET_SALT";
		String key = MD5.md5(str);
		String crc = RspBodyBaseBean.getCrc(time, imei, key,
				info, "-1");
		String authencationjs = RspBodyBaseBean.getLogin_Auth(crc,
				time, imei, key, phone.getAppversion(), ConstantStrings.SOURCE_ID,
				ConstantStrings.VER, "-1", AppRunTempStates.phone.getOs_version());
		String texts[] = { "21", authencationjs, info };
		String redtext = GETCURRENTTRAINNUM_FAIL + "";

		String resultStr = HttpUtilsByYcw.doPost(
				ConstantStrings.names, texts,
				AppRunTempStates.getHost());
		L.i("获取当前车次信息返回结果" + resultStr);
		try {
			JSONObject result = new JSONObject(resultStr);
			String error = result.getString("error");
			String infos = result.getString("info");
			msgStr = result.getString("msg");
			if (error != null && "0".equals(error)) {// 成功
				if (infos != null && !"".equals(infos)) {
					Gson gson = new Gson();
					// The result goes into the shared AppRunTempStates.train rather than a field
					// of this task, so every later reader sees it. A failed request leaves the
					// previous value in place.
					AppRunTempStates.train = gson.fromJson(
							infos, LineInfos.class);
					redtext = GETCURRENTTRAINNUM_SUCESS + "";
				} else {
					redtext = GETCURRENTTRAINNUM_FAIL + "";
				}
			} else {
				redtext = GETCURRENTTRAINNUM_FAIL + "";
			}

		} catch (Exception e) {
			L.i(e.toString());
			redtext = GETCURRENTTRAINNUM_FAIL + "";
		}
		return redtext;
	
	}
	@Override
	protected void onPostExecute(String result) {
		int resultCode = Integer.parseInt(result);
		// 结果处理
		Message msg = mHandler.obtainMessage(resultCode);
		// A success Message has no obj. Receivers must read AppRunTempStates.train, which was set
		// before this runs on the UI thread.
		if (mHandler != null && resultCode == GETCURRENTTRAINNUM_FAIL) {
			msg.obj = msgStr;
		} 
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}
	

}
