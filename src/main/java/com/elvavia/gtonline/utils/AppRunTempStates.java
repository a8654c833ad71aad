/*
 * Holds app-wide runtime state as public static fields that any class reads and writes directly:
 * connection flags, the logged-in user, and cached content lists. The List fields start null until
 * some code assigns them, while the Map fields start empty and are keyed by a category string.
 * getHost reads isOnTrain, so whatever code sets that flag decides which server later requests go
 * to.
 */
package com.elvavia.gtonline.utils;

import com.elvavia.gtonline.entity.AppEntry;
import com.elvavia.gtonline.entity.AppType;
import com.elvavia.gtonline.entity.ApplyMsg;
import com.elvavia.gtonline.entity.GxdzEntry;
import com.elvavia.gtonline.entity.LineInfos;
import com.elvavia.gtonline.entity.Music;
import com.elvavia.gtonline.entity.MusicType;
import com.elvavia.gtonline.entity.NearByPerson;
import com.elvavia.gtonline.entity.News;
import com.elvavia.gtonline.entity.NewsTypes;
import com.elvavia.gtonline.entity.PhoneInfos;
import com.elvavia.gtonline.entity.ProvinceEntry;
import com.elvavia.gtonline.entity.TrainLineNames;
import com.elvavia.gtonline.entity.Video;
import com.elvavia.gtonline.entity.VideoType;
import com.elvavia.gtonline.entity.Weather;
import com.elvavia.gtonline.entity.im.User;
import com.elvavia.gtonline.settings.ConstantStrings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存放应用运行的一些临时状态
 */

public class AppRunTempStates {

	/**
	 * 当前用户是否在车上
	 */
	public static boolean isOnTrain = false;
	
	/**
	 * 是否连接到局域网
	 */
	public static boolean isConnectedLocalServer = false;
	
	/**
	 * 是否连接到互联网
	 */
	public static boolean isConnectedInternet = false;

	public static List<NewsTypes> newsTypes;
	public static List<VideoType> videosTypes;

	/**
	 * Uses entity.User, while hxinUser below uses the separate entity.im.User type; allFriends
	 * also holds entity.User.
	 */
	public static com.elvavia.gtonline.entity.User user;

	public static PhoneInfos phone;

	public static Weather weather;
	
	public static boolean isSendCodeCanClick = true;

	/** 是否在用手机网络（流量） */
	public static boolean usePhoneNetWork = false;
	
	public static User hxinUser;
	
	/**
	 * 新闻，子类别列表目录
	 */
	public static Map<String, List<News>> news = new HashMap<String, List<News>>();

	/**
	 * Starts as an empty map like news, so callers can look up a key without a null check on the
	 * map itself.
	 */
	public static Map<String, List<Video>> videos = new HashMap<String, List<Video>>();

	public static boolean isLogin2YZX = false;

	public static boolean hasNewSQTZ = false;

	public static List<com.elvavia.gtonline.entity.User> allFriends;

	public static ArrayList<NearByPerson> nearbyFriends;

	/** 好友申请通知 */
	public static ArrayList<ApplyMsg> sqtz;

	public static List<News> syNews;

	public static List<AppType> appTypes;

	public static Map<String, List<AppEntry>> apps = new HashMap<String, List<AppEntry>>();

	public static List<MusicType> musicsTypes;

	public static Map<String, List<Music>> musics = new HashMap<String, List<Music>>();

	public static List<GxdzEntry> gxdzlist;

	public static List<ProvinceEntry> provices;

	/** 当前所在列车 */
	public static LineInfos train;

	public static LineInfos gzTrain;

	/** 关注的线路 */
	public static List<LineInfos> gzLines;

	/** 模糊查询到的车次 */
	public static List<TrainLineNames> mLinesName;

	/**
	 * 请求地址：在车上用车载服务器，否则用互联网服务器
	 */
	public static String getHost() {
		// Evaluated on every call, so flipping isOnTrain takes effect on the next request: with
		// the default false it returns INTERNET_HOST, and after isOnTrain is set to true it
		// returns CHEZAI_HOST.
		return isOnTrain ? ConstantStrings.CHEZAI_HOST : ConstantStrings.INTERNET_HOST;
	}

}
