/*
 * Asks the server, with operation code 57, for the details of one train line identified by its
 * trainno, and reports the outcome to a Handler. The payload carries the stored uid and the line's
 * trainno. The CRC and the auth string are built from the same time, IMEI, hashed key and uid. On
 * success the parsed LineInfos replaces the line that was passed in and becomes the Message obj;
 * otherwise obj holds the server's msg.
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

public class GetLineAttenInfosAsyncTask extends AsyncTask<Void, Integer, String> {

	public static final int GETATTENINFOS_SUCESS = 57001;
	public static final int GETATTENINFOS_FAIL = 57002;
	private Context context;
	private Handler mHandler;
	private LineInfos line;
	private String msgStr;
	private PhoneInfos phone;
	
	/**
	 * line must be non-null, because its trainno is read when the payload is built.
	 */
	public GetLineAttenInfosAsyncTask(Context context,LineInfos line, Handler mHandler){
		this.context=context;
		this.mHandler=mHandler;
		this.line=line;
	}
	@Override
	protected String doInBackground(Void... params) {

		String TIME = RspBodyBaseBean.getTime();
		if (phone==null)
			phone = GetPhoneInfos.getPhoneInfo(context);
		String imei = phone.getImei();
		// For example, uid 12 and trainno G1 give {"uid":"12","trainno":"G1"}. When no uid has
		// been saved, "-1" is used.
		String MYINFOR = "{\"uid\":\""
				+ (String) SPUtils.get(context, "uid", "-1")
				+ "\",\"trainno\":\"" + line.getTrainno() + "\"}";
		String KEY = "YOUR_MD5_KEY"
				+ (String) SPUtils.get(context, "pass", "");
		String md5KEY = MD5.md5(KEY);
		String CRC = RspBodyBaseBean.getCrc(TIME,
				imei, md5KEY, MYINFOR,
				(String) SPUtils.get(context, "uid", "-1"));
		// The OS version is read from the shared AppRunTempStates.phone, not the local phone
		// field, so that shared field must be set before this task runs.
		String LOGIN_AUTH = RspBodyBaseBean.getLogin_Auth(
				CRC, TIME, imei, md5KEY, phone.getAppversion(),
				ConstantStrings.SOURCE_ID, ConstantStrings.VER, (String) SPUtils.get(context,
						"uid", "-1"), AppRunTempStates.phone.getOs_version());
		String OPT = "57";
		String[] names = ConstantStrings.names;
		String[] values = new String[] { OPT, LOGIN_AUTH, MYINFOR };
		String result = HttpUtilsByYcw.doPost(names, values,AppRunTempStates.getHost());
		L.i("获取关注的车站信息返回："+result);
		String returnResult=GETATTENINFOS_FAIL+"";
		try {
			JSONObject object=new JSONObject(result);
			// A missing error, info or msg key throws and is only logged, so the result stays
			// FAIL. If the exception comes before msg is read, the failure message carries a null
			// obj.
			String error=object.getString("error");
			String info=object.getString("info");
			msgStr=object.getString("msg");
			if (error!=null&&"0".equals(error)) {
				if (info!=null&&!"".equals(info)) {
					Gson gson=new Gson();
					// On success the line field is overwritten with the parsed response.
					line=gson.fromJson(info, LineInfos.class);
					returnResult=GETATTENINFOS_SUCESS+"";
				}else {
					returnResult=GETATTENINFOS_FAIL+"";
				}
			}else {
				returnResult=GETATTENINFOS_FAIL+"";
			}
		} catch (Exception e) {
			L.i(e.toString());
		}

		return returnResult;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread. The code string returned by doInBackground becomes the int
		// Message.what.
		int resultCode = Integer.parseInt(result);
		Message mHanderMsg = mHandler.obtainMessage(resultCode);
		if (mHandler != null && resultCode == GETATTENINFOS_FAIL) {
			mHanderMsg.obj = msgStr;
		}else if (mHandler != null && resultCode == GETATTENINFOS_SUCESS) {
			mHanderMsg.obj = line;
		}
		mHandler.sendMessage(mHanderMsg);
		super.onPostExecute(result);
	}

}
