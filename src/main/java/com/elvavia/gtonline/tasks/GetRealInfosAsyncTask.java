/*
 * Looks up a user by IM username and parses the reply into a User. That User goes to the Handler
 * and, when a TextView was given, straight into its text. The user field is written in
 * doInBackground and read in onPostExecute, which AsyncTask runs only after the background step
 * has finished. Request signing and posting follow the same steps as the sibling tasks.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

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

import org.json.JSONObject;

/**
 * 获取真实用户名信息
 */
public class GetRealInfosAsyncTask extends AsyncTask<Void, Integer, String>{
	private Handler mHandler;// 与前台联系的handler
	private Context context;
	private String imusername;
	/**
	 * It stays null on every failure path, and both consumers in onPostExecute must allow for
	 * that.
	 */
	private User user;
	/**
	 * This view is optional. When it is null, only the Handler is told.
	 */
	private TextView textView;
	public  static final int GETREALUSERNAME_SUCESS=49001;
	public  static final int GETREALUSERNAME_FAIL=49002;
	private String msgStr;
	private PhoneInfos phone;
	public GetRealInfosAsyncTask(Context context,Handler handler,String imusername,TextView textView) {
		this.context=context;
		this.mHandler=handler;
		this.imusername=imusername;
		this.textView=textView;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String time=RspBodyBaseBean.getTime();
		if(phone==null){
			phone=GetPhoneInfos.getPhoneInfo(context);
		}
		String imei=phone.getImei();
		// For example, imusername "abc" gives {"imusername":"abc"}.
		String info="{\"imusername\":\""+imusername+"\"}";
		String key=MD5.md5("AUTH_SALT_PLACEHOLDER"+(String)SPUtils.get(context, "pass", ""));
		String crc=RspBodyBaseBean.getCrc(time, imei, key, info,(String)SPUtils.get(context, "uid", "-1"));
		String auth=RspBodyBaseBean.getLogin_Auth(crc,time,imei,key,phone.getAppversion(),ConstantStrings.SOURCE_ID , ConstantStrings.VER, (String)SPUtils.get(context, "uid", "-1"),AppRunTempStates.phone.getOs_version());
		String op="49";//功能号
		String[] names = new String[]{op,auth,info};
		String resultStr=HttpUtilsByYcw.doPost(ConstantStrings.names,names,AppRunTempStates.getHost());
		L.i("获取真实用户名返回结果"+resultStr);
		String sendMsg=GETREALUSERNAME_FAIL+"";
		try {
			JSONObject jsonObject=new JSONObject(resultStr);
			String error=jsonObject.getString("error");
			String data=jsonObject.getString("info");
			msgStr=jsonObject.getString("msg");
			if(error!=null&&"0".equals(error)){
				if(data!=null&&!"".equals(data)){
					Gson gson=new Gson();
					user=gson.fromJson(data, User.class);
					// A null parse result still counts as success, so the Handler can get the
					// success code with a null obj.
					if(user!=null){
						imusername=user.getUserName();
					}
					
					sendMsg=GETREALUSERNAME_SUCESS+"";
				}else{
					sendMsg=GETREALUSERNAME_FAIL+"";
				}
			}else{
				sendMsg=GETREALUSERNAME_FAIL+"";
			}
		} catch (Exception e) {
			// Any parse error keeps the failure code and leaves user null.
			L.i("解析报错了");
		}
		
		return sendMsg;
	}

	@Override
	protected void onPostExecute(String result) {
		if(mHandler!=null){
		Message msg=mHandler.obtainMessage(Integer.parseInt(result));
		// obj is the User on success and null on failure, whereas the sibling tasks pass the msg
		// text.
		msg.obj=user;
		mHandler.sendMessage(msg);
		}
		// The TextView is set directly on the UI thread and keeps its old text when user is null.
		if(textView!=null){
			if(user!=null){
				textView.setText(user.getUserName());
			}
			
		}
		super.onPostExecute(result);
	}
	
	
}
