/*
 * Registers interest in a station on a train for a user, posting request type 34 in the background
 * and reporting the outcome to a Handler. Unlike the other tasks, info uses the uid given to the
 * constructor, while the signature and auth use the stored uid. random hashes only the sign key.
 * onPostExecute sends the result code as what, with msgStr as obj in both outcomes.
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
import com.google.gson.Gson;

import org.json.JSONObject;

/**设置关注车站
 */
public class SetAttentionStationsAsyncTask extends AsyncTask<Void, Integer, String> {

	public final static int SETATTENTIONSTATION_FAIL = 34002;//失败
	public final static int SETATTENTIONSTATION_SUCESS = 34001;//成功
	private Handler mHandler;
	private String  msgStr;
	private Gson gson;
	private String uid,trainno,stationinterno;
	private PhoneInfos phone;
	private Context context;
	
	public SetAttentionStationsAsyncTask(Context context, Handler mHandler,String uid, String trainno, String stationinterno) {
		super();
		this.context = context;
		this.mHandler = mHandler;
		this.uid = uid;
		this.trainno = trainno;
		this.stationinterno = stationinterno;
	}
	
	@Override
	protected String doInBackground(Void... arg0) {
		String timestamp=RspBodyBaseBean.getTime();
		if(phone == null){
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String  moblie=phone.getImei();
		
		StringBuilder buffer = new StringBuilder();
		// uid, trainno and stationinterno are each inserted between quotes without escaping, so
		// none may contain a quote or backslash; a null one is sent as the text null inside
		// quotes.
		String info = buffer.append("{\"uid\":\"").append(uid).append("\"").append(",").
				append("\"trainno\":\"").append(trainno).append("\"").append(",").append("\"stationinterno\":\"").
				append(stationinterno).append("\"").append("}").
					toString();
		String random=MD5.md5("YOUR_SIGN_KEY");
		// The stored uid, read with "-1" as the default argument, goes into the signature even
		// though info carries the constructor's uid.
		String sign=RspBodyBaseBean.getCrc(timestamp,moblie,random,info,(String)SPUtils.get(context, "uid", "-1"));
		//授权标识
		String auth=RspBodyBaseBean.getLogin_Auth(sign, timestamp, moblie, random, phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER, (String)SPUtils.get(context, "uid", "-1"),AppRunTempStates.phone.getOs_version()); 
		
		String type="34";//设置关注车站
		String names[] = { type,auth, info };
		// 网络请求
		String respones = HttpUtilsByYcw.doPost(ConstantStrings.names, names, AppRunTempStates.getHost());
		L.i("设置关注车站返回结果" + respones);
		// 3.解析Json
		String result = SETATTENTIONSTATION_FAIL+"";
		if (respones != null) {// 请求成功
			try {
				JSONObject json = new JSONObject(respones);
				// A reply missing error, info or msg throws here and is treated as failure.
				String error = json.getString("error");
				json.getString("info");
				msgStr = json.getString("msg");
				if (error != null && "0".equals(error)) {
					result = SETATTENTIONSTATION_SUCESS+"";
				} else {// 失败
					result = SETATTENTIONSTATION_FAIL+"";
				}
			} catch (Exception e) {
				// 解析异常
				result = SETATTENTIONSTATION_FAIL+"";
			}
		} else {// 请求失败
			result = SETATTENTIONSTATION_FAIL+"";
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		
		int id = Integer.parseInt(result);
		// With no Handler the task ends without reporting.
		if (mHandler == null) {
			super.onPostExecute(result);
			return;
		}
		Message msg = null;
		msg = mHandler.obtainMessage(id);

		if(mHandler != null && id == SETATTENTIONSTATION_FAIL){
			msg.obj = msgStr;
		}else{
			// msgStr is the server's msg text whenever the reply parsed that far, and null after a
			// network or parse failure.
			msg.obj = msgStr;
		}
		
		mHandler.sendMessage(msg);
		
		super.onPostExecute(result);
	}
}
