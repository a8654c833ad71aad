/*
 * Fetches all provinces and stores them in AppRunTempStates.provices. The reply's info field is
 * itself a JSON object whose provinceList member holds the array, so parsing takes two stages.
 * org.json extracts the member string, then Gson maps it to a List of ProvinceEntry. Unlike the
 * sibling tasks, onPostExecute checks the Handler before use and attaches the server msg on
 * success as well as failure.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.PhoneInfos;
import com.elvavia.gtonline.entity.ProvinceEntry;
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
 * 获取所有城市信息
 */
public class GetProviceInfosAsyncTask extends AsyncTask<Void, Integer, String>{
	private Handler mHandler;// 与前台联系的handler
	private Context context;
	public  static final int GETALLPROVINCE_SUCESS=58001;
	public  static final int GETALLPROVINCE_FAIL=58002;
	private String msgStr;
	private PhoneInfos phone;
	public GetProviceInfosAsyncTask(Context context,Handler handler) {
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
		String info="";
		String key=MD5.md5("AUTH_SALT_PLACEHOLDER"+(String)SPUtils.get(context, "pass", ""));
		String crc=RspBodyBaseBean.getCrc(time, imei, key, info,(String)SPUtils.get(context, "uid", "-1"));
		String auth=RspBodyBaseBean.getLogin_Auth(crc,time,imei,key,phone.getAppversion(),ConstantStrings.SOURCE_ID , ConstantStrings.VER, (String)SPUtils.get(context, "uid", "-1"),AppRunTempStates.phone.getOs_version());
		String op="58";//功能号
		String[] names = new String[]{op,auth,info};
		String resultStr=HttpUtilsByYcw.doPost(ConstantStrings.names,names,AppRunTempStates.getHost());
		L.i("获取城市信息返回结果"+resultStr);
		String sendMsg=GETALLPROVINCE_FAIL+"";
		try {
			JSONObject jsonObject=new JSONObject(resultStr);
			String error=jsonObject.getString("error");
			String data=jsonObject.getString("info");
			msgStr=jsonObject.getString("msg");
			if(error!=null&&"0".equals(error)){
				if(data!=null&&!"".equals(data)){
					// If info has no provinceList, getString throws, the failure code set earlier
					// stands and provices is left unchanged.
					JSONObject js=new JSONObject(data);
					String province=js.getString("provinceList");
					Gson gson=new Gson();
					// The anonymous TypeToken subclass keeps the generic element type, so Gson
					// builds ProvinceEntry objects rather than generic maps.
					AppRunTempStates.provices=gson.fromJson(province, new TypeToken<List<ProvinceEntry>>(){}.getType());
					sendMsg=GETALLPROVINCE_SUCESS+"";
				}else{
					sendMsg=GETALLPROVINCE_FAIL+"";
				}
			}else{
				sendMsg=GETALLPROVINCE_FAIL+"";
			}
		} catch (Exception e) {
			L.i(e.toString());
		}
		
		return sendMsg;
	}

	@Override
	protected void onPostExecute(String result) {
		// With no Handler the result code is dropped, though on success the data is already in
		// AppRunTempStates.provices.
		if(mHandler!=null){
		Message msg=mHandler.obtainMessage(Integer.parseInt(result));
		// msgStr is null when the reply could not be parsed.
		msg.obj=msgStr;
		mHandler.sendMessage(msg);
		}
		super.onPostExecute(result);
	}
	
	
}
