/*
 * Loads a page of GxdzEntry items from the server with operation code 28 and keeps them in the
 * shared AppRunTempStates.gxdzlist. The payload carries begintime and pagesize as the caller gives
 * them. The parsed page either replaces the shared list or is appended to it, and the whole list
 * is then re-sorted with SortByTime. The handler is told only the outcome: the success code with
 * no obj, or the failure code with the server's msg.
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

public class GetMoreGXDZAsyncTask extends AsyncTask<Void, Integer, String> {

	public static final int GETMOREGXDZ_SUCESS = 28001;
	public static final int GETMOREGXDZ_FAIL = 28002;
	private Context context;
	private Handler mHandler;
	private PhoneInfos phone;
	private String begintime;
	private String pagesize;
	private String msgStr;
	
	/**
	 * begintime and pagesize go into the JSON payload as strings. begintime also decides between
	 * replacing the shared list and appending to it.
	 */
	public GetMoreGXDZAsyncTask(Context context, Handler mHandler,String begintime,String pagesize){
		this.context=context;
		this.mHandler=mHandler;
		this.begintime=begintime;
		this.pagesize=pagesize;
	}
	@Override
	protected String doInBackground(Void... params) {

		String TIME = RspBodyBaseBean.getTime();
		if (phone==null)
			phone = GetPhoneInfos.getPhoneInfo(context);
		String imei =phone.getImei();
		// For example, begintime "100" and pagesize "20" give {"begintime":"100","pagesize":"20"}.
		String MYINFOR = "{\"begintime\":\""
				+ begintime + "\",\"pagesize\":\""
				+ pagesize + "\"}";
		String KEY = "YOUR_MD5_KEY"
				+ (String) SPUtils.get(context, "pass", "");
		String md5KEY = MD5.md5(KEY);
		String CRC = RspBodyBaseBean.getCrc(TIME,
				imei,md5KEY, MYINFOR,(String) SPUtils.get(context, "uid", "-1"));
		String LOGIN_AUTH = RspBodyBaseBean.getLogin_Auth(
				CRC, TIME, imei,md5KEY, phone.getAppversion(), ConstantStrings.SOURCE_ID,
				ConstantStrings.VER,(String) SPUtils.get(context, "uid", "-1"),
				AppRunTempStates.phone.getOs_version());
		String OPT = "28";
		String[] names = ConstantStrings.names;
		String[] values = new String[] { OPT, LOGIN_AUTH, MYINFOR };
		String result = HttpUtilsByYcw.doPost(names, values,AppRunTempStates.getHost());
		L.i("获取更多搞笑段子返回结果"+result);
	
		String returnResult=GETMOREGXDZ_FAIL+"";
		try {
			JSONObject object=new JSONObject(result);
			String error=object.getString("error");
			String info=object.getString("info");
			msgStr=object.getString("msg");
			if (error!=null&&"0".equals(error)) {
				if (info!=null&&!"".equals(info)) {
					Gson gson = new Gson();
					List<GxdzEntry> tempList = gson.fromJson(
							info,
							new TypeToken<List<GxdzEntry>>() {
							}.getType());
					// An empty begintime means the first page: replace the list, otherwise append
					if ("".equals(begintime)) {
						AppRunTempStates.gxdzlist = tempList;
					}else {
						// When appending, a null page leaves the shared list as it was. If there
						// is no shared list yet, it is simply set to the page.
						if (AppRunTempStates.gxdzlist!=null&&tempList!=null) {
							AppRunTempStates.gxdzlist.addAll(tempList);
						}else if(AppRunTempStates.gxdzlist==null){
							AppRunTempStates.gxdzlist = tempList;
						}
					}
					// The whole merged list is re-sorted, not only the new page, so appended
					// entries are placed among the earlier ones by time.
					if(AppRunTempStates.gxdzlist!=null&&AppRunTempStates.gxdzlist.size()>0){
						Collections.sort(AppRunTempStates.gxdzlist,
								new SortByTime());
						L.i(AppRunTempStates.gxdzlist.size()+"");
					}
					returnResult=GETMOREGXDZ_SUCESS+"";
				}else {
					returnResult=GETMOREGXDZ_FAIL+"";
				}
			}else {
				returnResult=GETMOREGXDZ_FAIL+"";
			}
		} catch (Exception e) {
			L.i(e.toString());
		}
		return returnResult;
	}

	@Override
	protected void onPostExecute(String result) {
		int resultCode = Integer.parseInt(result);
		Message mHanderMsg = mHandler.obtainMessage(resultCode);
		// Success sends no obj; the caller reads the shared gxdzlist instead.
		if (mHandler != null&&resultCode==GETMOREGXDZ_FAIL) {
			mHanderMsg.obj=msgStr;
		}
		mHandler.sendMessage(mHanderMsg);
		super.onPostExecute(result);
	}
	// Newest entries first
	class SortByTime implements Comparator<GxdzEntry> {
		@Override
		public int compare(GxdzEntry lhs, GxdzEntry rhs) {
			// Comparing rhs to lhs reverses the natural order of getTime. For example, with times
			// 1 and 2, the entry with time 2 sorts first.
			return rhs.getTime().compareTo(lhs.getTime());
		}
	}
}
