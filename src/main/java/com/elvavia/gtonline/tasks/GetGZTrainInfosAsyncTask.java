/*
 * Queries the details of one followed train on a background thread. The info payload carries the
 * stored uid and the given train number and is posted as type 33. The request is signed with a key
 * hashed from the salt alone and a uid of "-1". The reply's info object is parsed into a LineInfos
 * kept in this task. onPostExecute sends that LineInfos on success, or the server's msg text on
 * failure.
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

/**
 * 关注的车次信息
 *
 */
public class GetGZTrainInfosAsyncTask extends AsyncTask<Void, Integer, String>{
	/**成功*/
	public static final int GETTRAININFO_SUCESS = 33001;
	/**失败*/
	public static final int GETTRAININFO_FAIL = 33002;
	private Context context;
	private Handler mHandler;
	private PhoneInfos phone;
	private LineInfos mLine;
	/**
	 * This is the train number being queried, placed verbatim into the info payload.
	 */
	private String trainno;
	private String msgStr;
	public GetGZTrainInfosAsyncTask(Context context,Handler mHandler,String trainno){
		this.context=context;
		this.mHandler=mHandler;
		this.trainno=trainno;
	}

	@Override
	protected String doInBackground(Void... params) {
		String time = RspBodyBaseBean.getTime();
		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		// For example, uid "123" with trainno "X1" gives {"uid":"123","trainno":"X1"}, and the crc
		// covers that string.
		String info = "{\"uid\":\""
				+ (String) SPUtils.get(context, "uid", "-1")
				+ "\",\"trainno\":\""
				+trainno
				+ "\"}";
		// As with the current-train query, no stored password goes into the key, and the crc and
		// auth use "-1" as uid.
		String str = "YOUR_SECRET_SALT";
		String key = MD5.md5(str);
		String crc = RspBodyBaseBean.getCrc(time, imei, key,
				info, "-1");
		String authencationjs = RspBodyBaseBean.getLogin_Auth(crc,
				time, imei, key, phone.getAppversion(), ConstantStrings.SOURCE_ID,
				ConstantStrings.VER, "-1", AppRunTempStates.phone.getOs_version());
		String texts[] = { "33", authencationjs, info };
		String redtext = GETTRAININFO_FAIL + "";

		String resultStr = HttpUtilsByYcw.doPost(
				ConstantStrings.names, texts,
				AppRunTempStates.getHost());
		L.i("查询车次信息返回结果" + resultStr);
		try {
			JSONObject result = new JSONObject(resultStr);
			String error = result.getString("error");
			String infos = result.getString("info");
			msgStr = result.getString("msg");
			if (error != null && "0".equals(error)) {// 成功
				if (infos != null && !"".equals(infos)) {
					Gson gson = new Gson();
					// Unlike the current-train task, the parsed line is held only in this task and
					// reaches the caller through the Message, not through shared state.
					mLine = gson.fromJson(
							infos, LineInfos.class);
					redtext = GETTRAININFO_SUCESS + "";
				} else {
					redtext = GETTRAININFO_FAIL + "";
				}
			} else {
				redtext = GETTRAININFO_FAIL + "";
			}

		} catch (Exception e) {
			L.i(e.toString());
			redtext = GETTRAININFO_FAIL + "";
		}
		return redtext;
	
	}
	@Override
	protected void onPostExecute(String result) {
		int resultCode = Integer.parseInt(result);
		// 结果处理
		Message msg = mHandler.obtainMessage(resultCode);
		if (mHandler != null && resultCode == GETTRAININFO_FAIL) {
			msg.obj = msgStr;
		} else {
			msg.obj = mLine;
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}
	

}
