/*
 * Loads one page of joke entries and merges it into the shared AppRunTempStates.gxdzlist. The
 * begintime and pagesize values go into the info payload of a type 27 request, signed with a
 * salt-plus-password key and the stored uid. An empty begintime replaces the shared list, while
 * any other value appends the new page. After each successful load the whole list is re-sorted
 * with SortByTime. The Handler receives only the code on success, so consumers read the shared
 * list, and it receives the server's msg text on failure.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.GxdzEntry;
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

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取笑话的段子
 * 
 *
 */
public class GetGXDZAsyncTask extends AsyncTask<Void, Integer, String> {
	/** 成功 */
	public static final int GETGXDZ_SUCESS = 27001;
	/** 失败 */
	public static final int GETGXDZ_FAIL = 27002;
	private Context context;
	private Handler mHandler;
	private PhoneInfos phone;
	private String msgStr;
	/**
	 * An empty string marks a first-page load that replaces the list. Any other value, including
	 * null, makes the new page be appended.
	 */
	private String begintime;
	private String pagesize;

	public GetGXDZAsyncTask(Context context, Handler mHandler,
			String begintime,String pagesize) {
		this.context = context;
		this.mHandler = mHandler;
		this.begintime = begintime;
		this.pagesize=pagesize;
	}

	@Override
	protected String doInBackground(Void... params) {
		String time = RspBodyBaseBean.getTime();
		if (phone == null) {
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String imei = phone.getImei();
		// For example, begintime "" with pagesize "20" gives {"begintime":"","pagesize":"20"}.
		String info = "{\"begintime\":\"" + begintime + "\",\"pagesize\":\""+pagesize+"\"}";
		String pass = (String) SPUtils.get(context, "pass", "");
		String str = "YOUR_SECRET_SALT" + pass;
		String key = MD5.md5(str);
		String crc = RspBodyBaseBean.getCrc(time, imei, key, info,
				(String) SPUtils.get(context, "uid", "-1"));
		String authencationjs = RspBodyBaseBean.getLogin_Auth(crc, time, imei,
				key, phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER,
				(String) SPUtils.get(context, "uid", "-1"),
				AppRunTempStates.phone.getOs_version());
		String texts[] = { "27", authencationjs, info };
		String redtext = GETGXDZ_FAIL + "";
		String resultStr = HttpUtilsByYcw.doPost(ConstantStrings.names, texts,
				AppRunTempStates.getHost());
		L.i("获取搞笑段子返回结果" + resultStr);
		try {
			JSONObject result = new JSONObject(resultStr);
			String error = result.getString("error");
			String infos = result.getString("info");
			msgStr = result.getString("msg");
			if (error != null && "0".equals(error)) {// 成功
				if (infos != null && !"".equals(infos)) {
					Gson gson = new Gson();
					List<GxdzEntry> tempList = gson.fromJson(infos,
							new TypeToken<List<GxdzEntry>>() {
							}.getType());
					// There are three outcomes. On a first page, the list becomes tempList, even
					// if tempList is null. On a later page, tempList is added to an existing list.
					// On a later page with no existing list, tempList becomes the list. A null
					// tempList on a later page leaves an existing list unchanged.
					if ("".equals(begintime)) {
						AppRunTempStates.gxdzlist = tempList;
					} else {
						if (AppRunTempStates.gxdzlist != null
								&& tempList != null) {
							AppRunTempStates.gxdzlist.addAll(tempList);
						} else if (AppRunTempStates.gxdzlist==null){
							AppRunTempStates.gxdzlist=tempList;
						}
					}
					// The whole merged list is sorted, not just the new page, so appended entries
					// take their place by time. A null or empty list is skipped.
					if (AppRunTempStates.gxdzlist != null
							&& AppRunTempStates.gxdzlist.size() > 0) {
						Collections
								.sort(AppRunTempStates.gxdzlist,
										new SortByTime());// 按照时间进行排序
						L.i(AppRunTempStates.gxdzlist.size() + "");
					}
					redtext = GETGXDZ_SUCESS + "";
				} else {
					redtext = GETGXDZ_FAIL + "";
				}
			} else {
				redtext = GETGXDZ_FAIL + "";
			}

		} catch (Exception e) {
			redtext = GETGXDZ_FAIL + "";
		}
		return redtext;
	
	}

	@Override
	protected void onPostExecute(String result) {
		int resultCode = Integer.parseInt(result);
		// 结果处理
		Message msg = mHandler.obtainMessage(resultCode);
		// A success Message carries no obj. The entries are only in AppRunTempStates.gxdzlist.
		if (mHandler != null && resultCode == GETGXDZ_FAIL) {
			msg.obj = msgStr;
		} 
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}
	
	/**
	 * Reverses the natural order of getTime by comparing uc2 to uc1. If uc1's time compares
	 * greater, the result is negative and uc1 sorts first, so the greatest time comes first.
	 */
	class SortByTime implements Comparator<GxdzEntry> {
		@Override
		public int compare(GxdzEntry uc1, GxdzEntry uc2) {
			return uc2.getTime().compareTo(uc1.getTime());
		}
	}

}
