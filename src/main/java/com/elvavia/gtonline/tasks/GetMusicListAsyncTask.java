/*
 * Fetches one page of Music entries for a typeid and caches it in the shared
 * AppRunTempStates.musics map under that typeid. The payload carries typeid, pageindex and
 * pagesize. The request is signed like the other tasks, with the time, the IMEI, a hash of the key
 * plus the saved password, and the stored uid. The handler gets the success code with no obj and
 * reads the map, or the failure code with the server's msg.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.Music;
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
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class GetMusicListAsyncTask extends AsyncTask<Void, Integer, String> {

	public static final int GETMUSCILIST_SUCESS = 15001;
	public static final int GETMUSCILIST_FAIL = 15002;

	private Context context;
	private Handler mHandler;
	private String typeid;
	private String pageindex;
	private String pagesize;
	private String msgStr;
	private PhoneInfos phone;

	/**
	 * All three paging values are sent as strings exactly as given; nothing here checks them.
	 */
	public GetMusicListAsyncTask(Context context, Handler mHandler,
			String typeid, String pageindex, String pagesize) {
		this.context = context;
		this.mHandler = mHandler;
		this.typeid = typeid;
		this.pageindex = pageindex;
		this.pagesize = pagesize;
	}

	@Override
	protected String doInBackground(Void... params) {

		String TIME = RspBodyBaseBean.getTime();
		if (phone==null)
			phone = GetPhoneInfos.getPhoneInfo(context);
		String imei = phone.getImei();
		// For example, typeid "3", pageindex "1" and pagesize "20" give
		// {"typeid":"3","pageindex":"1","pagesize":"20"}.
		String MYINFOR = "{\"typeid\":\"" + typeid + "\",\"pageindex\":\"" + pageindex
				+ "\",\"pagesize\":\"" + pagesize + "\"}";
		String KEY = "YOUR_MD5_KEY"
				+ (String) SPUtils.get(context, "pass", "");
		String md5KEY = MD5.md5(KEY);
		String CRC = RspBodyBaseBean.getCrc(TIME,
				imei, md5KEY, MYINFOR,(String) SPUtils.get(context, "uid", "-1"));
		String LOGIN_AUTH = RspBodyBaseBean.getLogin_Auth(
				CRC, TIME, imei, md5KEY, phone.getAppversion(), ConstantStrings.SOURCE_ID,
				ConstantStrings.VER,(String) SPUtils.get(context, "uid", "-1"),
				AppRunTempStates.phone.getOs_version());
		// The operation code comes from ConstantStrings rather than from a literal.
		String OPT = ConstantStrings.OPT_GETMUSICLIST;
		String[] names = ConstantStrings.names;
		String[] values = new String[] { OPT, LOGIN_AUTH, MYINFOR };
		String result = HttpUtilsByYcw.doPost(names, values,AppRunTempStates.getHost());
		L.i("获取音乐列表返回结果" + result);
		// Stays FAIL if the response cannot be parsed or lacks error, info or msg, because the
		// catch only logs.
		String returnResult = GETMUSCILIST_FAIL + "";
		try {
			JSONObject object = new JSONObject(result);
			String error = object.getString("error");
			String info = object.getString("info");
			msgStr = object.getString("msg");
			if (error != null && "0".equals(error)) {
				if (info != null && !"".equals(info)) {
					Gson gson = new Gson();
					List<Music> musicList = gson.fromJson(info,
							new TypeToken<List<Music>>() {
							}.getType());
					// Both branches do the same put, so each fetched page replaces whatever list
					// was cached for that typeid. Pages are not merged as they are in
					// GetMoreGXDZAsyncTask.
					if (AppRunTempStates.musics.containsKey(typeid)) {
						AppRunTempStates.musics.put(typeid, musicList);
					} else {
						AppRunTempStates.musics.put(typeid, musicList);
					}
					returnResult = GETMUSCILIST_SUCESS + "";
				} else {
					returnResult = GETMUSCILIST_FAIL + "";
				}
			} else {
				returnResult = GETMUSCILIST_FAIL + "";
			}
		} catch (Exception e) {
			L.i(e.toString());
		}
		return returnResult;
	}

	@Override
	protected void onPostExecute(String result) {
		int resultCode = Integer.parseInt(result);
		// what is the parsed code. On success obj stays null, and the caller reads the musics map.
		Message mHanderMsg = mHandler.obtainMessage(Integer.parseInt(result));
		if (mHandler != null && resultCode == GETMUSCILIST_FAIL) {
			mHanderMsg.obj = msgStr;
		}
		mHandler.sendMessage(mHanderMsg);
		super.onPostExecute(result);
	}

}
