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
		// 不经启动页直接打开的界面（如音乐、段子）请求时也要用到手机信息
		AppRunTempStates.phone = GetPhoneInfos.getPhoneInfo(this);
	}

}
