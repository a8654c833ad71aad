/*
 * Fetches the current user's friend data from the server on an AsyncTask and stores it in the
 * shared AppRunTempStates.sqtz. The request uses the same signed opt/auth/info shape as the other
 * tasks. The reply is reduced to a success or fail code, which onPostExecute posts on the UI
 * thread to the optional Handler as Message.what, with the server's msg text in obj.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.elvavia.gtonline.entity.ApplyMsg;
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

import org.json.JSONObject;

import java.util.ArrayList;

public class GetFriendsAsyncTask extends AsyncTask<Void, Integer, String> {
    private Context context;
    private Handler mHandler;
    private PhoneInfos phone;
    private String msgStr;
    /**
     * Used as Message.what after a round trip through the string result of doInBackground.
     */
    public static final int GETFRIENDS_SUCESS = 18001;
    public static final int GETFRIENDS_FAIL = 18002;
    public GetFriendsAsyncTask(@Nullable Context context, @Nullable Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String time = RspBodyBaseBean.getTime();
        if (phone == null) {
            phone = GetPhoneInfos.getPhoneInfo(context);
        }
        String imei = phone.getImei();
        // The info JSON carries the stored uid, or "-1" when none is stored, giving {"uid":"-1"}.
        String info = "{\"uid\":\"" + (String) SPUtils.get(context, "uid", "-1") + "\"}";
        String key = MD5.md5(ConstantStrings.MD5_SECRET_KEY + (String) SPUtils.get(context, "pass", ""));
        String body = RspBodyBaseBean.getCrc(time, imei, key, info, (String) SPUtils.get(context, "uid", "-1"));
        String Auth = RspBodyBaseBean.getLogin_Auth(body, time, imei, key, phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER, (String) SPUtils.get(context, "uid", "-1"), AppRunTempStates.phone.getOs_version());
        String[] values = {ConstantStrings.OPT_GETFRIENDS, Auth, info};
        String resultStr = HttpUtilsByYcw.doPost(ConstantStrings.names, values, ConstantStrings.INTERNET_HOST);
        L.i("获取好友返回结果" + resultStr);
        // Kept unless the reply has error "0" and a non-empty info string that Gson parses.
        String result = GETFRIENDS_FAIL + "";
        try {
            JSONObject resultObj = new JSONObject(resultStr);
            String error = resultObj.getString("error");
            String infos = resultObj.getString("info");
            msgStr = resultObj.getString("msg");
            if (error == null || !"0".equals(error)) {
                result = GETFRIENDS_FAIL + "";
            } else {
                if (infos == null || "".equals(infos)) {
                    result = GETFRIENDS_FAIL + "";
                } else {
                    // Replaces sqtz with a fresh list. If Gson throws, the assignment never
                    // happens, so the old value stays and the result remains fail.
                    AppRunTempStates.sqtz = new Gson().fromJson(infos, new TypeToken<ArrayList<ApplyMsg>>() {
                    }.getType());
                    result = GETFRIENDS_SUCESS + "";
                }
            }

        } catch (Exception e) {
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (mHandler != null) {
            // Both success and failure messages carry msgStr, which is null if parsing stopped
            // early.
            Message mag = mHandler.obtainMessage(Integer.parseInt(result));
            mag.obj = msgStr;
            mHandler.sendMessage(mag);
        }
        super.onPostExecute(result);
    }
}
