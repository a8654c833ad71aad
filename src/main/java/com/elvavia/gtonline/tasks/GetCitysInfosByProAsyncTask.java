/*
 * Looks up the cities of one province on a background thread and delivers them to the caller's
 * Handler. The province code goes into the info payload. The request is signed with the time,
 * IMEI, a salt-plus-password key and the stored uid, and posted as type 59. The reply's info field
 * is a nested JSON object whose cityList array Gson turns into CityEntry objects. onPostExecute
 * sends the list on success, or the server's msg text on failure.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.CityEntry;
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
 * 根据省编码获取市信息
 *
 */
public class GetCitysInfosByProAsyncTask extends AsyncTask<Void, Integer, String>{
	/**成功*/
	public static final int GETCITYSINFOS_SUCESS = 59001;
	/**失败*/
	public static final int GETCITYSINFOS_FAIL = 59002;
	private Context context;
	private Handler mHandler;
	private PhoneInfos phone;
	private List<CityEntry> citys;
	/**
	 * This is the province code sent as the request parameter.
	 */
	private String code;
	private String msgStr;
	public GetCitysInfosByProAsyncTask(Context context,Handler mHandler,String code){
		this.context=context;
		this.mHandler=mHandler;
		this.code=code;
	}
	@Override
	protected String doInBackground(Void... params) {
		String time = RspBodyBaseBean.getTime();
		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		// For example, a code of "44" gives the payload {"code":"44"}, and the crc is computed
		// over that same string.
		String info = "{\"code\":\"" + code +"\"}";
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
		String texts[] = { "59", authencationjs, info };
		String redtext = GETCITYSINFOS_FAIL + "";
		String resultStr = HttpUtilsByYcw.doPost(
				ConstantStrings.names, texts,
				AppRunTempStates.getHost());
		L.i("根据省份获取城市信息返回结果" + resultStr);
		try {
			JSONObject result = new JSONObject(resultStr);
			String error = result.getString("error");
			String infos = result.getString("info");
			msgStr = result.getString("msg");
			if (error != null && "0".equals(error)) {// 成功
				if (infos != null && !"".equals(infos)) {
					// The info value is itself JSON text, so it is parsed again. If cityList is
					// missing, getString throws and the task reports failure.
					JSONObject js = new JSONObject(infos);
					String data = js.getString("cityList");
					Gson gson = new Gson();
					// The TypeToken subclass keeps the List<CityEntry> element type past erasure
					// so that Gson builds CityEntry elements rather than maps.
					citys = gson.fromJson(data, new TypeToken<List<CityEntry>>() {
					}.getType());
					redtext = GETCITYSINFOS_SUCESS + "";
				} else {
					redtext = GETCITYSINFOS_FAIL + "";
				}
			} else {
				redtext = GETCITYSINFOS_FAIL + "";
			}

		} catch (Exception e) {
			redtext = GETCITYSINFOS_FAIL + "";
		}
		return redtext;
	}
	@Override
	protected void onPostExecute(String result) {
		int resultCode = Integer.parseInt(result);
		// 结果处理
		Message msg = mHandler.obtainMessage(resultCode);
		if (mHandler != null && resultCode == GETCITYSINFOS_FAIL) {
			msg.obj = msgStr;
		} else if (mHandler != null && resultCode == GETCITYSINFOS_SUCESS) {
			// The success Message carries the List<CityEntry> built above. A failure Message
			// carries msgStr, which stays null when the reply could not be parsed far enough to
			// read msg.
			msg.obj = citys;
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}
	

}
