/*
 * Sends operation code 42 with an empty payload and reports only whether the server answered with
 * error "0". The request is signed like the other tasks: the time, the IMEI, a hash of the key
 * plus the saved password, and the stored uid feed the CRC and the auth string. The response
 * content is not kept. The handler gets the success code with no obj, or the failure code with the
 * server's msg as obj.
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

public class GetLuJuInfosAsyncTask extends AsyncTask<Void, Integer, String> {

	public static final int GETLUJUINFOS_SUCESS = 42001;
	public static final int GETLUJUINFOS_FAIL = 42002;
	
	private Context context;
	private Handler mHandler;
	private PhoneInfos phone;
	private String msgStr;
	
	public GetLuJuInfosAsyncTask(Context context,Handler mHandler){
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
		String KEY = "YOUR_MD5_KEY"
				+ (String) SPUtils.get(context, "pass", "");
		String md5KEY = MD5.md5(KEY);
		String CRC = RspBodyBaseBean.getCrc(TIME,
				imei, md5KEY, MYINFOR,(String) SPUtils.get(context, "uid", "-1"));
		String LOGIN_AUTH = RspBodyBaseBean.getLogin_Auth(
				CRC, TIME, imei, md5KEY, phone.getAppversion(),ConstantStrings.SOURCE_ID,
				ConstantStrings.VER,(String) SPUtils.get(context, "uid", "-1"),
				AppRunTempStates.phone.getOs_version());
		String OPT = "42";
		String[] names = ConstantStrings.names;
		String[] values = new String[] { OPT, LOGIN_AUTH, MYINFOR };
		String result = HttpUtilsByYcw.doPost(names, values,AppRunTempStates.getHost());
		L.i("获取路局信息返回结果"+result);
	
		String returnResult=GETLUJUINFOS_FAIL+"";
		try {
			JSONObject object=new JSONObject(result);
			String error=object.getString("error");
			// The value is discarded, but the call still requires an info key. Without one,
			// getString throws and the task reports failure.
			object.getString("info");
			msgStr=object.getString("msg");
			if (error!=null&&"0".equals(error)) {
				returnResult=GETLUJUINFOS_SUCESS+"";
			}else {
				returnResult=GETLUJUINFOS_FAIL+"";
			}
		} catch (Exception e) {
			L.i(e.toString());
		}

		return returnResult;
	}

	@Override
	protected void onPostExecute(String result) {
		int resultCode = Integer.parseInt(result);
		// what is the parsed code. Only the failure path attaches msgStr, so a success message
		// carries a null obj.
		Message mHanderMsg = mHandler.obtainMessage(Integer.parseInt(result));
		if (mHandler != null&&resultCode==GETLUJUINFOS_FAIL) {
			mHanderMsg.obj = msgStr;
		}
		mHandler.sendMessage(mHanderMsg);
		super.onPostExecute(result);
	}

}
