/*
 * Loads one page of nearby users and either replaces or extends the shared
 * AppRunTempStates.nearbyFriends list, depending on loadtype, then notifies the Handler. The
 * request body carries uid, pageindex and pagesize as JSON strings. Signing and posting follow the
 * same steps as the other request tasks. On success the loadtype is sent back to the Handler, so
 * the caller knows whether the list was replaced or appended.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.NearByPerson;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取附近的人的信息
 */
public class GetNearByPersonAsyncTask extends AsyncTask<Void, Integer, String>{
	private Handler mHandler;// 与前台联系的handler
	private Context context;
	private String uid;//用户id
	private String pageindex;//页码
	private String pagesize;//页数量大小
	/**
	 * Any other value still reports success but leaves the shared list untouched.
	 */
	private int loadtype;//加载类型0，表示初次加载，1代表下拉加载
	public  static final int GETNEARBYPERSON_SUCESS=31001;
	public  static final int GETNEARBYPERSON_FAIL=32002;
	private String msgStr;
	private PhoneInfos phone;
	public GetNearByPersonAsyncTask(Context context,Handler handler,String uid,String page,String size,int loadtype) {
		this.context=context;
		this.mHandler=handler;
		this.pagesize=size;
		this.uid=uid;
		this.pageindex=page;
		this.loadtype=loadtype;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String time=RspBodyBaseBean.getTime();
		if(phone==null){
			phone=GetPhoneInfos.getPhoneInfo(context);
		}
		String imei=phone.getImei();
		// Built by string concatenation. For example, uid "7", page "1" and size "20" yield
		// {"uid":"7","pageindex":"1","pagesize":"20"}.
		String info="{\"uid\":\""+uid+"\",\"pageindex\":\""+pageindex+"\",\"pagesize\":\""+pagesize+"\"}";
		String key=MD5.md5("AUTH_SALT_PLACEHOLDER"+(String)SPUtils.get(context, "pass", ""));
		String crc=RspBodyBaseBean.getCrc(time, imei, key, info,(String)SPUtils.get(context, "uid", "-1"));
		String auth=RspBodyBaseBean.getLogin_Auth(crc,time,imei,key,phone.getAppversion(),ConstantStrings.SOURCE_ID , ConstantStrings.VER, (String)SPUtils.get(context, "uid", "-1"),AppRunTempStates.phone.getOs_version());
		String op="31";//功能号
		String[] names = new String[]{op,auth,info};
		String resultStr=HttpUtilsByYcw.doPost(ConstantStrings.names,names,AppRunTempStates.getHost());
		L.i("获取附近的人返回结果"+resultStr);
		String sendMsg=GETNEARBYPERSON_FAIL+"";
		try {
			JSONObject jsonObject=new JSONObject(resultStr);
			String error=jsonObject.getString("error");
			String data=jsonObject.getString("info");
			msgStr=jsonObject.getString("msg");
			if(error!=null&&"0".equals(error)){
				if(data!=null&&!"".equals(data)){
					Gson gson=new Gson();
					ArrayList<NearByPerson> personList=gson.fromJson(data, new TypeToken<List<NearByPerson>>(){}.getType());
					//初次加载的时候赋值进去
					if(loadtype==0){
						// On the first load the shared field points at this page's list object.
						AppRunTempStates.nearbyFriends=personList;
					}else if(loadtype==1){//是下拉加载
						// Appending needs a list left by an earlier initial load. Without one,
						// this page is dropped and success is still reported.
						if(AppRunTempStates.nearbyFriends!=null&&personList!=null){
							AppRunTempStates.nearbyFriends.addAll(personList);
						}
					}
					
					sendMsg=GETNEARBYPERSON_SUCESS+"";
				}else{
					sendMsg=GETNEARBYPERSON_FAIL+"";
				}
			}else{
				sendMsg=GETNEARBYPERSON_FAIL+"";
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
		// On failure msg.obj is the server text. On success it is the boxed Integer loadtype, so
		// the Handler must cast obj according to what.
		if(mHandler!=null&&what==GETNEARBYPERSON_FAIL){
			msg.obj=msgStr;
		}else{
			//传回加载类型
			msg.obj=loadtype;
		}
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}
	
	
}
