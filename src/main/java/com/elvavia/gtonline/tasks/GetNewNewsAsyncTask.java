/*
 * Loads news for one type on an AsyncTask and merges it into the shared AppRunTempStates.news map,
 * keyed by typeid. The request is signed like the other tasks and sent with the newest-news opt
 * code. Whether the cached list is replaced or extended depends on begintime. The map changes on
 * the worker thread before onPostExecute posts the result code to the optional Handler.
 */
package com.elvavia.gtonline.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.elvavia.gtonline.entity.News;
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

public class GetNewNewsAsyncTask extends AsyncTask<Void, Integer, String> {

    /**
     * Returned as decimal text from doInBackground and parsed back in onPostExecute.
     */
    public static final int GETNEWSNEW_SUCESS = 70001;
    public static final int GETNEWSNEW_FAIL = 70002;
    private PhoneInfos phone;
    private String msgStr;
    private Context context;
    private Handler mHandler;
    private String typeid;
    private String begintime;
    private String pagesize;

    public GetNewNewsAsyncTask(@Nullable Context context, @Nullable Handler mHandler, String typeid, String begintime, String pagesize) {
        this.context = context;
        this.mHandler = mHandler;
        this.typeid = typeid;
        this.begintime = begintime;
        this.pagesize = pagesize;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String time = RspBodyBaseBean.getTime();
        if (phone == null) {
            phone = GetPhoneInfos.getPhoneInfo(context);
        }
        String imei = phone.getImei();
        // typeid, begintime and pagesize are inserted as quoted strings, the same as in
        // GetMoreNewsAsyncTask.
        String info = "{\"typeid\":\"" + typeid + "\",\"begintime\":\"" + begintime + "\",\"pagesize\":\"" + pagesize + "\"}";
        String key = MD5.md5(ConstantStrings.MD5_SECRET_KEY + (String) SPUtils.get(context, "pass", ""));
        String body = RspBodyBaseBean.getCrc(time, imei, key, info, (String) SPUtils.get(context, "uid", "-1"));
        String Auth = RspBodyBaseBean.getLogin_Auth(body, time, imei, key, phone.getAppversion(), ConstantStrings.SOURCE_ID, ConstantStrings.VER, (String) SPUtils.get(context, "uid", "-1"), AppRunTempStates.phone.getOs_version());
        String[] values = {ConstantStrings.OPT_GETNEWNEWS, Auth, info};
        String resultStr = HttpUtilsByYcw.doPost(ConstantStrings.names, values, ConstantStrings.INTERNET_HOST);
        L.i("获取最新新闻返回结果" + resultStr);
        // Fail stays unless error is "0", info is non-empty, and both the parse and the merge
        // complete.
        String result = GETNEWSNEW_FAIL + "";
        try {
            JSONObject resultObj = new JSONObject(resultStr);
            String error = resultObj.getString("error");
            String infos = resultObj.getString("info");
            msgStr = resultObj.getString("msg");
            if (error == null || !"0".equals(error)) {
                result = GETNEWSNEW_FAIL + "";
            } else {
                if (infos == null || "".equals(infos)) {
                    result = GETNEWSNEW_FAIL + "";
                } else {
                    Gson gson = new Gson();
                    List<News> newsList = gson.fromJson(infos, new TypeToken<List<News>>() {
                    }.getType());
                    // With an entry present and an empty begintime, the cache is replaced: 20
                    // cached items and 10 returned leave only the 10.
                    if (AppRunTempStates.news.containsKey(typeid) && ("".equals(begintime))) {
                        // Clearing empties the old list object itself, so any code still holding
                        // it also sees it empty.
                        AppRunTempStates.news.get(typeid).clear();
                        AppRunTempStates.news.put(typeid, newsList);
                    } else if (AppRunTempStates.news.containsKey(typeid) && !("".equals(begintime))) {
                        for (int i = 0; i < newsList.size(); i++) {
                            AppRunTempStates.news.get(typeid).add(newsList.get(i));
                        }
                    } else {
                        // With no entry for typeid, the parsed list is stored as is.
                        AppRunTempStates.news.put(typeid, newsList);
                    }
                    result = GETNEWSNEW_SUCESS + "";
                }
            }
        } catch (Exception e) {
            // The exception is only logged; the fail code is returned.
            L.i(e.toString());
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        int resultCode = Integer.parseInt(result);
        if (mHandler != null) {
            Message mag = mHandler.obtainMessage(resultCode);
            // Only failures carry msgStr; on success, obj is left unset.
            if (resultCode == GetNewNewsAsyncTask.GETNEWSNEW_FAIL) {
                mag.obj = msgStr;
            }
            mHandler.sendMessage(mag);
        }
        super.onPostExecute(result);
    }
}
