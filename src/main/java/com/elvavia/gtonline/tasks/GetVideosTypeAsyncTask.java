/*
 * Retrieves the list of video categories, stores it in AppRunTempStates.videosTypes, and then
 * tells a Handler whether it worked. The request carries an empty info and is signed like the
 * other tasks, with timestamp, IMEI, salted password hash and saved uid. doInBackground returns
 * the result code as a string, and onPostExecute parses it back and attaches the server message
 * only on failure.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.PhoneInfos;
import com.elvavia.gtonline.entity.VideoType;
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

public class GetVideosTypeAsyncTask extends AsyncTask<Void, Integer, String> {

	public static final int GETVIDEOSTYPE_SUCESS = 11001;
	public static final int GETVIDEOSTYPE_FAIL = 11002;

	private Handler mHandler;

	private Context context;

	private String msgStr;

	private PhoneInfos phone;

	public GetVideosTypeAsyncTask(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(Void... params) {
		// Defaults to failure; an exception below leaves it unchanged, and this task logs nothing
		// in the catch.
		int reslutCode = GETVIDEOSTYPE_FAIL;
		// 获取时间戳
		String time = RspBodyBaseBean.getTime();
		// 获取手机信息
		if (phone == null) {
			// Looked up once per task; the IMEI and app version come from it.
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		// This operation takes no parameters; the empty string is both signed into the crc and
		// sent.
		String info = "";
		// 获取crc
		String pass = MD5.md5("SALT_PLACEHOLDER"
				+ (String) SPUtils.get(context, "pass", ""));
		String crc = RspBodyBaseBean.getCrc(time, imei, pass, info, (String) SPUtils.get(context,
				"uid", "-1"));
		// 获取auth
		String authstr = RspBodyBaseBean.getLogin_Auth(crc, time, imei, pass, phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER,
				(String) SPUtils.get(context, "uid", "-1"), AppRunTempStates.phone
						.getOs_version());

		String codestr = ConstantStrings.OPT_GETVIDEOTYPE;
		String[] values = { codestr, authstr, info };
		String resultStr = HttpUtilsByYcw.doPost(ConstantStrings.names, values,
				ConstantStrings.INTERNET_HOST);
		L.i("获取视频分类返回结果" + resultStr);
		try {
			JSONObject result = new JSONObject(resultStr);
			String error = result.getString("error");
			String returninfo = result.getString("info");
			// msg is read after error and info, so a missing info key leaves msgStr null.
			msgStr = result.getString("msg");
			if (error != null && "0".equals(error)) {
				if (returninfo != null && !"".equals(returninfo)) {
					Gson gson = new Gson();
					List<VideoType> videosTypeList = gson.fromJson(returninfo, new TypeToken<List<VideoType>>() {
					}.getType());
					// Replaces the whole cached list; the categories are read from this field, not
					// from the Message.
					AppRunTempStates.videosTypes = videosTypeList;
					reslutCode = GETVIDEOSTYPE_SUCESS;
				} else {
					reslutCode = GETVIDEOSTYPE_FAIL;
				}
			} else {
				reslutCode = GETVIDEOSTYPE_FAIL;
			}

		} catch (Exception e) {
		}
		return reslutCode + "";
	}

	@Override
	protected void onPostExecute(String result) {

		int resultCode = Integer.parseInt(result);
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(resultCode);
			// For example, "11002" becomes what 11002 with obj set to msgStr, while 11001 sends no
			// object.
			if (resultCode == GETVIDEOSTYPE_FAIL) {
				msg.obj = this.msgStr;
			}
			mHandler.sendMessage(msg);
		}
		super.onPostExecute(result);
	}

}
