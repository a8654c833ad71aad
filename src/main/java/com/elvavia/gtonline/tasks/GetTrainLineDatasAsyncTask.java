/*
 * Fetches route data for one train number and passes it to a Handler. The request is signed with
 * uid "-1" and a key that excludes the password, so it does not depend on a login. doInBackground
 * posts request code "62", parses the reply's info into a Line and stores it on the task.
 * onPostExecute then sends a Message whose what is the result code, carrying the Line on success
 * or the server's msg text on failure.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.Line;
import com.elvavia.gtonline.entity.PhoneInfos;
import com.elvavia.gtonline.settings.ConstantStrings;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.GetPhoneInfos;
import com.elvavia.gtonline.utils.HttpUtilsByYcw;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.MD5;
import com.elvavia.gtonline.utils.RspBodyBaseBean;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 获取线路
 */
public class GetTrainLineDatasAsyncTask extends
		AsyncTask<Void, Integer, String> {

	public final static int GETTRAINLINEDATAS_SUCESS = 62001;
	public final static int GETTRAINLINEDATAS_FAIL = 62002;

	private Context context;
	private Handler mHandler;
	private String msgStr;
	private PhoneInfos phone;
	private String trainno;
	/**
	 * Parsed route, set only on success and forwarded as msg.obj.
	 */
	private Line line;

	public GetTrainLineDatasAsyncTask(Context c, Handler h, String trainno) {
		this.context = c;
		this.mHandler = h;
		this.trainno = trainno;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String result = "";
		String time = RspBodyBaseBean.getTime();
		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		// JSONObject.quote escapes the number, e.g. G101 gives {"trainno":"G101"}.
		String datas = "{\"trainno\":" + JSONObject.quote(trainno) + "}";

		// The unhashed-password key and uid "-1" in crc and auth make this an anonymous request.
		String md5key = MD5.md5("YOUR_APP_KEY");
		String crc = RspBodyBaseBean.getCrc(time, imei, md5key, datas, "-1");
		String auth = RspBodyBaseBean.getLogin_Auth(crc, time, imei, md5key,
				phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER, "-1",
				AppRunTempStates.phone.getOs_version());
		// Request code "62", then auth and the payload.
		result = HttpUtilsByYcw.doPost(ConstantStrings.names,
				new String[] { "62", auth,
						datas }, AppRunTempStates.getHost());
		L.i("获取线路信息返回结果" + result);

		try {
			JSONObject dataObject = new JSONObject(result);

			String error = dataObject.getString("error");
			String info = dataObject.getString("info");
			msgStr = dataObject.getString("msg");

			// Success needs error "0" and a non-empty info.
			if (error != null && "0".equals(error)) {
				if (info == null || "".equals(info)) {
					return GETTRAINLINEDATAS_FAIL + "";
				} else {
					Gson gson = new Gson();
					// Gson maps info's JSON fields onto Line.
					line = gson.fromJson(info, Line.class);
					return GETTRAINLINEDATAS_SUCESS + "";
				}

			} else {
				return GETTRAINLINEDATAS_FAIL + "";

			}
		} catch (Exception e) {
			L.i(e.toString());
			return GETTRAINLINEDATAS_FAIL + "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// The string code from doInBackground becomes the Message's what.
		int code = Integer.parseInt(result);
		Message msg = mHandler.obtainMessage(code);
		if (mHandler != null && code == GETTRAINLINEDATAS_FAIL) {
			msg.obj = msgStr;
		} else if (mHandler != null && code == GETTRAINLINEDATAS_SUCESS) {
			msg.obj = line;
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}

}
