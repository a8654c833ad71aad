/*
 * Offers shortcuts from a menu screen: back, a site navigation page, the 12306 site in an external
 * browser, an app download page and an app introduction page. Every click, back included, first
 * checks the login state and opens LoginActivity instead when no user is logged in. onCreate
 * starts GetIntroUrlAsyncTask, and MyHandler stores the returned URL in aboutUrl. Until that
 * arrives the introduction button shows a no-connection toast. The download row is visible only
 * while AppRunTempStates.isOnTrain is true.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.settings.ConstantStrings;
import com.elvavia.gtonline.tasks.GetIntroUrlAsyncTask;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.SPUtils;
import com.elvavia.gtonline.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_moreactions)
public class MoreActionsActivity extends Activity {

	@ViewInject(R.id.ib_moreactions_activity_backbtn)
	private ImageButton mBackBtn;
	@ViewInject(R.id.ib_moreactions_activity_website)
	private ImageButton mWebsite;
	@ViewInject(R.id.ib_moreactions_activity_12306)
	private ImageButton mT12306;
	private ImageButton mGxdz;
	@ViewInject(R.id.ib_moreactions_activity_appdown)
	private ImageButton mAppdownload;
	@ViewInject(R.id.ib_moreactions_activity_introduction)
	private ImageButton mIntroduction;
	@ViewInject(R.id.rl_moreactions_activity_appdown)
	private RelativeLayout mDownLoadApp;

	private Intent intent;
	/**
	 * Empty until a GETINTROURL_SUCESS message arrives; the introduction button tests for this.
	 */
	private String aboutUrl = "";
	private MyHandler mHandler = new MyHandler();
	private GetIntroUrlAsyncTask introTask;
	/**
	 * Codes that MyHandler switches on for the introduction URL result.
	 */
	public static final int GETINTROURL_SUCESS = 47001;
	public static final int GETINTROURL_FAIL = 47002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setTitleBarTracefrm();
		initViewsStates();
		// Runs once per creation; a failed fetch is not retried on this screen.
		getIntroUrl();
	}

	/**
	 * 状态初始化，设置下载APP按钮是否显示
	 */
	private void initViewsStates() {
		// INVISIBLE hides the download row but keeps its space in the layout.
		if (AppRunTempStates.isOnTrain) {
			mDownLoadApp.setVisibility(View.VISIBLE);
		} else {
			mDownLoadApp.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获取APP简介界面URL
	 */
	private void getIntroUrl() {
		// A new task instance is built unless one is already running, because an AsyncTask can
		// only execute once.
		if (introTask == null
				|| introTask.getStatus() != AsyncTask.Status.RUNNING) {
			introTask = new GetIntroUrlAsyncTask(this, mHandler);
			introTask.execute();
		}
	}

	@OnClick({ R.id.ib_moreactions_activity_backbtn,
			R.id.ib_moreactions_activity_introduction,
			R.id.ib_moreactions_activity_website,
			R.id.ib_moreactions_activity_12306,
			R.id.ib_moreactions_activity_appdown })
	public void onViewsClicked(View v) {

		// 校验登录状态
		if (!SPUtils.isLogin(this)) {
			// The login check comes before the switch, so a logged-out user tapping back is sent
			// to login rather than leaving this screen.
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			switch (v.getId()) {
			// 返回主页面
			case R.id.ib_moreactions_activity_backbtn:
				finish();
				break;
			// 进入网站导航页面
			case R.id.ib_moreactions_activity_website:
				intent = new Intent(this, WebSitesActivity.class);
				startActivity(intent);
				break;
			// 外部浏览器12306网站
			case R.id.ib_moreactions_activity_12306:
				intent = new Intent();
				// Opens the constant 12306 address in whatever app handles ACTION_VIEW for that
				// URI.
				Uri url = Uri.parse(ConstantStrings.T_12306_URL);
				intent = new Intent(Intent.ACTION_VIEW, url);
				startActivity(intent);
				break;
			// 进入下载APP页面
			case R.id.ib_moreactions_activity_appdown:
				intent = new Intent(this, DownLoadAppActivity.class);
				startActivity(intent);
				break;
			// APP简介
			case R.id.ib_moreactions_activity_introduction:
				if (aboutUrl != null && !"".equals(aboutUrl)) {
					intent = new Intent(this, ShowNewsActivity.class);
					// ShowNewsActivity is given the fetched URL under "url" and the about title
					// under "title".
					intent.putExtra("url", aboutUrl);
					intent.putExtra(
							"title",
							getResources().getString(
									R.string.text_moreactions_activity_body_abouttitle));
					startActivity(intent);
				} else {
					// 没有网络提示
					T.showShort(this, R.string.text_moreactions_activity_body_noconnection);
				}
				break;
			}
		}
	}

	/**
	 * 处理透明状态栏
	 */
	private void setTitleBarTracefrm() {
		// 4.4以上
		if (Build.VERSION.SDK_INT > 18) {
			// On API 19 and higher the bars are made translucent, so the title bar gets top
			// padding of the status bar height plus 5 px.
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// 获取需要动态的view并且调节其高度
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_moreactions_activity_title);
			// 调整其value值
			relativeLayout.setPadding(0, getStatusBarHeight() + 5, 0, 0);
		}
	}

	/**
	 * 获取状态栏的高度
	 * 
	 * @return
	 */
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			// Reads the internal status_bar_height dimension by reflection; any failure returns 0,
			// giving 5 px of padding.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			int x = Integer.parseInt(c.getField("status_bar_height").get(obj)
					.toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 获取APP简介Url 成功
			case GETINTROURL_SUCESS:
				// msg.obj is taken as the URL string and enables the introduction button.
				aboutUrl = (String) msg.obj;
				break;
			// 获取APP简介Url 失败
			case GETINTROURL_FAIL:
				// On failure, msg.obj is shown as the toast text and aboutUrl keeps its previous
				// value.
				T.showShort(MoreActionsActivity.this, (CharSequence) msg.obj);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (introTask != null) {
			// cancel(true) stops the fetch if it is still running and allows its thread to be
			// interrupted.
			introTask.cancel(true);
		}
	}
}
