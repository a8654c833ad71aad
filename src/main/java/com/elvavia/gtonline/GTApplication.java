/*
 * Runs once per process at startup: sets up the shared image loader with its default settings,
 * then stores this device's details in AppRunTempStates.phone so later requests can read them.
 */
package com.elvavia.gtonline;

import android.app.Application;

import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.GetPhoneInfos;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：进程内只需初始化一次的组件
 */
public class GTApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 直接打开的界面不经过闪屏，请求也要读手机信息
		AppRunTempStates.phone = GetPhoneInfos.getPhoneInfo(this);
	}

}
