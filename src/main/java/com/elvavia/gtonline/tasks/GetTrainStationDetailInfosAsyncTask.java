/*
 * Fetches the detailed record for one station on the train's route and passes it to a Handler.
 * Unlike the anonymous route and location tasks, the request is signed with the saved password and
 * the stored uid. doInBackground sends the station number under request code "61" and parses info
 * into a TrainStationInfos. onPostExecute sends a Message carrying that object on success or the
 * server's msg text on failure.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.PhoneInfos;
import com.elvavia.gtonline.entity.TrainStationInfos;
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

//获取列车停留站点详细信息
public class GetTrainStationDetailInfosAsyncTask extends
		AsyncTask<Void, Integer, String> {

	/**
	 * Message.what values returned by this task.
	 */
	public final static int GETTRAINLINESINFOS_SUCESS = 61001;
	public final static int GETTRAINLINESINFOS_FAIL = 61002;

	private Context context;
	private Handler mHandler;

	private String msgStr;
	private PhoneInfos phone;
	/**
	 * Station number sent to the server.
	 */
	private String stationinterno;
	/**
	 * Parsed station details, set only on success and forwarded as msg.obj.
	 */
	private TrainStationInfos mStationinfo;

	public GetTrainStationDetailInfosAsyncTask(Context c, Handler h,
			String stationinterno) {
		this.context = c;
		this.mHandler = h;
		this.stationinterno = stationinterno;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = "";
		String time = RspBodyBaseBean.getTime();
		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		// The quoted station number, e.g. {"stationinterno":"S01"}.
		String datas = "{\"stationinterno\":" + JSONObject.quote(stationinterno) + "}";
		// The saved password goes into the hashed key, so the signature depends on the stored
		// login.
		String md5key = MD5.md5("YOUR_APP_KEY"
				+ (String) SPUtils.get(context, "pass", ""));
		// The stored uid, or "-1" if absent, is used for both crc and auth.
		String crc = RspBodyBaseBean.getCrc(time, imei, md5key, datas,
				(String) SPUtils.get(context, "uid", "-1"));
		String auth = RspBodyBaseBean.getLogin_Auth(crc, time, imei, md5key,
				phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER,
				(String) SPUtils.get(context, "uid", "-1"),
				AppRunTempStates.phone.getOs_version());

		// Request code "61", then auth and the payload.
		result = HttpUtilsByYcw.doPost(ConstantStrings.names,
				new String[] {
						"61", auth,
						datas }, AppRunTempStates.getHost());
		L.i("获取车站的详细信息：" + result);

		try {
			JSONObject dataObject = new JSONObject(result);
			String error = dataObject.getString("error");
			String info = dataObject.getString("info");
			msgStr = dataObject.getString("msg");
			// Success needs error "0" and a non-empty info.
			if (error != null && "0".equals(error)) {
				if (info == null || "".equals(info)) {
					return GETTRAINLINESINFOS_FAIL + "";
				} else {
					Gson gson = new Gson();
					// Gson maps info's fields onto TrainStationInfos.
					mStationinfo = gson.fromJson(info, TrainStationInfos.class);
					return GETTRAINLINESINFOS_SUCESS + "";
				}
			} else {
				return GETTRAINLINESINFOS_FAIL + "";

			}
		} catch (Exception e) {
			// Exceptions are not logged here; msgStr keeps whatever was read before the failure,
			// possibly null.
			return GETTRAINLINESINFOS_FAIL + "";
		}

	}

	@Override
	protected void onPostExecute(String result) {
		// The string code from doInBackground becomes the Message's what.
		int code = Integer.parseInt(result);
		Message msg = mHandler.obtainMessage(code);
		if (mHandler != null && code == GETTRAINLINESINFOS_FAIL) {
			msg.obj = msgStr;
		} else if (mHandler != null && code == GETTRAINLINESINFOS_SUCESS) {
			msg.obj = mStationinfo;
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}

}
