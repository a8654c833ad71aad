/*
 * Asks the server, as request type 50, to mark all of the stored user's application notifications
 * as read, and tells a Handler whether it worked. info holds only the stored uid. The request is
 * signed with a timestamp, the device IMEI and a hash of the sign key plus the stored pass.
 * onPostExecute sends a plain Message whose what is the result code, with no obj, so msgStr is not
 * passed on.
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

/**设置所有申请通知为已读
 */
public class SetAllMsgReadAsyncTask extends AsyncTask<Void, Integer, String> {

	public final static int SETALLMSGREAD_FAIL = 50012;//失败
	public final static int SETALLMSGREAD_SUCESS = 50011;//成功
	private Handler mHandler;
	private String  msgStr;
	private PhoneInfos phone;
	private Context context;

	public SetAllMsgReadAsyncTask(Context context,Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		
         
		String timestamp=RspBodyBaseBean.getTime();
		if(phone == null){
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String  moblie=phone.getImei();
		
		StringBuilder buffer = new StringBuilder();
		// The uid is read from storage and placed between quotes unescaped; the same stored value
		// is also passed to getCrc and getLogin_Auth.
		String info = buffer.append("{\"uid\":\"").append((String)SPUtils.get(context, "uid", "-1")).append("\"").append("}").
				toString();
				
		String random=MD5.md5("YOUR_SIGN_KEY"+(String)SPUtils.get(context, "pass", ""));
		// sign must be computed from the final info string, since that exact string is posted with
		// it.
		String sign=RspBodyBaseBean.getCrc(timestamp,moblie,random,info,(String)SPUtils.get(context, "uid", "-1"));
		//授权标识
		String auth=RspBodyBaseBean.getLogin_Auth(sign, timestamp, moblie, random, phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER, (String)SPUtils.get(context, "uid", "-1"),AppRunTempStates.phone.getOs_version()); 
		
		String type="50";
		String names[] = { type,auth, info };
		// 网络请求
		String respones = HttpUtilsByYcw.doPost(ConstantStrings.names, names, AppRunTempStates.getHost());
		L.i("设置所有申请通知为已读返回结果" + respones);
		// 3.解析Json


		String result = SETALLMSGREAD_FAIL+"";
		if (respones != null) {// 请求成功
			try {
				JSONObject json = new JSONObject(respones);
				String error = json.getString("error");
				json.getString("info");
				msgStr = json.getString("msg");
				// Only an error equal to "0" succeeds; any other value, a missing key or
				// unparsable text yields 50012.
				if (error != null && "0".equals(error)) {
					result = SETALLMSGREAD_SUCESS+"";
				} else {// 失败
					result = SETALLMSGREAD_FAIL+"";
				}
			} catch (Exception e) {

				// 解析异常
				result = SETALLMSGREAD_FAIL+"";
			}
		} else {// 请求失败
			result = SETALLMSGREAD_FAIL+"";
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		int id = Integer.parseInt(result);
		// Message.obtain takes a message from the global pool rather than from the Handler, so
		// what is set explicitly below, and the target is assigned when sendMessage is called.
		Message msg = Message.obtain();
		if(mHandler != null && id == SETALLMSGREAD_FAIL){
			msg.what = SETALLMSGREAD_FAIL;
		}else if(mHandler != null && id == SETALLMSGREAD_SUCESS){
			msg.what = SETALLMSGREAD_SUCESS;
		}
		
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
		
		super.onPostExecute(result);
	}

}
