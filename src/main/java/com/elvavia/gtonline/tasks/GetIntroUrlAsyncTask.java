/*
 * Fetches a URL from the server in the background and hands it to the caller's Handler.
 * doInBackground signs the request with a time, the device IMEI, a hashed key and the stored uid,
 * then posts it with operation code 47. It keeps the response's url and msg in fields and returns
 * one of the two result codes as a string. onPostExecute runs on the UI thread, turns that string
 * back into the Message what, and attaches url on success or the server's msg on failure.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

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

public class GetIntroUrlAsyncTask extends AsyncTask<Void, Integer, String> {

	/**
	 * These result codes go out as Message.what, so the handler can tell whether obj holds a url
	 * or an error text.
	 */
	public static final int GETINTROURL_SUCESS = 47001;
	public static final int GETINTROURL_FAIL = 47002;
	
	private Context context;
	private Handler mHandler;
	private PhoneInfos phone;
	private String url;
	private String msgStr;
	
	public GetIntroUrlAsyncTask(Context context,Handler mHandler){
		this.context=context;
		this.mHandler=mHandler;
	}
	@Override
	protected String doInBackground(Void... params) {
		String TIME = RspBodyBaseBean.getTime();
		if (phone==null)
			phone = GetPhoneInfos.getPhoneInfo(context);
		String imei = phone.getImei();
		String MYINFOR = "";
		// The hashed key mixes the saved password into the constant, so the CRC and the auth
		// string change whenever the stored "pass" changes.
		String KEY = "YOUR_MD5_KEY"
				+ (String) SPUtils.get(context, "pass", "");
		String md5KEY = MD5.md5(KEY);
		String CRC = RspBodyBaseBean.getCrc(TIME,
				imei, md5KEY, MYINFOR,
				(String) SPUtils.get(context, "uid", "-1"));
		String LOGIN_AUTH = RspBodyBaseBean.getLogin_Auth(
				CRC, TIME, imei, md5KEY, phone.getAppversion(),
				ConstantStrings.SOURCE_ID, ConstantStrings.VER, (String) SPUtils.get(context,
						"uid", "-1"), AppRunTempStates.phone.getOs_version());
		String OPT = "47";
		String[] names = ConstantStrings.names;
		// The three values are the operation code, the signed auth string and the payload, which
		// is empty for this request.
		String[] values = new String[] { OPT, LOGIN_AUTH, MYINFOR };
		String result = HttpUtilsByYcw.doPost(names, values,AppRunTempStates.getHost());
		L.i("获取关于的url地址返回结果"+result);
		String returnResult=GETINTROURL_FAIL+"";
		try {
			JSONObject object=new JSONObject(result);
			// getString throws if error, info or msg is missing. The catch then only logs, so the
			// task reports the FAIL default.
			String error=object.getString("error");
			String info=object.getString("info");
			msgStr=object.getString("msg");
			if (error!=null&&"0".equals(error)) {
				if (info!=null&&!"".equals(info)) {
					// info comes back as text and is parsed a second time. optString returns an
					// empty url instead of throwing when the key is absent, and that case still
					// counts as success.
					JSONObject infoObject=new JSONObject(info);
					url=infoObject.optString("url");
					returnResult=GETINTROURL_SUCESS+"";
				}else {
					returnResult=GETINTROURL_FAIL+"";
				}
			}else {
				returnResult=GETINTROURL_FAIL+"";
			}
		} catch (Exception e) {
			L.i(e.toString());
		}

		return returnResult;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// The string code from doInBackground is parsed back into the int used as Message.what.
		int resultCode = Integer.parseInt(result);
		Message mHanderMsg = mHandler.obtainMessage(resultCode);
		if (mHandler != null&&resultCode== GETINTROURL_FAIL) {
			mHanderMsg.obj = msgStr;
		}else if (mHandler != null&&resultCode== GETINTROURL_SUCESS) {
			mHanderMsg.obj = url;
		}
		mHandler.sendMessage(mHanderMsg);

		super.onPostExecute(result);
	}

}
