/*
 * Refreshes the list of trains the user follows, keeping it in AppRunTempStates.gzLines. The
 * stored uid goes into a type 56 request signed with a salt-plus-password key. The reply's info is
 * a nested object whose trainList array Gson turns into LineInfos objects. That list replaces the
 * shared list wholesale. The Handler receives only the code on success and the server's msg text
 * on failure.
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
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

/**
 * 获取用户关注的车次信息
 *
 */
public class GetGZTrainLineAsyncTask extends AsyncTask<Void, Integer, String>{
	/**成功*/
	public static final int GETTRAINLINESINFOS_SUCESS= 56001;
	/**失败*/
	public static final int GETTRAINLINESINFOS_FAIL= 56002;
	private Context context;
	private Handler mHandler;
	private PhoneInfos phone;
	private String msgStr;
	public GetGZTrainLineAsyncTask(Context context,Handler mHandler){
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
		// For example, uid "123" gives {"uid":"123"}. If no uid is stored, "-1" is sent both here
		// and in the crc.
		String info = "{\"uid\":\""
				+ (String) SPUtils.get(context, "uid", "-1") + "\"}";
		String pass = (String) SPUtils.get(context, "pass", "");
		String str = "YOUR_SECRET_SALT" + pass;
		String key = MD5.md5(str);
		String crc = RspBodyBaseBean.getCrc(time, imei, key, info,
				(String) SPUtils.get(context, "uid", "-1"));
		String authencationjs = RspBodyBaseBean.getLogin_Auth(crc, time, imei,
				key, phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER,
				(String) SPUtils.get(context, "uid", "-1"),
				AppRunTempStates.phone.getOs_version());
		String texts[] = { "56", authencationjs, info };
		String redtext = GETTRAINLINESINFOS_FAIL + "";

		String resultStr = HttpUtilsByYcw.doPost(ConstantStrings.names, texts,
				AppRunTempStates.getHost());
		L.i("获取所有关注了的车次的信息" + resultStr);
		try {
			JSONObject result = new JSONObject(resultStr);
			String error = result.getString("error");
			String infos = result.getString("info");
			msgStr = result.getString("msg");
			if (error != null && "0".equals(error)) {// 成功
				if (infos != null && !"".equals(infos)) {
					JSONObject js=new JSONObject(infos);
					// optString returns an empty string when trainList is absent. In that case the
					// reply still counts as success, and the previous gzLines is kept unchanged.
					String listStr=js.optString("trainList");
					if (listStr!=null && !"".equals(listStr)) {
						Gson gson = new Gson();
						List<LineInfos> trainList = gson.fromJson(listStr,
								new TypeToken<List<LineInfos>>() {
								}.getType());
						// The text handed to L.i describes the old gzLines, because it is built
						// before the assignment below.
						L.i(AppRunTempStates.gzLines==null?"空":"关注的线路数为："+AppRunTempStates.gzLines.size());
						// The shared list is replaced, not merged, so an empty array from the
						// server leaves an empty list.
						AppRunTempStates.gzLines=trainList;
					}
					redtext = GETTRAINLINESINFOS_SUCESS + "";
				} else {
					redtext = GETTRAINLINESINFOS_FAIL + "";
				}
			} else {
				redtext = GETTRAINLINESINFOS_FAIL + "";
			}

		} catch (Exception e) {
			redtext = GETTRAINLINESINFOS_FAIL + "";
		}
		return redtext;
	
	}
	@Override
	protected void onPostExecute(String result) {
		int resultCode = Integer.parseInt(result);
		// 结果处理
		Message msg = mHandler.obtainMessage(resultCode);
		if (mHandler != null && resultCode == GETTRAINLINESINFOS_FAIL) {
			// A success Message has no obj. Receivers read AppRunTempStates.gzLines, which has
			// been updated before this runs.
			msg.obj = msgStr;
		} 
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}
	

}
