/*
 * Fetches the list of music categories on a background thread, stores it in
 * AppRunTempStates.musicsTypes and reports the outcome to the caller's Handler. doInBackground
 * builds a signed request, posts it and reduces the reply to a success or failure code held as a
 * string. onPostExecute turns that string back into a message "what" on the UI thread. msgStr is
 * written in the background and read afterward, so it carries the server's msg text from one step
 * to the other.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.MusicType;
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

/**
 * 获取音乐分类
 */
public class GetMusicTypeAsyncTask extends AsyncTask<Void, Integer, String>{
	private Handler mHandler;// 与前台联系的handler
	private Context context;
	/**
	 * These two values are sent as Message.what, and the caller's Handler compares against them to
	 * tell success from failure.
	 */
	public  static final int GETMUSCITYPE_SUCESS=14001;
	public  static final int GETMUSCITYPE_FAIL=14002;
	private String msgStr;
	private PhoneInfos phone;
	public GetMusicTypeAsyncTask(Context context,Handler handler) {
		this.context=context;
		this.mHandler=handler;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String time=RspBodyBaseBean.getTime();
		// Phone info is looked up only once per task instance. The OS version is read from
		// AppRunTempStates.phone instead, so that shared field must already be set.
		if(phone==null){
			phone=GetPhoneInfos.getPhoneInfo(context);
		}
		String imei=phone.getImei();
		String info="";
		// The key joins a fixed prefix with the stored password, or with an empty password when
		// none is saved. Both crc and auth are derived from this key.
		String key=MD5.md5("AUTH_SALT_PLACEHOLDER"+(String)SPUtils.get(context, "pass", ""));
		String crc=RspBodyBaseBean.getCrc(time, imei, key, info,(String)SPUtils.get(context, "uid", "-1"));
		String auth=RspBodyBaseBean.getLogin_Auth(crc,time,imei,key,phone.getAppversion(),ConstantStrings.SOURCE_ID , ConstantStrings.VER, (String)SPUtils.get(context, "uid", "-1"),AppRunTempStates.phone.getOs_version());
		String op=ConstantStrings.OPT_MUSICTYPE;//功能号
		// These values are posted in this order and matched by position with
		// ConstantStrings.names.
		String[] names = new String[]{op,auth,info};
		String resultStr=HttpUtilsByYcw.doPost(ConstantStrings.names,names,AppRunTempStates.getHost());
		L.i("获取音乐分类返回结果"+resultStr);
		// The default is failure, so a malformed reply, or a missing field that makes getString
		// throw, ends in the catch and still reports failure.
		String sendMsg=GETMUSCITYPE_FAIL+"";
		try {
			JSONObject jsonObject=new JSONObject(resultStr);
			String error=jsonObject.getString("error");
			String data=jsonObject.getString("info");
			msgStr=jsonObject.getString("msg");
			// Success needs error "0" and a non-empty info payload. For example, error "0" with
			// info "" reports failure.
			if(error!=null&&"0".equals(error)){
				if(data!=null&&!"".equals(data)){
					Gson gson=new Gson();
					AppRunTempStates.musicsTypes=gson.fromJson(data, new TypeToken<List<MusicType>>(){}.getType());
					sendMsg=GETMUSCITYPE_SUCESS+"";
				}else{
					sendMsg=GETMUSCITYPE_FAIL+"";
				}
			}else{
				sendMsg=GETMUSCITYPE_FAIL+"";
			}
		} catch (Exception e) {
			L.i(e.toString());
		}
		
		return sendMsg;
	}

	@Override
	protected void onPostExecute(String result) {
		int what=Integer.parseInt(result);
		Message msg=mHandler.obtainMessage(what);
		// On failure the server's msg text travels as msg.obj. It is null if parsing threw before
		// msg was read.
		if(mHandler!=null&&what==GETMUSCITYPE_FAIL){
			msg.obj=msgStr;
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}
	
	
}
