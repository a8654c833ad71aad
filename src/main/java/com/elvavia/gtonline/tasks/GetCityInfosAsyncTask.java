/*
 * Sends one signed city-info request on an AsyncTask and reports only success or failure. The
 * worker thread builds the key and auth from the stored uid and pass, posts to INTERNET_HOST, and
 * reduces the JSON reply to a result code. On the UI thread, onPostExecute hands that code to the
 * caller's Handler as Message.what, with the server's msg text in obj. The returned info is not
 * kept.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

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

public class GetCityInfosAsyncTask extends AsyncTask<Void, Integer, String> {

    /**
     * doInBackground returns these as decimal text, for example "90001", and onPostExecute parses
     * that text back.
     */
    public static final int GETCITYINFOS_SUCESS = 90001;
    public static final int GETCITYINFOS_FAIL = 90002;
    private Context context;
    private Handler mHandler;
    private String cityname;
    private PhoneInfos phone;
    /**
     * Stays null when parsing fails before the msg field is read.
     */
    private String msgStr;

    public GetCityInfosAsyncTask(@Nullable Context context, @Nullable Handler mHandler, String cityname) {
        this.context = context;
        this.mHandler = mHandler;
        this.cityname = cityname;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String time = RspBodyBaseBean.getTime();
        // Looked up once and kept, since an AsyncTask instance can execute only once.
        if (phone == null) {
            phone = GetPhoneInfos.getPhoneInfo(context);
        }
        String imei = phone.getImei();
        String info = "{\"cityname\":\"" + cityname + "\"}";
        // The key is the MD5 of MD5_SECRET_KEY followed by the stored password, or of the constant
        // alone when no password is stored.
        String key = MD5.md5(ConstantStrings.MD5_SECRET_KEY + (String) SPUtils.get(context, "pass", ""));
        String body = RspBodyBaseBean.getCrc(time, imei, key, info, (String) SPUtils.get(context, "uid", "-1"));
        String Auth = RspBodyBaseBean.getLogin_Auth(body, time, imei, key, phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER, (String) SPUtils.get(context, "uid", "-1"), AppRunTempStates.phone.getOs_version());
        String[] values = {ConstantStrings.OPT_GETCITYINFOS, Auth, info};
        String resultStr = HttpUtilsByYcw.doPost(ConstantStrings.names, values, ConstantStrings.INTERNET_HOST);
        L.i("获取城市信息返回结果" + resultStr);
        // Fail is the default. A non-JSON reply, a missing error, info or msg field, or any other
        // exception leaves it in place.
        String result = GETCITYINFOS_FAIL + "";
        try {
            JSONObject resultObj = new JSONObject(resultStr);
            String error = resultObj.getString("error");
            String infos = resultObj.getString("info");
            msgStr = resultObj.getString("msg");
            // Success needs error to be exactly "0" and info to be non-empty.
            if (error == null || !"0".equals(error)) {
                result = GETCITYINFOS_FAIL + "";
            } else {
                if (infos == null || "".equals(infos)) {
                    result = GETCITYINFOS_FAIL + "";
                } else {
                    result = GETCITYINFOS_SUCESS + "";
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (mHandler != null) {
            Message mag = mHandler.obtainMessage(Integer.parseInt(result));
            mag.obj = msgStr;
            mHandler.sendMessage(mag);
        }
        super.onPostExecute(result);
    }
}
