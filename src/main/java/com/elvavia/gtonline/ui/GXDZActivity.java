/*
 * Shows a pull-to-refresh list of jokes. A fresh load sends an empty start time, and loading more
 * sends the time of the last cached entry, so each batch continues from the previous one.
 * MyHandler copies the shared AppRunTempStates.gxdzlist into its own list on each success. It then
 * either builds the adapter or swaps its data, keeping the scroll position after a load-more and
 * jumping to the top after a fresh load. Failures show the message object as a toast, and every
 * result closes the single shared loading dialog.
 */
package com.elvavia.gtonline.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import com.elvavia.gtonline.adapter.MyGxdzAdapter;
import com.elvavia.gtonline.entity.GxdzEntry;
import com.elvavia.gtonline.tasks.GetGXDZAsyncTask;
import com.elvavia.gtonline.tasks.GetMoreGXDZAsyncTask;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.T;
import com.elvavia.gtonline.view.PullToRefreshLayout;
import com.elvavia.gtonline.view.PullToRefreshLayout.OnRefreshListener;
import com.elvavia.gtonline.view.PullableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 类说明：搞笑段子 Activity
 * 
 *
 */
@ContentView(R.layout.activity_gxdz)
public class GXDZActivity extends Activity {
	
	/**
	 * 获取最新搞笑段子 成功
	 */
	public static final int GETGXDZ_SUCESS = 27001;
	/**
	 * 获取最新搞笑段子 失败
	 */
	public static final int GETGXDZ_FAIL = 27002;
	/**
	 * 获取更多搞笑段子 成功
	 */
	public static final int GETMOREGXDZ_SUCESS = 28001;
	/**
	 * 获取更多搞笑段子 失败
	 */
	public static final int GETMOREGXDZ_FAIL = 28002;
	/**
	 * First visible row and its pixel offset captured before new data is applied, restored
	 * afterwards.
	 */
	private int currentPosition = 0;
	private int top;
	@ViewInject(R.id.ib_gxdz_activity_backbtn)
	private ImageButton mBackBtn;
	@ViewInject(R.id.lv_gxdz_activity_newslist)
	private PullableListView mListView;
	@ViewInject(R.id.prl_gxdz_activity_contrainer)
	private PullToRefreshLayout contrainer;

	private MyHandler mHandler = new MyHandler();
	private MyGxdzAdapter adapter;
	private ArrayList<GxdzEntry> datas;
	private Dialog dialog;
	private GetGXDZAsyncTask dzTask;
	private GetMoreGXDZAsyncTask moreDZTask;
	/**
	 * Empty for a fresh load, otherwise the last cached entry's time; MyHandler reads it to tell a
	 * load-more from a reload.
	 */
	private String beginTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setTitleBarTracefrm();
		getDuanzis();
		setViewsStates();
	}
	

	private void setViewsStates(){
		contrainer.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				getDuanzis();
				pullToRefreshLayout.refreshFinish(0);
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				getMoreDuanzi();
				// Closes the pull indicator immediately; the dialog stays up until the result
				// arrives.
				pullToRefreshLayout.refreshFinish(0);
			}
		});
	}
	
	/**
	 * 获取最新搞笑段子
	 */
	private void getDuanzis(){
		beginTime = "";
		showDialog();
		// A second fresh load is skipped while one is still running, but the dialog is still shown
		// and is closed by the running task's result.
		if (dzTask == null || dzTask.getStatus()!= AsyncTask.Status.RUNNING) {
			dzTask = new GetGXDZAsyncTask(GXDZActivity.this, mHandler,beginTime,"10");
			dzTask.execute();
		}
	}
	
	/**
	 * 获取更多搞笑段子
	 */
	private void getMoreDuanzi(){
		showDialog();
		if (AppRunTempStates.gxdzlist!=null&&AppRunTempStates.gxdzlist.size()>0) {
			// Entries are assumed to be in list order, so the last element's time marks where the
			// next batch begins.
			beginTime = AppRunTempStates.gxdzlist.get(AppRunTempStates.gxdzlist.size()-1).getTime();
			showDialog();
			moreDZTask = new GetMoreGXDZAsyncTask(GXDZActivity.this, mHandler,beginTime,"10");
			moreDZTask.execute();
		}else{
			// With nothing cached there is no start time to page from, so a fresh load runs
			// instead.
			getDuanzis();
		}
	}
	
	/**
	 * 类说明：Handler
	 *
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissDialog();
			switch (msg.what) {
			case GETGXDZ_SUCESS:
			case GETMOREGXDZ_SUCESS:
				// Scroll state is kept only for a load-more onto an existing list; a fresh load or
				// the first result resets to row 0, offset 0.
				if(datas!=null&&datas.size()>0&&!"".equals(beginTime)){
					currentPosition = mListView.getFirstVisiblePosition();
					View view = mListView.getChildAt(0);
					// getChildAt(0) is null when no rows are laid out, which is treated as offset
					// 0.
					top = view != null ? view.getTop() : 0;
				}else{
					top = 0 ;
					currentPosition = 0;
				}
				if (AppRunTempStates.gxdzlist!=null) {
					// A shallow copy gives the adapter its own list, so later changes to the
					// shared cache do not show until the next result; the cast needs the cache to
					// be an ArrayList. If the cache is null, the previous data is kept.
					datas = (ArrayList<GxdzEntry>) ((ArrayList<GxdzEntry>) AppRunTempStates.gxdzlist).clone();
				}
				if (adapter==null) {
					adapter = new MyGxdzAdapter(GXDZActivity.this, datas);
					mListView.setAdapter(adapter);
					// currentPosition is 0 on this first path unless a load-more result arrives
					// before any fresh one.
					mListView.setSelection(currentPosition);
				}else{
					adapter.setDatas(datas);
					mListView.setSelectionFromTop(currentPosition, top);
				}
				break;
			case GETGXDZ_FAIL:
			case GETMOREGXDZ_FAIL:
				// The failure message is expected to carry its text in msg.obj.
				T.showShort(GXDZActivity.this, (CharSequence) msg.obj);
				break;

			default:
				break;
			}
		}
	}

	@OnClick({ R.id.ib_gxdz_activity_backbtn })
	public void OnViewsClicked(View view) {
		switch (view.getId()) {
		case R.id.ib_gxdz_activity_backbtn:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void showDialog(){
		// Created once on first use and reused for every later request.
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
		// Only API 19 and above get translucent bars and the extra title padding.
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			// 设置窗体flag：半透明状态栏
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 半透明导航栏
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rl_gxdz_activity_title);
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
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			// Looks up the hidden framework dimen id by reflection; if any step throws, the stack
			// trace is printed and the height stays 0.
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
