/*
 * Shows the app's "about" screen with links to business info, feedback, usage notes and an update
 * check. onCreate starts a task that fetches the usage-notes URL, and the check-version row starts
 * an update-check task. Both tasks report back through MyHandler, which stores the URL or decides
 * whether to offer an update. Message codes sent by those tasks must match the constants declared
 * here, and MyHandler also sends NO_NEWVERSION_FOUND to itself. On API 19 and later the title bar
 * is padded below a translucent status bar.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.AppVersion;
import com.elvavia.gtonline.tasks.CheckUpdateAsyncTask;
import com.elvavia.gtonline.tasks.GetIntroUrlAsyncTask;
import com.elvavia.gtonline.utils.AppUtils;
import com.elvavia.gtonline.utils.T;
import com.elvavia.gtonline.utils.UpdateManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;

@ContentView(R.layout.activity_aboutgtonline)
public class AboutGTonlineActivity extends Activity {

	public static final int CHECKUPDATE_SUCESS = 1000004;
	public static final int CHECKUPDATE_FAIL = 1000005;
	public static final int GETINTROURL_SUCESS = 47001;
	public static final int GETINTROURL_FAIL = 47002;
	/**
	 * Posted by MyHandler to itself, so its value must not clash with any code the tasks send.
	 */
	public static final int NO_NEWVERSION_FOUND = 0;
	/**
	 * Created with the activity, so it runs on the main thread and can update views.
	 */
	private MyHandler mHandler = new MyHandler();
	@ViewInject(R.id.ib_aboutgtonline_activity_backbtn)
	private ImageButton mBackBtn;
	@ViewInject(R.id.ll_aboutgtonline_activity_business)
	private LinearLayout mBusiness;
	@ViewInject(R.id.tv_aboutgtonline_activity_version)
	private TextView mVersion;
	@ViewInject(R.id.ll_aboutgtonline_activity_checkversion)
	private LinearLayout mCheckVersion;
	@ViewInject(R.id.ll_aboutgtonline_activity_yjfk)
	private LinearLayout mProblem;
	@ViewInject(R.id.ll_aboutgtonline_activity_sysm)
	private LinearLayout mUseNotice;
	private Intent intent;
	/**
	 * Stays empty until GETINTROURL_SUCESS arrives; the usage-notes click treats empty or null as
	 * not yet loaded and shows a no-connection toast.
	 */
	private String aboutUrl = "";
	private GetIntroUrlAsyncTask introTask;
	private CheckUpdateAsyncTask checkTask;
	private UpdateManager mUpdateManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the next two calls, which use findViewById and the injected mVersion.
		ViewUtils.inject(this);
		setTitleBarTracefrm();
		initViewsStates();
		getIntroUrl();
	}
	
	/**
	 * 请求服务器获取url
	 */
	private void getIntroUrl(){
		// A finished AsyncTask cannot be executed again, so a new instance is made unless the
		// previous one is still RUNNING, which blocks duplicate requests.
		if(introTask == null || introTask.getStatus() != android.os.AsyncTask.Status.RUNNING){
			introTask = new GetIntroUrlAsyncTask(this, mHandler);
			introTask.execute();
		}
	}
	
	private void initViewsStates() {
		mVersion.setText(getResources().getText(R.string.text_yijianfankui_activity_fankui_version));
	}

	@OnClick({R.id.ib_aboutgtonline_activity_backbtn,R.id.ll_aboutgtonline_activity_business,R.id.ll_aboutgtonline_activity_checkversion,R.id.ll_aboutgtonline_activity_yjfk,R.id.ll_aboutgtonline_activity_sysm})
	public void onViewsClicked(View view){
		switch (view.getId()) {
		case R.id.ib_aboutgtonline_activity_backbtn:
			finish();
			break;
		case R.id.ll_aboutgtonline_activity_sysm:
			if(aboutUrl==null||"".equals(aboutUrl)){
				T.showShort(this, R.string.text_moreactions_activity_body_noconnection);
			}else{
				intent = new Intent(this, ShowNewsActivity.class);
				intent.putExtra("url", aboutUrl);
				intent.putExtra("title", getResources().getString(
						R.string.text_moreactions_activity_body_shiysm));
				startActivity(intent);
			}
			break;
		case R.id.ll_aboutgtonline_activity_yjfk:
			Intent intent1 = new Intent(this,YJFKActivity.class);
			startActivity(intent1);
			break;
		case R.id.ll_aboutgtonline_activity_business:
			Intent intent = new Intent(this,BusenissActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_aboutgtonline_activity_checkversion:
			/**
			 * 请求服务器获取检查升级
			 */
			checkUpdate();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求服务器异步任务获取检查版本
	 */
	private void checkUpdate(){
		if(checkTask == null || checkTask.getStatus() != android.os.AsyncTask.Status.RUNNING){
			checkTask = new CheckUpdateAsyncTask(this, mHandler);
			checkTask.execute();
		}
	}
	
	/**
	 * Compares dot-separated segments numerically after stripping non-digits, with missing
	 * segments counting as 0. For example, "1.9" against "1.10" gives 9 < 10, so true; "2.0"
	 * against "2.0.1" gives 0 < 1 at the third segment, so true; equal versions return false.
	 */
	private boolean isNeedUpdate(AppVersion version) {
		// 版本号逐段按数字比较，如 1.10 比 1.9 新
		String[] current = AppUtils.getVersionName(AboutGTonlineActivity.this).split("\\.");
		String[] latest = version.getApkVersion().split("\\.");
		for (int i = 0; i < Math.max(current.length, latest.length); i++) {
			// The "0" prefix lets a segment with no digits, such as "" or "b", parse as 0 instead
			// of throwing.
			int c = i < current.length ? Integer.parseInt("0" + current[i].replaceAll("\\D", "")) : 0;
			int l = i < latest.length ? Integer.parseInt("0" + latest[i].replaceAll("\\D", "")) : 0;
			if (c != l) {
				return c < l;
			}
		}
		return false;
	}
	
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETINTROURL_SUCESS:
				// Cached for later clicks on the usage-notes row.
				aboutUrl = (String) msg.obj;
				break;
			case CHECKUPDATE_SUCESS:
				/**
				 * 判断是否需要升级
				 */
				//当新版本返回不为空，并且版本号大于当前版本版本号时弹出更新提醒对话框；否则，提示用户没有新版本。
				AppVersion version = (AppVersion) msg.obj;
				// A null version and a version that is not newer both end in the same "already
				// newest" toast.
				if(version != null){
					if(isNeedUpdate(version)){
						mUpdateManager = new UpdateManager(AboutGTonlineActivity.this, version.getDownloadUrl(), version);
						//检查软件更新
						mUpdateManager.checkUpdateInfo();
					}else{
						// Sent as a separate message, so the toast appears on a later pass of the
						// main loop.
						mHandler.sendEmptyMessage(NO_NEWVERSION_FOUND);
					}
				}else{
					mHandler.sendEmptyMessage(NO_NEWVERSION_FOUND);
				}
				break;
			case CHECKUPDATE_FAIL:
			case GETINTROURL_FAIL:
				// Both fail codes are expected to carry a text message in obj.
				T.showShort(AboutGTonlineActivity.this, (CharSequence)msg.obj);
				break;	
			case NO_NEWVERSION_FOUND:
				T.showShort(AboutGTonlineActivity.this, R.string.text_selfcenter_frgment_body_isnewversion);
				break;			
			default:
				break;
			}
		}
	} 
	
	/* 沉浸式状态栏 */
	private void setTitleBarTracefrm() {
		// Translucent status and navigation flags exist from API 19 onward.
		if (android.os.Build.VERSION.SDK_INT > 18) {
			Window window = this.getWindow();
			// Translucent status bar
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout view = (RelativeLayout) findViewById(R.id.rl_aboutgtonline_activity_title);
			// Pushes the title content below the status bar that now overlaps it, adding 5 extra
			// pixels.
			view.setPadding(0, getStatusBarHeight() + 5, 0, 0);
		}
	}

	public int getStatusBarHeight() {
		int result = 0;
		try {
			// Reads the status bar height resource id through reflection; any failure leaves the
			// result at 0, so the padding falls back to 5.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			result = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return result;
	}
}
