/*
 * Shows the tracks of one music type and opens the play screen for the tapped track. The type id
 * and name come in as intent extras. onCreate shows a loading dialog and starts
 * GetMusicListAsyncTask for page index with pagesize rows. MyHandler closes the dialog and then
 * either binds the list stored in AppRunTempStates.musics under typeid or shows a toast. Clicks
 * pass the type id and row position on, so the play screen can look up the same shared list.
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
import com.elvavia.gtonline.adapter.MyMusicListAdapter;
import com.elvavia.gtonline.entity.Music;
import com.elvavia.gtonline.tasks.GetMusicListAsyncTask;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.T;
import com.elvavia.gtonline.view.PullToRefreshLayout;
import com.elvavia.gtonline.view.PullableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_musiclists)
public class MusicListActivity extends Activity{
	
	@ViewInject(R.id.ib_musiclist_activity_backbtn)
	private ImageButton mBackBtn;//返回按钮
	
	@ViewInject(R.id.lv_musiclist_activity_newslist)
	private PullableListView mListView;//音乐列表
	
	@ViewInject(R.id.prl_musiclist_activity_contrainer)
	private PullToRefreshLayout contrainer;
	
	private MyMusicListAdapter adapter;//音乐列表适配器
	
	private MyHandler mHandler = new MyHandler();
	
	private GetMusicListAsyncTask musicTask;//获取音乐列表任务
	
	private String typeid;//音乐类型id
	private String typename;//音乐类型
	
	/**
	 * Neither value is changed anywhere here, so only page 1 with 10 rows is ever requested.
	 */
	private int index = 1;//页码
	private int pagesize = 10;//页宽
	
	private Dialog dialog;//加载Dialog
	
	//音乐列表获取成功,失败标识
	public static final int GETMUSCILIST_SUCESS= 15001;
	public static final int GETMUSCILIST_FAIL= 15002;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// typeid is null when the extra is missing, and it is then used as the key into
		// AppRunTempStates.musics.
		typeid = getIntent().getStringExtra("typeid");
		typename = getIntent().getStringExtra("typename");
		
		//绑定控件
		ViewUtils.inject(this);
		
		setTitleBarTracefrm();
		getMusicList();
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
				// The position indexes the same list the adapter was built from, so row n matches
				// element n.
				Music music = AppRunTempStates.musics.get(typeid).get(position);
				//跳转到音乐播放页
				Intent intent = new Intent(MusicListActivity.this,MusicPlayActivity.class);
				// The play screen receives the type under the key "typedid", not "typeid",
				// together with the row position.
				intent.putExtra("typedid", typeid);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 通用点击响应方法
	 */
	@OnClick({R.id.ib_musiclist_activity_backbtn})
	public void OnViewsClicked(View v){
		switch (v.getId()) {
		case R.id.ib_musiclist_activity_backbtn:
			finish();
			break;
		}
	}
	
	/**
	 * 获取音乐列表
	 */
	private void getMusicList(){
		showDialog();
		// Page and size travel as strings made by concatenation, e.g. 1 becomes "1" and 10 becomes
		// "10".
		musicTask = new GetMusicListAsyncTask(this, mHandler, typeid, index+"", pagesize+"");
		musicTask.execute();
	}
	
	/**
	 * 显示加载Dialog
	 */
	private void showDialog(){
		if(dialog == null){
			// Created lazily once and reused on later calls.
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
			RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.rl_musiclist_activity_title);
			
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
        	// Looks up the internal status_bar_height resource id by reflection; on any exception
        	// the result stays 0 and the title keeps only its 5 extra pixels.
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
			
			// The dialog is closed for any message, whether the load succeeded or failed.
			dismissDialog();
			
			switch (msg.what) {
			case GETMUSCILIST_SUCESS:
				// Reads the list stored under typeid at the moment the success arrives, and
				// replaces any earlier adapter.
				adapter = new MyMusicListAdapter(AppRunTempStates.musics.get(typeid), MusicListActivity.this);
				mListView.setAdapter(adapter);
				break;
			case GETMUSCILIST_FAIL:
				// The failure message must carry a CharSequence in obj, otherwise this cast throws
				// ClassCastException.
				T.showShort(MusicListActivity.this, (CharSequence)msg.obj);
				break;
			}
		}
	}
	
}
