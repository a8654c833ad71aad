/*
 * Submits user feedback text to the server in the background as request type 70 and reports the
 * outcome to a Handler. info carries the id, the feedback text and the stored uid. As in the
 * location task, random hashes only the sign key, and the signature and auth use the fixed uid
 * "-1". onPostExecute sends the result code with msgStr attached in both the success and failure
 * cases.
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

/**发送意见反馈
 */
public class SendYJFKAsyncTask extends AsyncTask<Void, Integer, String> {

	public final static int SENDYJFK_FAIL = 70012;//失败
	public final static int SENDYJFK_SUCESS = 70011;//成功
	private Context context;
	private String id;//id信息
	private String user_suggest;//建议信息
	private Handler mHandler;
	private String msgStr;
	private PhoneInfos phone;
	
	public SendYJFKAsyncTask(Context context,String id,String user_suggest, Handler h) {
		super();
		this.context = context;
		this.id = id;
		this.user_suggest = user_suggest;
		this.mHandler = h;
	}

	@Override
	protected String doInBackground(Void... params) {
		String timestamp=RspBodyBaseBean.getTime();
		
		if(phone == null){
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String  moblie=phone.getImei();
		 
		StringBuilder buffer = new StringBuilder();
		// id is inserted unescaped between quotes, while user_suggest goes through
		// JSONObject.quote, so free-form feedback with quotes or newlines stays valid JSON; a null
		// suggestion is sent as "null".
		String info = buffer.append("{\"id\":\"").append(id).append("\"").append(",").append("\"user_suggest\":").
				append(JSONObject.quote(String.valueOf(user_suggest))).append(",").append("\"uid\":\"").append((String)SPUtils.get(context, "uid", "-1")).append("\"").	
					append("}").toString();
		String random=MD5.md5("YOUR_SIGN_KEY");
		String sign = RspBodyBaseBean.getCrc(timestamp,moblie,random,info,"-1");
		//授权标识
		String auth=RspBodyBaseBean.getLogin_Auth(sign, timestamp, moblie, random, phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER, "-1",AppRunTempStates.phone.getOs_version()); 
		
		String type="70";//意见反馈
		String names[] = { type,auth, info };
		// 网络请求
		String respones = HttpUtilsByYcw.doPost(ConstantStrings.names, names, AppRunTempStates.getHost());
		L.i("发送意见反馈返回结果" + respones);
		// 3.解析Json
		String result = SENDYJFK_FAIL + "";
		if (respones != null) {// 请求成功
			try {
				JSONObject json = new JSONObject(respones);
				String error = json.getString("error");
				json.getString("info");
				// msgStr is set before error is checked, so it holds the server's message on
				// success and on a reported failure alike.
				msgStr = json.getString("msg");
				if (error != null && "0".equals(error)) {
					result = SENDYJFK_SUCESS+"";
				} else {// 失败
					result = SENDYJFK_FAIL+"";
				}
			} catch (Exception e) {

				// 解析异常
				result = SENDYJFK_FAIL+"";
			}
		} else {// 请求失败
			result = SENDYJFK_FAIL+"";
		}
		
		return result;
		
	}

	@Override
	protected void onPostExecute(String result) {
		
		if(mHandler != null){
			// result is always "70011" or "70012", so the parse yields one of the two codes.
			Message msg = mHandler.obtainMessage(Integer.parseInt(result));
			// This may be null when the request failed or the reply lacked msg.
			msg.obj = msgStr;
			mHandler.sendMessage(msg);
		}
		
		super.onPostExecute(result);
	}

}
