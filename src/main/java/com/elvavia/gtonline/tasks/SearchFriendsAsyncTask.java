/*
 * Looks up users by username on the server in the background and hands the first match, or the
 * server's message, to a Handler. doInBackground quotes the username into a JSON info string,
 * signs it with the same timestamp, IMEI and key-plus-pass scheme as the other tasks, and posts it
 * as request type 16. When error is "0" and info is non-empty, Gson turns info into a User list.
 * That list is kept in mUserList for onPostExecute on the UI thread.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.PhoneInfos;
import com.elvavia.gtonline.entity.User;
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

/**搜索好友
 */
public class SearchFriendsAsyncTask extends AsyncTask<Void, Integer, String> {

	public final static int SEARCHFRIEND_FAIL = 16002;//失败
	public final static int SEARCHFRIEND_SUCESS = 16001;//成功
	private Handler mHandler;
	private String msgStr;
	//搜索好友返回的信息
	private List<User> mUserList;
	private String username;
	private PhoneInfos phone;
	private Context context;
	
	
	public SearchFriendsAsyncTask(Context context,Handler mHandler, String username) {
		super();
		this.context = context;
		this.mHandler = mHandler;
		this.username = username;
	}
	
	@Override
	protected String doInBackground(Void... arg0) {
		String timestamp=RspBodyBaseBean.getTime();
		if(phone == null){
			phone = GetPhoneInfos.getPhoneInfo(context);
		}
		String  moblie=phone.getImei();
		StringBuilder buffer = new StringBuilder();
		// JSONObject.quote escapes the username, so quotes or backslashes in it cannot break the
		// JSON; a null username is sent as "null".
		String info = buffer.append("{\"username\":").append(JSONObject.quote(String.valueOf(username))).append("}").toString();
		String random=MD5.md5("YOUR_SIGN_KEY"+(String)SPUtils.get(context, "pass", ""));
		String sign=RspBodyBaseBean.getCrc(timestamp,moblie,random,info,(String)SPUtils.get(context, "uid", "-1"));
		//授权标识
		String auth=RspBodyBaseBean.getLogin_Auth(sign, timestamp, moblie, random, phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER, (String)SPUtils.get(context, "uid", "-1"),AppRunTempStates.phone.getOs_version()); 
		
		String type="16";//搜索好友的返回信息
		String names[] = { type,auth, info };
		// 网络请求
		String respones = HttpUtilsByYcw.doPost(ConstantStrings.names, names, AppRunTempStates.getHost());
		L.i("搜索好友返回结果" + respones);
		// 3.解析Json
		String result = SEARCHFRIEND_FAIL+"";
		if (respones != null) {// 请求成功
			try {
				JSONObject json = new JSONObject(respones);
				String error = json.getString("error");
				String info2 = json.getString("info");
				msgStr = json.getString("msg");
				if (error != null && "0".equals(error)) {
					// An empty info string counts as failure even when error is "0"; an info of
					// "[]" passes instead and gives an empty list.
					if(info2 != null && !"".equals(info2)){
						Gson gson = new Gson();
						// The TypeToken subclass keeps the generic List<User> type so Gson builds
						// User objects rather than maps.
						mUserList = gson.fromJson(info2, new TypeToken<List<User>>(){}.getType());
						result = SEARCHFRIEND_SUCESS+"";
					}else{
						result = SEARCHFRIEND_FAIL+"";
					}
				} else {// 失败
					result = SEARCHFRIEND_FAIL+"";
				}
			} catch (Exception e) {

				// 解析异常
				result = SEARCHFRIEND_FAIL+"";
			}
		} else {// 请求失败
			result = SEARCHFRIEND_FAIL+"";
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {

		int id = Integer.parseInt(result);
		if (mHandler == null) {
			super.onPostExecute(result);
			return;
		}
		Message msg = null;
		msg = mHandler.obtainMessage(id);
		if(mHandler != null && id == SEARCHFRIEND_FAIL){
			msg.obj = msgStr;
		}else if(mUserList != null && mUserList.size() > 0){
			// Only the first match is delivered, e.g. a two-user reply sends just the first User.
			msg.obj = mUserList.get(0);
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}

}
