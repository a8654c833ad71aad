/*
 * Shows a downloadable-app catalogue: a horizontal strip of app categories above a pull-to-refresh
 * list of the apps in the selected category. Startup requests the category list; MyHandler
 * receives each task's result on the main thread, fills the strip, selects the first category and
 * requests its first page. Tapping a category or pulling down reloads page 1, and pulling up asks
 * for the page after the cached ones. Results are read from the shared AppRunTempStates caches,
 * keyed by the current typeid, and one lazily built loading dialog is shown per request and closed
 * by any handler message.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.adapter.MyRefreshView2Adapter;
import com.elvavia.gtonline.adapter.Navigation2Adapter;
import com.elvavia.gtonline.tasks.GetAppsAsyncTask;
import com.elvavia.gtonline.tasks.GetAppsTypeAsyncTask;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.view.NavigationHorizontalScrollView;
import com.elvavia.gtonline.view.NavigationHorizontalScrollView.OnNavigationItemClickListener;
import com.elvavia.gtonline.view.PullToRefreshLayout;
import com.elvavia.gtonline.view.PullToRefreshLayout.OnRefreshListener;
import com.elvavia.gtonline.view.PullableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;

/**
 * 类说明：下载APP Activity
 * 
 *
 */
@ContentView(R.layout.activity_download_app)
public class DownLoadAppActivity extends Activity {
	
	/**
	 * Message codes MyHandler switches on; the two fail codes fall into the default branch, so a
	 * failure only closes the loading dialog.
	 */
	public static final int GETAPPTYPES_SUCESS = 24001;
	public static final int GETAPPTYPES_FAIL = 24002;
	public static final int GETAPPLIST_SUCESS = 25001;
	public static final int GETAPPLIST_FAIL = 25002;
	@ViewInject(R.id.nhs_downloadapp_activity_horizontal_scrollview)
	private NavigationHorizontalScrollView mTypesView;
	@ViewInject(R.id.iv_downloadapp_activity_pre)
	private ImageView mPre;
	@ViewInject(R.id.iv_downloadapp_activity_next)
	private ImageView mForward;
	@ViewInject(R.id.ib_downloadapp_activity_backbtn)
	private ImageButton mBacBtn;
	@ViewInject(R.id.lv_downloadapp_activity_newslist)
	private PullableListView mListView;
	@ViewInject(R.id.prl_downloadapp_activity_contrainer)
	private PullToRefreshLayout contraner;
	/**
	 * Built with the no-argument Handler constructor while the activity is constructed on the main
	 * thread, so result messages run on the UI thread.
	 */
	private MyHandler mHandler = new MyHandler();
	private Navigation2Adapter adapter ;
	private MyRefreshView2Adapter appAdapter ;
	private Dialog dialog;

	private GetAppsTypeAsyncTask typeTask;
	private GetAppsAsyncTask appTask;
	private int pageindex = 1;
	/**
	 * Code of the selected category, used as the key into AppRunTempStates.apps; set by a category
	 * tap and by the first category-list success.
	 */
	private String typeid;
	private GetAppsAsyncTask appsTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setTitleBarTracefrm();
		getAppsTypes();
		initViewsState();
	}
	
	private void initViewsState() {
		mTypesView.setImageView(mPre, mForward);
		mTypesView.setOnNavigationItemClickListener(new OnNavigationItemClickListener() {
			
			@Override
			public void click(int position) {
				// position indexes AppRunTempStates.appTypes, the same list the strip's adapter is
				// built from.
				typeid = AppRunTempStates.appTypes.get(position).getTypeCode();
				getApps(typeid);
			}
		});
		contraner.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				getApps(typeid);
				// The pull indicator is closed at once, not when the request returns.
				pullToRefreshLayout.refreshFinish(0);
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				getMoreApps(typeid);
				pullToRefreshLayout.refreshFinish(0);
			}
		});
	}
	
	/**
	 * 第一次加载应用
	 * @param appType 应用种类ID
	 */
	private void getApps(String appType){
		showDialog();
		// Always page "1" with a page size of "10", so a reload replaces what is shown.
		appTask = new GetAppsAsyncTask(DownLoadAppActivity.this, mHandler, appType, "1", "10");
		appTask.execute();
	}
	
	/**
	 * 加载更多应用
	 * @param appType 应用种类ID
	 */
	private void getMoreApps(String appType){
		// Paging starts only once at least 10 apps are cached for this type; with fewer, pulling
		// up sends no request.
		if (AppRunTempStates.apps.get(appType) != null && AppRunTempStates.apps.get(appType).size() > 9) {
			// pageindex becomes the number of pages already cached, a partial last page included.
			pageindex = (AppRunTempStates.apps.get(appType).size() + 9) / 10;
			// Example: 23 cached apps give pageindex 3, so page "4" of size "10" is requested.
			// Unlike getApps, no dialog is shown here.
			appTask = new GetAppsAsyncTask(DownLoadAppActivity.this, mHandler, appType, (pageindex + 1)+"", "10");
			appTask.execute();
		}
	}
	

	private void getAppsTypes(){
		showDialog();
		typeTask = new GetAppsTypeAsyncTask(DownLoadAppActivity.this, mHandler);
		typeTask.execute();
	}

	/**
	 * 类说明：Handler
	 * 
	 *
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message, success or failure, closes the dialog first.
			dismissDialog();
			switch (msg.what) {
			case GETAPPTYPES_SUCESS:
				adapter = new Navigation2Adapter(AppRunTempStates.appTypes, DownLoadAppActivity.this);
				mTypesView.setAdapter(adapter);
				// Needs at least one category; get(0) throws IndexOutOfBoundsException on an empty
				// list.
				typeid = AppRunTempStates.appTypes.get(0).getTypeCode();
				// pageindex is still 1 here unless a load-more has already run.
				appsTask = new GetAppsAsyncTask(DownLoadAppActivity.this, mHandler, typeid, pageindex+ "", "10");
				appsTask.execute();
				break;

			case GETAPPLIST_SUCESS:
				// Builds a fresh adapter over the cached list for the current type on every
				// success, so the list returns to its top.
				appAdapter = new MyRefreshView2Adapter(DownLoadAppActivity.this, AppRunTempStates.apps.get(typeid));
				mListView.setAdapter(appAdapter);
				break;
			default:
				break;
			}
		}
	}


	@OnClick({ R.id.ib_downloadapp_activity_backbtn })
	public void OnViewsClicked(View view) {
		switch (view.getId()) {
		case R.id.ib_downloadapp_activity_backbtn:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void showDialog(){
		// Built once and reused, so repeated requests never stack dialogs.
		if(dialog==null){
			dialog = CommonUtil.createLoadingDialog(this,getString(R.string.text_login_activity_body_logining),true);
		}
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	/**
	 * 设置沉浸式标题栏
	 */
	private void setTitleBarTracefrm() {
		// API 19 and above.
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			// 设置窗体flag：半透明状态栏
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 半透明导航栏
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rl_downloadapp_activity_title);
			// Pushes the title below the translucent status bar; 5 px of extra space on top of the
			// bar height.
			titleBar.setPadding(0, 5 + getStatusBarHeight(), 0, 0);
		}
	}

	/**
	 * 获取statusBarHeight高度
	 * 
	 * @return 状态栏高度
	 */
	public int getStatusBarHeight() {
		/**
		 * 通过反射获取状态栏高度
		 * */
		int statusBarHeight = 0;
		try {
			// Reads the integer resource id from the framework's internal dimen class, then
			// resolves it to pixels; any failure is caught and 0 is returned, leaving a 5 px
			// padding.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = this.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
}
