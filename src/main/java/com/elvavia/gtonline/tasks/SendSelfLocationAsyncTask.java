/*
 * Uploads the user's latitude and longitude to the server in the background as request type 30 and
 * reports the outcome to a Handler. Unlike the friend tasks, the random value hashes only the sign
 * key, and the signature and auth use the fixed uid "-1". The stored uid still travels inside
 * info. onPostExecute sends the result code as what, attaching msgStr only on failure.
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

/**发送个人位置
 */
public class SendSelfLocationAsyncTask extends AsyncTask<Void, Integer, String> {

	public final static int SENDSELFLOCATION_FAIL = 30012;//失败
	public final static int SENDSELFLOCATION_SUCESS = 30011;//成功
	private Handler mHandler;
	private String  msgStr;
	private PhoneInfos phone;
	private String latitude,longitude;
	private Context context;

	
	public SendSelfLocationAsyncTask(Context context,String latitude , String longitude, Handler h) {
		super();
		this.context = context;
		this.mHandler = h;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String timestamp=RspBodyBaseBean.getTime();
		if(phone == null){
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String  moblie=phone.getImei();
		
		StringBuilder buffer = new StringBuilder();
		// latitude, longitude and the stored uid are all placed between quotes as strings without
		// escaping, so none may contain a quote or backslash.
		String info = buffer.append("{\"latitude\":\"").append(latitude).append("\"").append(",").
				append("\"longitude\":\"").append(longitude).append("\"").append(",").append("\"uid\":\"").
				append(SPUtils.get(context, "uid", "-1")).append("\"").append("}").
					toString();
		String random=MD5.md5("YOUR_SIGN_KEY");
		// sign covers the exact info that is posted, so info must be final before this line.
		String sign=RspBodyBaseBean.getCrc(timestamp,moblie,random,info,"-1");
		//授权标识
		String auth=RspBodyBaseBean.getLogin_Auth(sign, timestamp, moblie, random, phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER, "-1",AppRunTempStates.phone.getOs_version()); 
		
		String type="30";//发送个人位置
		String names[] = { type,auth, info };
		// 网络请求
		String respones = HttpUtilsByYcw.doPost(ConstantStrings.names, names, AppRunTempStates.getHost());
		L.i("发送当前位置返回结果" + respones);
		// 3.解析Json
		String result = SENDSELFLOCATION_FAIL+"";
		if (respones != null) {// 请求成功
			try {
				JSONObject json = new JSONObject(respones);
				String error = json.getString("error");
				// The value is discarded; reading it only requires that the reply has an info key.
				json.getString("info");
				msgStr = json.getString("msg");
				if (error != null && "0".equals(error)) {
					result = SENDSELFLOCATION_SUCESS+"";
				} else {// 失败
					result = SENDSELFLOCATION_FAIL+"";
				}
			} catch (Exception e) {
				// 解析异常
				result = SENDSELFLOCATION_FAIL+"";
			}
		} else {// 请求失败
			result = SENDSELFLOCATION_FAIL+"";
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		
		int id = Integer.parseInt(result);
		// Without a Handler the result is simply dropped.
		if (mHandler == null) {
			super.onPostExecute(result);
			return;
		}
		Message msg = null;
		msg = mHandler.obtainMessage(id);
		// On failure msg.obj carries the server's msg text, or null if the reply never got that
		// far; on success obj stays null.
		if(mHandler != null && id == SENDSELFLOCATION_FAIL){
			msg.obj = msgStr;
		}
		
		mHandler.sendMessage(msg);
		
		super.onPostExecute(result);
	}

}
