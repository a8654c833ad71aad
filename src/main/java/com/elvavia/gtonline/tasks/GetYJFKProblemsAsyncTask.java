/*
 * Fetches the list of feedback problem entries and passes it to a Handler. The request is signed
 * with the saved password and stored uid, carries no parameters and uses request code "69".
 * doInBackground parses the reply's info into a list of Problems. onPostExecute sends a Message
 * whose obj is that list on success or the server's msg text on failure. Unlike the news task, the
 * list is not written to shared state.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.BusinessInfos;
import com.elvavia.gtonline.entity.PhoneInfos;
import com.elvavia.gtonline.entity.Problems;
import com.elvavia.gtonline.settings.ConstantStrings;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.GetPhoneInfos;
import com.elvavia.gtonline.utils.HttpUtilsByYcw;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.MD5;
import com.elvavia.gtonline.utils.RspBodyBaseBean;
import com.elvavia.gtonline.utils.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

//获取意见反馈问题
public class GetYJFKProblemsAsyncTask extends AsyncTask<Void, Integer, String> {

	/**
	 * Message.what values returned by this task.
	 */
	public final static int GETYJFKPROBLEMS_SUCESS = 69001;
	public final static int GETYJFKPROBLEMS_FAIL = 69002;

	private Context context;
	private Handler mHandler;

	private String msgStr;
	private PhoneInfos phone;
	/**
	 * Parsed problem list, set only on success and forwarded as msg.obj.
	 */
	private List<Problems> mProblems;
	private BusinessInfos binfo;

	public GetYJFKProblemsAsyncTask(Context c, Handler handler) {
		this.context = c;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = "";
		String time = RspBodyBaseBean.getTime();
		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();

		// No parameters are sent for this request.
		String datas = "";
		// The saved password goes into the hashed key, tying crc and auth to the stored login.
		String md5key = MD5.md5("YOUR_APP_KEY"
				+ (String) SPUtils.get(context, "pass", ""));
		// The stored uid, or "-1" if absent, is used for both crc and auth.
		String crc = RspBodyBaseBean.getCrc(time, imei, md5key, datas,
				(String) SPUtils.get(context, "uid", "-1"));
		String auth = RspBodyBaseBean.getLogin_Auth(crc, time, imei, md5key,
				phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER,
				(String) SPUtils.get(context, "uid", "-1"),
				AppRunTempStates.phone.getOs_version());
		// Request code "69", then auth and the empty payload.
		result = HttpUtilsByYcw.doPost(ConstantStrings.names,
				new String[] { "69", auth,
						datas }, AppRunTempStates.getHost());
		L.i("获取意见反馈问题返回结果" + result);

		try {
			JSONObject dataObject = new JSONObject(result);

			String error = dataObject.getString("error");
			String info = dataObject.getString("info");
			msgStr = dataObject.getString("msg");

			// Success needs error "0" and a non-empty info.
			if (error != null && "0".equals(error)) {
				if (info == null || "".equals(info)) {
					return GETYJFKPROBLEMS_FAIL + "";
				} else {
					Gson gson = new Gson();
					// The TypeToken lets Gson build a List<Problems> from the info array.
					mProblems = gson.fromJson(info,
							new TypeToken<List<Problems>>() {
							}.getType());
					return GETYJFKPROBLEMS_SUCESS + "";
				}

			} else {

				return GETYJFKPROBLEMS_FAIL + "";

			}
		} catch (Exception e) {

			// Exceptions are reported as failure without logging.
			return GETYJFKPROBLEMS_FAIL + "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// The result is always one of the two codes, e.g. "69001" becomes 69001.
		int code = Integer.parseInt(result);
		L.i("" + code);
		Message msg = mHandler.obtainMessage(code);
		if (mHandler != null && code == GETYJFKPROBLEMS_FAIL) {
			msg.obj = msgStr;
		} else if (mHandler != null && code == GETYJFKPROBLEMS_SUCESS) {
			msg.obj = mProblems;
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}

}
