/*
 * Constants shared by the server tasks and chat code: host addresses, request opt codes, request
 * parameter names, registration limits and message attribute keys. Each task posts three values
 * that match names by position: an OPT_ code, the auth string and the info JSON.
 */
package com.elvavia.gtonline.settings;

import java.io.Serializable;

/**
 * Serializable is declared, yet every member is static, so an instance carries no state.
 */
public class ConstantStrings implements Serializable {
    /*
-----------------------------URL配置-----------------------------------*/
    /** 列车地址及地址 http地址,最好本地写成非固定 */
    public static final String CHEZAI_HOST = System.getProperty("gtonline.chezai_host", "");
    /** 远端地址 http地址 */
    public static final String INTERNET_HOST = System.getProperty("gtonline.internet_host", "http://192.168.2.103/trainland/interface/telInterfaceService");
    /** 网页、上传等地址的根，车上和车下各一个 */
    public static final String cast_intro_trainurl_base = System.getProperty("gtonline.cast_intro_trainurl_base", "");
    public static final String cast_intro_weburl_base = System.getProperty("gtonline.cast_intro_weburl_base", "http://192.168.2.103/");
    /** 12306网站 */
    public static final String T_12306_URL = "https://www.12306.cn/";
    /** 公共邮箱名称与网页地址，下标一一对应 */
    public static final String[] locMailsName = {"网易163邮箱", "QQ邮箱", "新浪邮箱", "网易126邮箱"};
    /**
     * Must keep the same length and order as locMailsName, because index i of both arrays
     * describes the same mailbox.
     */
    public static final String[] localMails = {"https://mail.163.com/", "https://mail.qq.com/", "https://mail.sina.com.cn/", "https://mail.126.com/"};
    /**
     * md5 key
     */
    public static final String MD5_SECRET_KEY = "YOUR_MD5_SECRET_KEY";
    /**
     * 版本号
     */
    public static final String VER = "1.0";
    /**
     * sourceid
     */
    public static final String SOURCE_ID = "0";
    /**
     * 终端操作命令
     */
    public static final String OPT_SENDMSGCODE = "1";//发送验证码
    public static final String OPT_LOGIN = "2";//telLogin登录
    public static final String OPT_GETUSERINFO = "3";//获取用户基本信息
    public static final String OPT_REGISTUSERINFO = "4";//注册用户基本信息
    public static final String OPT_GETNEWSTYPE = "6";//获取新闻类型
    public static final String OPT_GETNEWNEWS = "7";//获取最新新闻
    public static final String OPT_GETEALYNEWS = "8";//获取以前新闻
    public static final String OPT_GETCITYINFOS = "9";//获取城市信息
    public static final String OPT_GETWEATHER = "10";//获取天气信息
    public static final String OPT_GETVIDEOTYPE = "11";//获取视频类型
    public static final String OPT_GETVIDEOLIST = "12";//获取视频列表
    public static final String OPT_GETVIDEODETAIL = "13";//获取视频详情
    public static final String OPT_MUSICTYPE = "14";//获取音乐类型
    public static final String OPT_GETMUSICLIST = "15";//获取音乐列表
    public static final String OPT_ADDFRIENDS = "17";//添加好友
    /**
     * GetFriendsAsyncTask sends OPT_GETFRIENDS, GetCityInfosAsyncTask sends OPT_GETCITYINFOS, and
     * the newer and older news tasks send OPT_GETNEWNEWS and OPT_GETEALYNEWS.
     */
    public static final String OPT_GETFRIENDS = "18";//获取好友

    /** 请求参数名 */
    public static String[] names = {"opt", "auth", "info"};
    /*
    -------------------------接口中使用的参数----------------------------------*/
    public static final int NETWORK_NOTCONNECT = 1000001;// 网络未连接Const_W
    public static final int TIMER_DISCOUNTSUC = 1000002;// 定时器结束
    /*
    --------------------------注册流程----------------------------------*/
    /** 用户名长度为11 */
    public static final int USERNAME_LENGTH = 11;
    /** 短信验证码为4 */
    public static final int YZCODE_LENGTH = 4;
    /** 获取验证码间隔为60s */
    public static final int SENDCODE_TIMECOUNT = 60;
    /*
    --------------------------便签部分----------------------------------*/
    /** 短信过滤字段 */
    public static final String SMS_FILTER = "高铁在线";
    /** crsc wifi 名称 */
    public static final String CRSC_SSID = "crsc";
    /*
    ----------------------------亲友团----------------------------------*/
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String CHAT_ROBOT = "item_robots";
    
    /**
     * when logged from another device
     */
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    /**
     * 消息扩展属性
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

}
