/*
 * Shows six image buttons, each of which opens a fixed website in whatever app handles
 * ACTION_VIEW, plus a back button. Every click reaches one xUtils @OnClick handler that switches
 * on the view id. No page is loaded inside the app, and the only state kept is the last intent and
 * address built.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elvavia.gtonline.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;

/**
 *@FileName: WebSitesActivity.java
 *
 *@Description: 合作航空集团网站展示
 *
 */
@ContentView(R.layout.activity_websiteshezuo)
public class WebSitesActivity extends Activity {

	/**
	 * 返回按钮
	 */
	@ViewInject(R.id.ib_websites_activity_backbtn)
	private ImageButton mBackBtn;
	/**
	 * 分为6类，国航，南航，东航，海航，吉祥，联合
	 */
	@ViewInject(R.id.ib_websites_activity_video)
	private ImageButton mGjhk;
	/**
	 * Each button is tied to its website by view id in OnViewsClicked, not through these fields.
	 */
	@ViewInject(R.id.ib_websites_activity_tonews)
	private ImageButton mNfhk;
	@ViewInject(R.id.ib_websites_activity_toweather)
	private ImageButton mDfhk;
	@ViewInject(R.id.ib_websites_activity_music)
	private ImageButton mHnhk;
	@ViewInject(R.id.ib_websites_activity_trainlocation)
	private ImageButton mJxhk;
	@ViewInject(R.id.ib_websites_activity_gxdz)
	private ImageButton mLhhk;
	/**
	 * 跳转网站的intent
	 */
	private Intent intent;
	/**
	 * 存放跳转的链接
	 */
	private Uri url;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection also sets the content view, so it must run before setTitleBarTracefrm looks up
		// the title layout.
		ViewUtils.inject(this);
		setTitleBarTracefrm();
	}
	
	
	/**
	 * Only ids listed here reach the handler, and each one needs a matching case below; an id with
	 * no case falls through the switch and does nothing.
	 */
	@OnClick({ R.id.ib_websites_activity_backbtn,
			R.id.ib_websites_activity_video,
			R.id.ib_websites_activity_tonews,
			R.id.ib_websites_activity_toweather,
			R.id.ib_websites_activity_music,
			R.id.ib_websites_activity_trainlocation,
			R.id.ib_websites_activity_gxdz })
	public void OnViewsClicked(View v) {
		// The back id finishes the screen, and each of the six other ids maps to exactly one
		// address.
		switch (v.getId()) {
		case R.id.ib_websites_activity_backbtn:
			// 销毁当前活动
			finish();
			break;
		case R.id.ib_websites_activity_video:
			intent = new Intent();     
            url = Uri.parse("http://www.airchina.com.cn/");     
            // An ACTION_VIEW intent with an http Uri lets the system pick a browser; if no app can
            // handle it, startActivity throws ActivityNotFoundException.
            intent = new Intent(Intent.ACTION_VIEW,url);     
            startActivity(intent); 
			break;
		case R.id.ib_websites_activity_tonews:
			intent = new Intent();     
            url = Uri.parse("http://www.csair.com");     
            intent = new Intent(Intent.ACTION_VIEW,url);     
            startActivity(intent); 
			break;
		case R.id.ib_websites_activity_toweather:
			intent = new Intent();     
            url = Uri.parse("http://www.ceair.com");     
            intent = new Intent(Intent.ACTION_VIEW,url);     
            startActivity(intent); 
			break;
		case R.id.ib_websites_activity_music:
			intent = new Intent();     
            url = Uri.parse("http://www.hnair.com/");     
            intent = new Intent(Intent.ACTION_VIEW,url);     
            startActivity(intent); 
			break;
		case R.id.ib_websites_activity_trainlocation:
			intent = new Intent();     
            url = Uri.parse("http://www.juneyaoair.com/");     
            intent = new Intent(Intent.ACTION_VIEW,url);     
            startActivity(intent); 
			break;
		case R.id.ib_websites_activity_gxdz:
			intent = new Intent();     
            url = Uri.parse("http://kn.ceair.com");     
            intent = new Intent(Intent.ACTION_VIEW,url);     
            // Each case starts a separate activity and leaves this screen open, so Back returns
            // here from the site.
            startActivity(intent); 
			break;
		}
	}
	
	/**
	 * 为了美观此处设置透明状态栏
	 */
	private void setTitleBarTracefrm() {
		// 设置透明状态栏,这个只支持4.4及以上版本
		if (Build.VERSION.SDK_INT > 18) {
			// 透明状态栏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 透明导航栏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// On API 19 and up the content sits under the translucent status bar, so the title is
			// padded down by that bar's height plus 5 px.
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_websites_activity_title);
			//设置距离上方样式
			relativeLayout.setPadding(0, getStatusBarHeight() + 5, 0, 0);
		}
	}

	/**
	 * 获取状态栏高度
	 * 
	 * @return
	 */
	public int getStatusBarHeight() {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, sbar = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			// getDimensionPixelSize turns the reflected resource id into pixels for this device;
			// any reflection failure is printed and 0 is returned.
			sbar = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return sbar;
	}
}
