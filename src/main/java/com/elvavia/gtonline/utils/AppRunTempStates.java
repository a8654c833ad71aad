package com.elvavia.gtonline.utils;

import com.elvavia.gtonline.entity.NewsTypes;
import com.elvavia.gtonline.entity.PhoneInfos;
import com.elvavia.gtonline.entity.VideoType;
import com.elvavia.gtonline.entity.Weather;
import com.elvavia.gtonline.entity.im.User;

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

	public static com.elvavia.gtonline.entity.User user;

	public static PhoneInfos phone;

	public static Weather weather;
	
	public static boolean isSendCodeCanClick = true;
	
	public static User hxinUser;
	
	/**
	 * 新闻，子类别列表目录
	 */
	public static Map<String, List> news = new HashMap<String, List>();

	public static Map<String, List> videos = new HashMap<String, List>();

}
