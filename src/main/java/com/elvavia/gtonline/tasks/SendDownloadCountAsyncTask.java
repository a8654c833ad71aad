/*
 * Reports an app download for the given appid to the server as request type 26, signed with a
 * timestamp, the device IMEI and a hash of the sign key plus the stored pass. doInBackground maps
 * the reply to SENDDOWNLOADCOUNT_SUCESS or SENDDOWNLOADCOUNT_FAIL as a string. onPostExecute only
 * defers to the superclass, so the outcome and msgStr stay inside the task.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.elvavia.gtonline.entity.PhoneInfos;
import com.elvavia.gtonline.settings.ConstantStrings;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.GetPhoneInfos;
import com.elvavia.gtonline.utils.HttpUtilsByYcw;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.MD5;
import com.elvavia.gtonline.utils.RspBodyBaseBean;
import com.elvavia.gtonline.utils.SPUtils;

import org.json.JSONObject;

/**发送app下载次数
 */
public class SendDownloadCountAsyncTask extends AsyncTask<Void, Integer, String> {

	public final static int SENDDOWNLOADCOUNT_FAIL = 26002;//失败
	public final static int SENDDOWNLOADCOUNT_SUCESS = 26001;//成功
	
	private Handler mHandler;
	private String  msgStr;
	private PhoneInfos phone;
	private String appid;
	private Context context;

	public SendDownloadCountAsyncTask(Context context, Handler mHandler, String appid) {
		super();
		this.context = context;
		this.mHandler = mHandler;
		this.appid = appid;
	}

	@Override
	protected String doInBackground(Void... params) {
		String timestamp=RspBodyBaseBean.getTime();
		// phone starts null and an AsyncTask runs only once, so each task reads device info afresh
		// here.
		if(phone == null){
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String  moblie=phone.getImei();
		StringBuilder buffer = new StringBuilder();
		// appid is inserted between quotes without escaping, so it must not contain a quote or
		// backslash.
		String info = buffer.append("{\"appid\":\"").append(appid).append("\"").append("}").toString();
 
		String random=MD5.md5("YOUR_SIGN_KEY"+(String)SPUtils.get(context, "pass", ""));
		String sign=RspBodyBaseBean.getCrc(timestamp,moblie,random,info,(String)SPUtils.get(context, "uid", "-1"));
		//授权标识
		String auth=RspBodyBaseBean.getLogin_Auth(sign, timestamp, moblie, random, phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER, (String)SPUtils.get(context, "uid", "-1"),AppRunTempStates.phone.getOs_version()); 
		
		String type="26";//发送下载次数
		String names[] = { type,auth, info };
		// 网络请求
		String respones = HttpUtilsByYcw.doPost(ConstantStrings.names, names, AppRunTempStates.getHost());
		L.i("发送app下载计数返回结果" + respones);
		// 3.解析Json
		String result = SENDDOWNLOADCOUNT_FAIL+"";
		if (respones != null) {// 请求成功
			try {
				JSONObject json = new JSONObject(respones);
				String error = json.getString("error");
				json.getString("info");
				msgStr = json.getString("msg");
				// Success needs the reply to parse and to carry error, info and msg keys, with
				// error equal to "0"; anything else, including a null response, yields the fail
				// code.
				if (error != null && "0".equals(error)) {
					result = SENDDOWNLOADCOUNT_SUCESS+"";
				} else {// 失败
					result = SENDDOWNLOADCOUNT_FAIL+"";
				}
			} catch (Exception e) {

				// 解析异常
				result = SENDDOWNLOADCOUNT_FAIL+"";
			}
		} else {// 请求失败
			result = SENDDOWNLOADCOUNT_FAIL+"";
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

}
