/*
 * Shows a splash screen, records phone info, and on each resume checks the network before opening
 * MainActivity. When connected, it stores the network type and train flags in AppRunTempStates and
 * waits 2 seconds. Without a connection it toasts, waits 2 seconds and opens the network settings.
 * Once isOpenSetting is set, the next resume skips the check and goes straight to the main screen.
 * Waits run on a background thread that posts to MyHandler, which performs the navigation on the
 * main thread.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elvavia.gtonline.MainActivity;
import com.elvavia.gtonline.R;
import com.elvavia.gtonline.settings.ConstantStrings;
import com.elvavia.gtonline.utils.AppCommonUtils;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.GetPhoneInfos;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.NetUtils;
import com.elvavia.gtonline.utils.T;

/**
 * 闪屏
 */
public class SplishActivity extends Activity {
	private static final int TO_SETTINGS = 1;
	private static final int TO_MAINACT = 2;

	private MyHandler mHandler = new MyHandler();
	private Intent intent;
	/**
	 * Set once the settings screen has been opened. Afterwards onResume skips the network check
	 * and the settings are not opened again.
	 */
	private boolean isOpenSetting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splish);
		init();
		setTitleBarTracefrm();
	}

	private void init() {
		AppRunTempStates.phone = GetPhoneInfos.getPhoneInfo(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isOpenSetting) {
			toWait(TO_MAINACT);
		} else {
			checkNetWork();
		}
	}

	/**
	 * 检查网络连接情况
	 */
	private void checkNetWork() {
		if (NetUtils.isConnected(this)) {
			// True when connected through something other than wifi.
			AppRunTempStates.usePhoneNetWork = !NetUtils.isWifi(this);
			if (NetUtils.isWifi(this)) {
				String ssid = getConnectedSSid();
				L.i("ssid:" + ssid);
				// The flag is only ever set to true here; a non-matching SSID leaves any earlier
				// value unchanged.
				if (AppCommonUtils.isOnTrain(ssid)) {
					AppRunTempStates.isOnTrain = true;
				}
			}
			toWait(TO_MAINACT);
		} else {
			mHandler.sendEmptyMessage(ConstantStrings.NETWORK_NOTCONNECT);
		}
	}

	/**
	 * 联网成功，获取当前wifi热点SSid
	 */
	private String getConnectedSSid() {
		return NetUtils.getConnectedSSid(this);
	}

	private void toWait(final int what) {
		new Thread() {
			public void run() {
				try {
					// An interruption is ignored and the message is still sent after it.
					sleep(2000);
				} catch (InterruptedException e) {
				}
				//不能直接进行activity的跳转，来自子线程
				mHandler.sendEmptyMessage(what);
			}
		}.start();
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TO_SETTINGS:
				NetUtils.openSetting(SplishActivity.this);
				isOpenSetting = true;
				break;
			case TO_MAINACT:
				// 等待中离开又回来会再等一次，只打开一次主界面；已退出则不打开
				if (isFinishing()) {
					break;
				}
				intent = new Intent(SplishActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case ConstantStrings.NETWORK_NOTCONNECT:
				T.showShort(SplishActivity.this, R.string.t_splish_activity_nonetwork);
				// Avoids scheduling a second settings launch if this message repeats.
				if (!isOpenSetting) toWait(TO_SETTINGS);
				break;
			default:
				break;
			}
		}
	}

	private void setTitleBarTracefrm() {
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			// Translucent status bar
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_activity_splish_total);
			// The splash content goes under the translucent status bar with no padding, unlike the
			// titled screens.
			relativeLayout.setPadding(0, 0, 0, 0);
		}
	}

}
