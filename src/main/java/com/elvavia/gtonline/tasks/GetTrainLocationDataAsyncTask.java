/*
 * Looks up the position of a train by its number and passes it to a Handler. Signing is anonymous,
 * with uid "-1" and a key that excludes the password. doInBackground posts request code "45",
 * parses the reply's info into a list of TrainLocation and keeps the list on the task.
 * onPostExecute forwards only the first point. A failure carries the server's msg text.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.PhoneInfos;
import com.elvavia.gtonline.entity.TrainLocation;
import com.elvavia.gtonline.settings.ConstantStrings;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.GetPhoneInfos;
import com.elvavia.gtonline.utils.HttpUtilsByYcw;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.MD5;
import com.elvavia.gtonline.utils.RspBodyBaseBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

/**
 * 根据列车号获取列车定位信息
 */
public class GetTrainLocationDataAsyncTask extends
		AsyncTask<Void, Integer, String> {

	/**
	 * Message.what values; on success obj is a single TrainLocation or null.
	 */
	public final static int GETTRAINLOCATIONBYNUM_SUCESS = 45001;
	public final static int GETTRAINLOCATIONBYNUM_FAIL = 45002;

	private Context context;
	private Handler mHandler;

	private String trainno;
	private String msgStr;
	/**
	 * Parsed point list, read only in onPostExecute.
	 */
	private List<TrainLocation> points;
	private PhoneInfos phone;

	public GetTrainLocationDataAsyncTask(Context c, Handler h, String trainno) {
		this.context = c;
		this.mHandler = h;
		this.trainno = trainno;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = "";
		String time = RspBodyBaseBean.getTime();
		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		// The quoted train number, e.g. {"trainno":"G101"}.
		String datas = "{\"trainno\":" + JSONObject.quote(trainno) + "}";
		String md5key = MD5.md5("YOUR_APP_KEY");
		String crc = RspBodyBaseBean.getCrc(time, imei, md5key, datas, "-1");
		String auth = RspBodyBaseBean.getLogin_Auth(crc, time, imei, md5key,
				phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER, "-1",
				AppRunTempStates.phone.getOs_version());

		// Request code "45", then auth and the payload.
		result = HttpUtilsByYcw
				.doPost(ConstantStrings.names,
						new String[] {
								"45",
								auth, datas }, AppRunTempStates.getHost());
		L.i("获取列车定位信息返回结果" + result);

		try {
			JSONObject dataObject = new JSONObject(result);

			// A missing key throws inside the try and yields failure.
			String error = dataObject.getString("error");
			String info = dataObject.getString("info");
			msgStr = dataObject.getString("msg");

			// Success needs error "0" and a non-empty info.
			if (error != null && "0".equals(error)) {
				if (info == null || "".equals(info)) {
					return GETTRAINLOCATIONBYNUM_FAIL + "";
				} else {
					Gson gson = new Gson();
					// The TypeToken lets Gson build a List<TrainLocation> from the info array.
					points = gson.fromJson(info,
							new TypeToken<List<TrainLocation>>() {
							}.getType());
					return GETTRAINLOCATIONBYNUM_SUCESS + "";
				}

			} else {
				return GETTRAINLOCATIONBYNUM_FAIL + "";

			}
		} catch (Exception e) {
			// Exceptions are logged and reported as failure.
			L.i(e.toString());
			return GETTRAINLOCATIONBYNUM_FAIL + "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		int code = Integer.parseInt(result);
		Message msg = mHandler.obtainMessage(code);
		if (mHandler != null && code == GETTRAINLOCATIONBYNUM_FAIL) {
			msg.obj = msgStr;
		} else if (mHandler != null && code == GETTRAINLOCATIONBYNUM_SUCESS
				&& points != null && points.size() > 0) {
			msg.obj = points.get(0);
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}

}
