/*
 * Looks up train names matching a trainno string with operation code 48 and stores the matches in
 * AppRunTempStates.mLinesName. Unlike the other tasks, it signs the request without the saved
 * password and with uid "-1", while the payload still carries the stored uid. The handler gets the
 * success code with no obj, or the failure code with the server's msg.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.elvavia.gtonline.entity.LineInfos;
import com.elvavia.gtonline.entity.PhoneInfos;
import com.elvavia.gtonline.entity.TrainLineNames;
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

public class GetMoreTrainsInfosAsyncTask extends AsyncTask<Void, Integer, String> {

	public static final int GETMOHULINEINFOS_SUCESS = 48001;
	public static final int GETMOHULINEINFOS_FAIL = 48002;
	
	private Context context;
	private Handler mHandler;
	private String trainno;
	private LineInfos mLine;
	private String msgStr;
	private PhoneInfos phone;
	
	public GetMoreTrainsInfosAsyncTask(Context context,Handler mHandler,String trainno){
		this.context=context;
		this.mHandler=mHandler;
		this.trainno=trainno;
	}
	@Override
	protected String doInBackground(Void... params) {
		String TIME = RspBodyBaseBean.getTime();
		if (phone==null)
			phone = GetPhoneInfos.getPhoneInfo(context);
		String imei =phone.getImei();
		// For example, stored uid 12 and trainno G1 give {"uid":"12","trainno":"G1"}.
		String MYINFOR="{\"uid\":\""+(String) SPUtils.get(context, "uid", "-1")+"\",\"trainno\":\""+trainno+"\"}";
		// The hash key is the constant alone, so the signature does not depend on any saved
		// password. The CRC and the auth string both use "-1" as the uid.
		String md5KEY=MD5.md5("YOUR_MD5_KEY");
		String CRC=RspBodyBaseBean.getCrc(TIME, imei, md5KEY, MYINFOR, "-1");
		String LOGIN_AUTH = RspBodyBaseBean.getLogin_Auth(CRC, TIME, imei, md5KEY,
				phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER, "-1",
				AppRunTempStates.phone.getOs_version());
		String OPT = "48";
		String[] names = ConstantStrings.names;
		String[] values = new String[] { OPT, LOGIN_AUTH,
				MYINFOR };
		String result = HttpUtilsByYcw.doPost(names, values,AppRunTempStates.getHost());
		L.i("模糊查询车次信息返回结果"+result);
		String returnResult=GETMOHULINEINFOS_FAIL+"";
		try {
			JSONObject object=new JSONObject(result);
			String error=object.getString("error");
			String info=object.getString("info");
			msgStr=object.getString("msg");
			if (error!=null&&"0".equals(error)) {
				if (info!=null&&!"".equals(info)) {
					L.i("infos"+info);
					Gson gson=new Gson();
					// The whole list parsed from info replaces mLinesName. This happens in the
					// background, before the success message is sent, so the handler can read the
					// new matches when that message arrives.
					AppRunTempStates.mLinesName = gson.fromJson(info,
							new TypeToken<List<TrainLineNames>>() {
							}.getType());
					L.i("模糊查询成功");
					returnResult=GETMOHULINEINFOS_SUCESS+"";
				}else {
					returnResult=GETMOHULINEINFOS_FAIL+"";
				}
			}else {
				returnResult=GETMOHULINEINFOS_FAIL+"";
			}
		} catch (Exception e) {
			L.i(e.toString());
			// Sets FAIL explicitly, matching the default assigned before the try.
			returnResult=GETMOHULINEINFOS_FAIL+"";
		}
		return returnResult;
	}
	@Override
	protected void onPostExecute(String result) {
		int resultCode = Integer.parseInt(result);
		Message mHanderMsg = mHandler.obtainMessage(resultCode);
		// On success obj stays null, and the results are read from the shared mLinesName.
		if (mHandler != null&&resultCode==GETMOHULINEINFOS_FAIL) {
			mHanderMsg.obj = msgStr;
		}
		mHandler.sendMessage(mHanderMsg);
		super.onPostExecute(result);
	}
	
}
