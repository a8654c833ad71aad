/*
 * Sends the user's on/off choice for new-message notifications to the server as request 35 on a
 * background thread, then reports the result to the caller's Handler. doInBackground builds a JSON
 * body from the stored uid and onmsg, signs it with a crc and an auth header built from the
 * current time and the device imei, posts it, and turns the reply into a success or fail code in
 * string form. onPostExecute runs on the UI thread, parses that string back to an int, sends it as
 * the message's what, and attaches the server's msg text on failure.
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

/**
 * 设置是否接收新消息 在设置页面的开关
 *
 */
public class SetIsNewAcceptAsyncTask extends AsyncTask<Void, Integer, String>{

	private Context context;
	private PhoneInfos phone;
	/**
	 * Inserted unescaped as a JSON string value in the request body.
	 */
	private String onmsg;
	private Handler mHandler;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask makes background writes
	 * visible to onPostExecute.
	 */
	private String msgStr;
	/**
	 * 设置接收推送消息成功
	 */
	public static final int SETISACCEPUTNEWMSG_SUCESS = 35001;
	/**
	 * 设置接收推送消息失败
	 */
	public static final int SETISACCEPUTNEWMSG_FAIL = 35002;
	
	public SetIsNewAcceptAsyncTask(Context context,String onmsg,Handler mHandler){
		this.context = context;
		this.mHandler = mHandler;
		this.onmsg = onmsg;
	}
	@Override
	protected String doInBackground(Void... params) {
		// The same timestamp must go into both the crc and the auth header, so it is read once
		// here.
		String time = RspBodyBaseBean.getTime();
		// Device info is fetched only the first time and then reused by this task instance.
		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		// 业务参数，json格式字符串
		String body = "{\"uid\":\"" + SPUtils.get(context, "uid", "-1")
				+ "\",\"onmsg\":\"" + onmsg + "\"}";
		// md5后的密钥
		String ticket = MD5.md5("YOUR_TICKET_KEY");
		// The crc covers time, imei, ticket and body, and getLogin_Auth then embeds the crc, so
		// the body cannot change after this line.
		String crc = RspBodyBaseBean.getCrc(time, imei, ticket, body, "-1");
		String Auth = RspBodyBaseBean.getLogin_Auth(crc, time, imei, ticket,
				phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER, "-1",
				AppRunTempStates.phone.getOs_version());
		/**
		 * 封装成一个post请求，编号为35的接口
		 */
		String result = HttpUtilsByYcw.doPost(
				ConstantStrings.names,
					new String[] {
						"35", Auth, body },
				AppRunTempStates.getHost());
		
		L.i("设置是否接收推送消息的返回结果" + result);
		try {
			JSONObject json = new JSONObject(result);
			// getString throws if a key is missing, so a reply lacking error, info or msg ends in
			// the catch and yields FAIL; the info read below only checks that the key is present.
			String errStr = json.getString("error");
			json.getString("info");
			msgStr = json.getString("msg");
			// Only the exact string "0" means success; for example "1" or "-1" gives FAIL.
			if (errStr != null && "0".equals(errStr)) {
				return SETISACCEPUTNEWMSG_SUCESS + "";
			} else {
				return SETISACCEPUTNEWMSG_FAIL + "";
			}
		} catch (Exception e) {
		} 
		// Reached when the reply is not parseable JSON or a required key is absent.
		return SETISACCEPUTNEWMSG_FAIL + "";
	}

	@Override
	protected void onPostExecute(String result) {
		// doInBackground only ever returns one of the two codes as decimal text, so this parse
		// does not fail.
		int code = Integer.parseInt(result);
		Message msg = mHandler.obtainMessage(code);
		if(mHandler != null && code == SETISACCEPUTNEWMSG_FAIL){
			// On failure obj carries the server's msg, which stays null if parsing failed before
			// msg was read.
			msg.obj = msgStr;
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}
}
