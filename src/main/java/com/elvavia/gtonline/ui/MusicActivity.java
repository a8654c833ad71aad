/*
 * Shows a list of music types and opens the track list for the type the user taps. onCreate
 * injects the views, adjusts the title bar for a translucent status bar, shows a loading dialog
 * and starts GetMusicTypeAsyncTask with mHandler. MyHandler then closes the dialog and either
 * binds AppRunTempStates.musicsTypes to the list or shows a toast. Clicks read the same shared
 * musicsTypes list by position, so the rows and the click lookup always refer to the same
 * elements.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.adapter.MyMusicTypeAdapter;
import com.elvavia.gtonline.entity.MusicType;
import com.elvavia.gtonline.tasks.GetMusicTypeAsyncTask;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.T;
import com.elvavia.gtonline.view.PullToRefreshLayout;
import com.elvavia.gtonline.view.PullableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_musics)
public class MusicActivity extends Activity{
	
	@ViewInject(R.id.ib_music_activity_backbtn)
	private ImageButton mBackBtn;//返回按钮
	
	@ViewInject(R.id.lv_music_activity_newslist)
	private PullableListView mListView;//音乐类型列表
	
	@ViewInject(R.id.prl_music_activity_contrainer)
	private PullToRefreshLayout contrainer;
	
	private MyMusicTypeAdapter adapter;//音乐类型列表适配器
	
	/**
	 * Created when the activity is constructed on the main thread, so the handler is bound to the
	 * main looper and messages from the task are handled where views may be touched.
	 */
	private MyHandler mHandler = new MyHandler();
	
	private GetMusicTypeAsyncTask gettypeTask;//获取音乐类型任务
	
	private Intent intent;//页面跳转Intent
	
	private Dialog dialog;//加载Dialog
	
	//音乐类型获取成功,失败标识
	public static final int GETMUSCITYPE_SUCESS= 14001;
	public static final int GETMUSCITYPE_FAIL= 14002;
	/**
	 * Sent by the item click listener itself, not by the task, and only leads to a toast.
	 */
	public static final int NO_MUSIC_IN_THIS_TYPE = 14003;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//绑定控件
		ViewUtils.inject(this);
		
		// Views must be injected first, because setTitleBarTracefrm looks up the title layout and
		// setViewsStates uses the injected fields; the task's reply is handled only after onCreate
		// returns.
		setTitleBarTracefrm();
		//获取音乐类型
		getMusicTypes();
		//初始化相关控件状态
		setViewsStates();
	}
	
	/**
	 * 初始化相关控件状态
	 */
	private void setViewsStates(){
		//数据刷新监听
		contrainer.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			//下拉刷新
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshFinish(0);
			}

			//上拉加载
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshFinish(0);
			}
		});
		//列表项点击监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//判断是否有音乐
				MusicType type = AppRunTempStates.musicsTypes.get(position);
				// The row position indexes straight into AppRunTempStates.musicsTypes, the list
				// the adapter shows, so row 0 is element 0; a type whose list is null or empty
				// opens nothing.
				if(type.getList() != null && type.getList().size() > 0){
					intent = new Intent(MusicActivity.this,MusicListActivity.class);
					// MusicListActivity reads these two extras back under the same keys, and uses
					// typeid as its lookup key.
					intent.putExtra("typeid", type.getTypeCode());
					intent.putExtra("typename", type.getTypeName());
					startActivity(intent);
				}else{
					mHandler.sendEmptyMessage(NO_MUSIC_IN_THIS_TYPE);
				}
			}
		});
	}
	
	/**
	 * 获取音乐类型
	 */
	private void getMusicTypes(){
		showDialog();
		// A new task is built on every call; the handler below expects GETMUSCITYPE_SUCESS, or
		// GETMUSCITYPE_FAIL with a text in obj.
		gettypeTask = new GetMusicTypeAsyncTask(this, mHandler);
		gettypeTask.execute();
	}
	
	/**
	 * 通用点击响应方法
	 */
	@OnClick({R.id.ib_music_activity_backbtn})
	public void OnViewClicked(View v){
		switch (v.getId()) {
		case R.id.ib_music_activity_backbtn:
			finish();
			break;
		}
	}
	
	/**
	 * 显示加载Dialog
	 */
	private void showDialog(){
		if(dialog == null){
			// Built once and then reused, so repeated calls never stack a second dialog.
			dialog = CommonUtil.createLoadingDialog(this, getString(R.string.text_login_activity_body_logining),true);
		}
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	
	/**
	 * 关闭加载Dialog
	 */
	private void dismissDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.cancel();
		}
	}
	
	/**
	 * 4.4及以上沉浸式状态栏设置
	 */
	private void setTitleBarTracefrm() {
		//判断SDK版本
		if (android.os.Build.VERSION.SDK_INT > 18) {
			//获取Window对象
			Window window = getWindow();
			//设置状态栏透明
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//设置导航栏透明
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			
			//获取到当前布局
			RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.rl_music_activity_title);
			
			//为TitleBar留出状态栏高度
			titleLayout.setPadding(0, getStatusBarHeight() + 5, 0, 0);
		}

	}
	
	/**
	 * 获取状态栏高度
	 */
	public int getStatusBarHeight(){
        int result = 0;
        try {
        	// Reads the resource id of the internal status_bar_height dimen by reflection and
        	// converts it to pixels; any failure returns 0, which leaves a top padding of just 5.
        	Class<?> c = Class.forName("com.android.internal.R$dimen");
        	Object o = c.newInstance();
        	int x = Integer.parseInt(c.getField("status_bar_height").get(o).toString());
        	result = getResources().getDimensionPixelSize(x);
		}catch (Exception e) {
			e.printStackTrace();
		}
        return result;
    }
	
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Every message closes the dialog first; for the no-music message the dialog is
			// usually not showing, so the isShowing check makes this a no-op.
			dismissDialog();
			
			switch (msg.what) {
			case GETMUSCITYPE_SUCESS:
				// The adapter is rebuilt over the shared list each time a success arrives.
				adapter = new MyMusicTypeAdapter(AppRunTempStates.musicsTypes, MusicActivity.this);
				mListView.setAdapter(adapter);
				break;
			case GETMUSCITYPE_FAIL:
				// The sender must put a CharSequence in obj, or this cast throws
				// ClassCastException.
				T.showShort(MusicActivity.this, (CharSequence)msg.obj);
				break;
			case NO_MUSIC_IN_THIS_TYPE:
				T.showShort(MusicActivity.this, R.string.t_music_activity_body_nomusic);
				break;
			}
		}
	}
	
}
