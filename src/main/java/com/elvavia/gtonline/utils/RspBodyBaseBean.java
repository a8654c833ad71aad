/*
 * Assembles JSON request bodies as strings, one static method per server method, by direct
 * concatenation in a fixed field order. It also supplies the device ID, a yyyyMMddHHmmss timestamp
 * and an MD5 check value built from those fields. Most values go between quotes verbatim, so they
 * must not contain quote or backslash characters; only password and querystr pass through
 * JSONObject.quote.
 */
package com.elvavia.gtonline.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Rsp报文body部分bean，根据不同方法实现bean
 */
public class RspBodyBaseBean {

	// login_Auth接入协议，拼装认证报文
	public static String getLogin_Auth(String crc, String time_stamp, String imei, String appkey, String app_version, String source_id, String ver, String uid, String os_version) {
		// loginType and os are the constants "1" and "android", and os_version comes from the
		// caller. A null argument becomes the text null inside quotes, for example "uid":"null".
		return "{\"loginType\":" + "\"1\"" + "," + "\"app_key\":" + "\"" + appkey + "\"" + "," + "\"imei\":" + "\"" + imei + "\"" + "," + "\"os\":" + "\"android\"" + "," + "\"os_version\":" + "\""
				+ os_version + "\"" + "," + "\"app_version\":" + "\"" + app_version + "\"" + "," + "\"source_id\":" + "\"" + source_id + "\"" + "," + "\"ver\":" + "\"" + ver + "\"" + "," + "\"uid\":" + "\"" + uid
				+ "\"" + "," + "\"crc\":" + "\"" + crc + "\"" + "," + "\"time_stamp\":" + "\"" + time_stamp + "\"}";
	}

	// auth拼装认证报文
	public static String getAuth(String crc, String time_stamp, String imei, String uid, String appkey, String app_version, String source_id, String ver) {
		// Writes the same fields as getLogin_Auth, but os_version is fixed at "4.0" and uid is the
		// fourth parameter instead of the eighth.
		return "{\"loginType\":" + "\"1\"" + "," + "\"app_key\":" + "\"" + appkey + "\"" + "," + "\"imei\":" + "\"" + imei + "\"" + "," + "\"os\":" + "\"android\"" + "," + "\"os_version\":" + "\"4.0\""
				+ "," + "\"app_version\":" + "\"" + app_version + "\"" + "," + "\"source_id\":" + "\"" + source_id + "\"" + "," + "\"ver\":" + "\"" + ver + "\"" + "," + "\"uid\":" + "\"" + uid + "\"" + ","
				+ "\"crc\":" + "\"" + crc + "\"" + "," + "\"time_stamp\":" + "\"" + time_stamp + "\"}";
	}

	// login_login方法body
	public static String getLogin_Info(String mobile, String checkcode) {
		return "{\"mobile\":" + "\"" + mobile + "\"" + "," + "\"checkcode\":" + "\"" + checkcode + "\"}";
	}

	// login_yzCode方法body
	public static String getYzCode_info(String phone) {
		return "{\"phone\":" + "\"" + phone + "\"}";
	}

	// login_regist方法body
	public static String getRegist_info(String mobile, String password) {
		// JSONObject.quote adds the surrounding quotes itself and escapes the content, so a
		// password ab"c is written as "ab\"c" and still parses.
		return "{\"mobile\":" + "\"" + mobile + "\"" + "," + "\"password\":" + JSONObject.quote(password) + "}";
	}

	// device_addDev方法body
	public static String getAddDev_info(String uid, String devSn, String deviceType, String userId, String deviceName, String sosNumber, String deviceState, String deviceValidate, String deviceInvalidate,
			String uploadId) {
		// All ten values are emitted as quoted strings in parameter order, with no type
		// conversion.
		return "{\"uid\":" + "\"" + uid + "\"," + "\"devSn\":" + "\"" + devSn + "\"," + "\"deviceType\":" + "\"" + deviceType + "\"," + "\"userId\":" + "\"" + userId + "\"," + "\"deviceName\":" + "\""
				+ deviceName + "\"," + "\"sosNumber\":" + "\"" + sosNumber + "\"," + "\"deviceState\":" + "\"" + deviceState + "\"," + "\"deviceValidate\":" + "\"" + deviceValidate + "\","
				+ "\"deviceInvalidate\":" + "\"" + deviceInvalidate + "\"," + "\"uploadId\":" + "\"" + uploadId + "\"}";
	}

	// device_devList方法body
	public static String getDevList_info(String uid, String isOwner) {
		return "{\"uid\":" + "\"" + uid + "\"," + "\"isOwner\":" + "\"" + isOwner + "\"}";
	}
	
	// device_devInfo方法body
	public static String getDevInfo_info(String deviceid) {
		return "{\"deviceid\":" + "\"" + deviceid + "\"}";
	}
	
	//device_weiLanInfo方法body
	public static String getWeiLaninfo_info(String uid,String deviceid) {
		// Writes deviceid before uid, even though the parameters take uid first.
		return "{\"deviceid\":" + "\"" + deviceid + "\","+ "\"uid\":" + "\"" +uid + "\"}";
	}
	
	//只含uid的通用body
	public static String getCommonInfo_info(String uid) {
		return "{\"uid\":" + "\"" +uid + "\"}";
	}
	
	//device_timeLine方法body
	public static String getTimeLine_info(String deviceid,String date) {
		return "{\"deviceid\":" + "\"" +deviceid + "\"," + "\"date\":" + "\"" +date  + "\"}";
	}
	
	//user_serchFri方法body
	public static String serchFri_info(String querystr,String uid) {
		// querystr goes through JSONObject.quote, so any search text stays valid JSON; uid is
		// inserted verbatim.
		return "{\"querystr\":" + JSONObject.quote(querystr) + "," + "\"uid\":" + "\"" +uid  + "\"}";
	}
	
	//user_addGuanlian方法body
	public static String addGuanlian_info(String fromuid,String touid,String touidpsw) {
		return "{\"fromuid\":" + "\"" + fromuid + "\"," + "\"touid\":" + "\"" + touid + "\","+ "\"touidpsw\":" + "\"" + touidpsw + "\"}";
	}
	
	//user_addFri方法body
	
	public static String addFri_info(String fromuid,String touid,int type) {
		// The int type is emitted as a quoted string, so type 2 becomes "type":"2".
		return "{\"fromuid\":" + "\"" + fromuid + "\"," + "\"touid\":" + "\"" + touid  + "\","+ "\"type\":" + "\"" + type + "\"}";
	}
	
	//user_delFri方法body
	
	public static String delFri_info(String fromuid,String touid) {
		return "{\"fromuid\":" + "\"" + fromuid + "\"," + "\"touid\":" + "\"" + touid + "\"}";
	}
	
	//user_agreeOrNot方法body
	
	public static String agreeOrNot_info(String id,String isagree) {
		return "{\"id\":" + "\"" + id + "\"," + "\"isagree\":" + "\"" + isagree + "\"}";
	}
	
	//user_getFris方法body
	public static String getFris_info(String uid,int type) {
		// As in addFri_info, the int type becomes a quoted string, e.g. "type":"1".
		return "{\"uid\":" + "\"" + uid  + "\","+ "\"type\":" + "\"" + type + "\"}";
	}
	
	//get_zujiByTime方法body
	public static String getZujiByTime_info(String deviceid,String starttime,String endtime) {
		return "{\"deviceid\":" + "\"" + deviceid  + "\","+  "\"starttime\":" + "\"" + starttime  + "\","+ "\"endtime\":" + "\"" + endtime + "\"}";
	}
		
	//get_hotlinesinfo方法body
	public static String getHotLinesinfo_info(String uid,String begintime,String pagesize) {
		return "{\"uid\":" + "\"" + uid  + "\","+  "\"begintime\":" + "\"" + begintime  + "\","+ "\"pagesize\":" + "\"" + pagesize + "\"}";
	}
	
	//get_hotUsersinfo方法body
	public static String getHotUsersinfo_info(String uid,String usercount) {
		return "{\"uid\":" + "\"" + uid  + "\","+  "\"usercount\":" + "\"" + usercount + "\"}";
	}

	
	//user_gonggaoList方法body
	public static String getPublicNoticeinfo_info(String uid) {
		// Produces exactly the same body as getCommonInfo_info.
		return "{\"uid\":" + "\"" + uid + "\"}";
	}
	
	//user_getMoreGgsList方法body
	public static String getMorePublicNoticeinfo_info(String uid,String begintime,String pagesize) {
		return "{\"uid\":" + "\"" + uid  + "\","+  "\"begintime\":" + "\"" + begintime  + "\","+ "\"pagesize\":" + "\"" + pagesize + "\"}";
	}

	/**
	 * 获取手机设备唯一码
	 */
	public static String getIMEI(Context context) {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// getDeviceId requires the phone-state permission and can return null on devices without
		// telephony.
		return mTelephonyMgr.getDeviceId();
	}

	/**
	 * 获取当前系统时间
	 */
	public static String getTime() {
		// Produces a 14-digit string of year, month, day, 24-hour hour, minute and second in the
		// default time zone. A new formatter is made on each call because SimpleDateFormat is not
		// thread-safe.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return sDateFormat.format(new Date());
	}

	/**
	 * 根据报文字段获取crc校验码
	 */
	public static String getCrc(String time, String imei, String key, String info, String uid) {
		// Hashes the fields in the order time, imei, uid, key, info, which differs from the
		// parameter order. With time "t", imei "i", uid "u", key "k" and info "x", the hashed text
		// is "tiukx", and changing that order changes every check value.
		return MD5.md5(time + imei + uid + key + info);
	}

}
