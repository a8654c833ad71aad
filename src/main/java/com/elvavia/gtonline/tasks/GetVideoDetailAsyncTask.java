/*
 * Loads one video's details by id in the background and hands the result to a Handler.
 * doInBackground sends {"vid":...} with the usual crc and auth string, parses a successful info
 * into the video field and stamps it with the requested id. onPostExecute then sends that Video as
 * the Message object on success, or the server message on failure. Nothing is written to
 * AppRunTempStates, so the Message is the only way the result leaves the task.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.PhoneInfos;
import com.elvavia.gtonline.entity.Video;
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

public class GetVideoDetailAsyncTask extends AsyncTask<Void, Integer, String> {

	public static final int GETVIDEODETAIL_SUCESS = 13001;
	public static final int GETVIDEODETAIL_FAIL = 13002;

	private Handler mHandler;

	private Context context;

	private String msgStr;

	private PhoneInfos phone;

	/**
	 * Id of the requested video; it is used both in the request info and as the id set on the
	 * parsed Video.
	 */
	private String vid;

	/**
	 * Written in the background and read in onPostExecute, which runs after doInBackground
	 * returns.
	 */
	private Video video;

	public GetVideoDetailAsyncTask(Context context, Handler mHandler, String vid) {
		this.context = context;
		this.mHandler = mHandler;
		this.vid = vid;
	}

	@Override
	protected String doInBackground(Void... params) {
		int reslutCode = GETVIDEODETAIL_FAIL;
		// 获取时间戳
		String time = RspBodyBaseBean.getTime();
		// 获取手机信息
		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		// For example, vid "105" yields {"vid":"105"}; the value is inserted unescaped, so it must
		// not contain double quotes.
		String info = "{\"vid\":\"" + vid + "\"}";
		// 获取crc
		String pass = MD5.md5("SALT_PLACEHOLDER"
				+ (String) SPUtils.get(context, "pass", ""));
		String crc = RspBodyBaseBean.getCrc(time, imei, pass, info, (String) SPUtils.get(context,
				"uid", "-1"));
		// 获取auth
		String authstr = RspBodyBaseBean.getLogin_Auth(crc, time, imei, pass, phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER,
				(String) SPUtils.get(context, "uid", "-1"), AppRunTempStates.phone
						.getOs_version());

		String codestr = ConstantStrings.OPT_GETVIDEODETAIL;
		String[] values = { codestr, authstr, info };
		String resultStr = HttpUtilsByYcw.doPost(ConstantStrings.names, values,
				ConstantStrings.INTERNET_HOST);
		L.i("获取视频详细信息返回结果" + resultStr);
		try {
			JSONObject result = new JSONObject(resultStr);
			String error = result.getString("error");
			String returninfo = result.getString("info");
			msgStr = result.getString("msg");
			if (error != null && "0".equals(error)) {
				if (returninfo != null && !"".equals(returninfo)) {
					Gson gson = new Gson();
					video = gson.fromJson(returninfo, Video.class);
					// The id comes from the request rather than the reply, so the Video always
					// carries the id it was asked for.
					video.setId(vid);
					reslutCode = GETVIDEODETAIL_SUCESS;
				} else {
					reslutCode = GETVIDEODETAIL_FAIL;
				}
			} else {
				reslutCode = GETVIDEODETAIL_FAIL;
			}

		} catch (Exception e) {
			L.i(e.toString());
		}
		return reslutCode + "";
	}

	@Override
	protected void onPostExecute(String result) {
		int resultCode = Integer.parseInt(result);
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(Integer.parseInt(result));
			// Success puts the parsed Video in obj; any failure, including a parse error, puts
			// msgStr there instead, which may be null.
			if (resultCode == GETVIDEODETAIL_SUCESS) {
				msg.obj = video;
			} else {
				msg.obj = msgStr;
			}
			mHandler.sendMessage(msg);
		}
		super.onPostExecute(result);
	}

}
