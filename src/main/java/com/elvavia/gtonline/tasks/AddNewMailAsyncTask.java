/*
 * Posts a new mail entry made of a uid, a name and a url to the server in the background, then
 * notifies a Handler. The request is signed the same way as the other tasks: a timestamp, the
 * device IMEI, a hash of a fixed prefix plus the stored password, and the stored uid feed the crc,
 * which feeds the auth string. The JSON reply's error field picks the result code. Only a failure
 * carries the server's msg text to the handler.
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
 * 添加新邮件任务
 * 
 * 
 */
public class AddNewMailAsyncTask extends AsyncTask<Void, Integer, String> {
	private Context context;
	private Handler mHandler;
	// 添加
	public static final int ADDNEWMAIL_SUCESS = 39001;
	public static final int ADDNEWMAIL_FAIL = 39002;

	// 服务器返回的错误信息
	private String msgStr;
	/**
	 * Loaded lazily inside doInBackground; it gives the IMEI and app version for crc and auth.
	 */
	private PhoneInfos phone;
	private String uid;
	private String name;
	private String url;

	public AddNewMailAsyncTask(Context context, Handler mHandler, String uid,
			String name, String url) {
		super();
		this.context = context;
		this.mHandler = mHandler;
		this.uid = uid;
		this.name = name;
		this.url = url;
	}

	protected String doInBackground(Void... voids) {
		String timestamp = RspBodyBaseBean.getTime();
		if (phone == null)
			phone = GetPhoneInfos.getPhoneInfo(context);
		String imei = phone.getImei();
		// JSONObject.quote adds the surrounding quotes and escapes each value, so a name
		// containing a quote or a backslash still gives valid JSON.
		String service = "{\"uid\":" + JSONObject.quote(uid) + ",\"name\":"
				+ JSONObject.quote(name) + ",\"url\":" + JSONObject.quote(url)
				+ "}";
		// The stored password is appended to the prefix before hashing; with no password saved it
		// falls back to "", leaving only the prefix to hash.
		String srcal = MD5.md5("HSR_LOGIN_KEY_PLACEHOLDER"
				+ (String) SPUtils.get(context, "pass", ""));
		String crc = RspBodyBaseBean.getCrc(timestamp, imei, srcal, service,
				(String) SPUtils.get(context, "uid", "-1"));
		String auth = RspBodyBaseBean.getLogin_Auth(crc, timestamp, imei,
				srcal, phone.getAppversion(), ConstantStrings.SOURCE_ID,
				ConstantStrings.VER,
				(String) SPUtils.get(context, "uid", "-1"),
				AppRunTempStates.phone.getOs_version());
		// The mode "39" matches this task's 39xxx result codes.
		String mode = "39";
		String result = HttpUtilsByYcw.doPost(ConstantStrings.names,
				new String[] { mode, auth, service },
				AppRunTempStates.getHost());
		L.i("增加邮件回结果" + result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String error = jsonObject.getString("error");
			// 响应中必须包含 info 字段
			jsonObject.getString("info");
			msgStr = jsonObject.getString("msg");
			// error must equal "0" exactly; info is required but unused, and msg is kept for the
			// failure message.
			if (error != null && "0".equals(error)) {
				return ADDNEWMAIL_SUCESS + "";
			} else {
				return ADDNEWMAIL_FAIL + "";
			}
		} catch (Exception e) {
			// Parse errors and missing keys count as failure; msgStr is null in that case.
			return ADDNEWMAIL_FAIL + "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		int resultCode = Integer.parseInt(result);
		Message msg = mHandler.obtainMessage(Integer.parseInt(result));
		// Only a failure attaches msgStr; a success Message, what 39001, has no obj, so the
		// handler must rely on the code alone.
		if (mHandler != null && resultCode == ADDNEWMAIL_FAIL) {
			msg.obj = msgStr;
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}

}
