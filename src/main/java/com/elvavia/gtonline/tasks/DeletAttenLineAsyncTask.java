/*
 * Removes one followed train line in the background and reports back to a Handler. The body holds
 * the line's train number and the uid stored in preferences, while crc and auth both use the fixed
 * uid "-1". The signature hash covers only the fixed prefix, not the password. On success the
 * handler receives the same LineInfos it passed in; on failure it receives the server's message.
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

import org.json.JSONObject;

/**
 * 删除关注线路网络异步请求
 * 
 * 
 */
public class DeletAttenLineAsyncTask extends AsyncTask<Void, Integer, String> {
	private Context context;
	private Handler mHandler;
	// 删除关注线路
	public static final int DELETATTENLINE_SUCESS = 60011;
	public static final int DELETATTENLINE_FAIL = 60012;

	// 服务器返回的错误信息
	private String msgStr;
	/**
	 * Kept after the request so that onPostExecute can return it as the success payload.
	 */
	private LineInfos line;
	private PhoneInfos phone;

	public DeletAttenLineAsyncTask(Context context, Handler mHandler,
			LineInfos line) {
		super();
		this.context = context;
		this.mHandler = mHandler;
		this.line = line;
	}

	protected String doInBackground(Void... voids) {
		String timestamp = RspBodyBaseBean.getTime();
		if (phone == null)
			phone = GetPhoneInfos.getPhoneInfo(context);
		String imei = phone.getImei();
		// SPUtils.get returns an Object that the string concatenation turns into text; with no
		// saved uid the body carries "-1".
		String service = "{\"trainno\":\"" + line.getTrainno()
				+ "\",\"uid\":\"" + SPUtils.get(context, "uid", "-1")
				+ "\"}";
		// No password is hashed here, so the signature does not change with the saved password.
		String srcal = MD5.md5("HSR_LOGIN_KEY_PLACEHOLDER");
		// The uid argument of crc and auth is the literal "-1", not the stored uid; the real uid
		// is sent only inside the body.
		String crc = RspBodyBaseBean.getCrc(timestamp, imei, srcal, service,
				"-1");
		String auth = RspBodyBaseBean.getLogin_Auth(crc, timestamp, imei,
				srcal, phone.getAppversion(), ConstantStrings.SOURCE_ID,
				ConstantStrings.VER, "-1",
				AppRunTempStates.phone.getOs_version());
		// Mode "60" pairs with the 60011 and 60012 result codes.
		String mode = "60";
		String result = HttpUtilsByYcw.doPost(ConstantStrings.names,
				new String[] { mode, auth, service },
				AppRunTempStates.getHost());
		L.i("删除关注线路返回结果" + result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String error = jsonObject.getString("error");
			// 响应中必须包含 info 字段
			jsonObject.getString("info");
			msgStr = jsonObject.getString("msg");

			// error "0" means the line was removed; anything else returns DELETATTENLINE_FAIL.
			if (error != null && "0".equals(error)) {
				return DELETATTENLINE_SUCESS + "";
			} else {
				return DELETATTENLINE_FAIL + "";
			}
		} catch (Exception e) {
			// Parse errors and missing keys count as failure, with msgStr left null.
			return DELETATTENLINE_FAIL + "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		int resultCode = Integer.parseInt(result);
		Message msg = mHandler.obtainMessage(resultCode);
		// Failure attaches msgStr; success attaches the LineInfos given to the constructor, so the
		// handler can tell which line was removed.
		if (mHandler != null && resultCode == DELETATTENLINE_FAIL) {
			msg.obj = msgStr;
		} else if (mHandler != null && resultCode == DELETATTENLINE_SUCESS) {
			msg.obj = line;
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}

}
