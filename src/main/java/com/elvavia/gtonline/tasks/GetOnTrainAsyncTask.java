/*
 * Sends a get-on-train request for the stored user id and reports only whether it was accepted or
 * rejected. Building, signing and posting the request match the other tasks. Only the error code
 * and msg are read from the reply. The returned code string becomes a Handler message on the UI
 * thread, with the server text attached on failure.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.PhoneInfos;
import com.elvavia.gtonline.settings.ConstantStrings;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.GetPhoneInfos;
import com.elvavia.gtonline.utils.HttpUtilsByYcw;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.MD5;
import com.elvavia.gtonline.utils.RspBodyBaseBean;
import com.elvavia.gtonline.utils.SPUtils;

import org.json.JSONObject;

/**
 * 乘客上车
 */
public class GetOnTrainAsyncTask extends AsyncTask<Void, Integer, String>{
	private Handler mHandler;// 与前台联系的handler
	private Context context;
	public  static final int GETONTRAIN_SUCESS=29001;
	public  static final int GETONTRAIN_FAIL=29002;
	private String msgStr;
	private PhoneInfos phone;
	public GetOnTrainAsyncTask(Context context,Handler handler) {
		this.context=context;
		this.mHandler=handler;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String time=RspBodyBaseBean.getTime();
		if(phone==null){
			phone=GetPhoneInfos.getPhoneInfo(context);
		}
		String imei=phone.getImei();
		// The body is {"uid":"<stored uid>"}, falling back to "-1" when no uid is saved.
		String info="{\"uid\":\""+(String)SPUtils.get(context, "uid", "-1")+"\"}";
		String key=MD5.md5("AUTH_SALT_PLACEHOLDER"+(String)SPUtils.get(context, "pass", ""));
		String crc=RspBodyBaseBean.getCrc(time, imei, key, info,(String)SPUtils.get(context, "uid", "-1"));
		String auth=RspBodyBaseBean.getLogin_Auth(crc,time,imei,key,phone.getAppversion(),ConstantStrings.SOURCE_ID , ConstantStrings.VER, (String)SPUtils.get(context, "uid", "-1"),AppRunTempStates.phone.getOs_version());
		String op="29";//功能号
		String[] names = new String[]{op,auth,info};
		String resultStr=HttpUtilsByYcw.doPost(ConstantStrings.names,names,AppRunTempStates.getHost());
		L.i("与车上服务器取得连接"+resultStr);
		String sendMsg=GETONTRAIN_FAIL+"";
		try {
			JSONObject jsonObject=new JSONObject(resultStr);
			String error=jsonObject.getString("error");
			// info is read only so that a reply without it throws and the failure code stays.
			jsonObject.getString("info");
			msgStr=jsonObject.getString("msg");
			// error "0" alone decides success; the content of info plays no part.
			if(error!=null&&"0".equals(error)){
				sendMsg=GETONTRAIN_SUCESS+"";
			}else{
				sendMsg=GETONTRAIN_FAIL+"";
			}
		} catch (Exception e) {
		}
		
		// If parsing threw, the catch above records nothing and this still returns the failure
		// code.
		return sendMsg;
	}

	@Override
	protected void onPostExecute(String result) {
		int what=Integer.parseInt(result);
		Message msg=mHandler.obtainMessage(what);
		// On failure msg.obj holds the server text, or null if the reply could not be parsed.
		if(mHandler!=null&&what==GETONTRAIN_FAIL){
			msg.obj=msgStr;
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}
	
	
}
