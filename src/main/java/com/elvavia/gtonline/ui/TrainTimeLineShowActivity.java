/*
 * Lists the stops of one train line handed in by the calling screen. onCreate reads a LineInfos
 * from the intent, injects the views, pads the title bar under a translucent status bar, and
 * passes the line's station list to a TrainTimeLineAdapter for the ListView. The screen makes no
 * network calls, and the back button just finishes it.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.adapter.TrainTimeLineAdapter;
import com.elvavia.gtonline.entity.LineInfos;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;

/**
 *@FileName: TrainTimeLineShowActivity.java
 *
 *@Description: 车次运行时序的时间轴显示的内容
 *
 */
@ContentView(R.layout.activity_traintimeline)
public class TrainTimeLineShowActivity extends Activity {

	/**
	 * 返回按钮
	 */
	@ViewInject(R.id.ib_traintimeline_activity_backbtn)
	private ImageView mBackBtn;
	/**
	 * 车次停站列表
	 */
	@ViewInject(R.id.lv_traintimeline_activity_stations)
	private ListView mStationList;
	/**
	 * 自定义的车次运行时序adapter
	 */
	private TrainTimeLineAdapter adapter;
	/**
	 * 用于车次显示的详细车次信息
	 */
	private LineInfos mLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must supply a Bundle extra under "boundle" that holds a LineInfos under
		// "line"; the extra is read before injection because reading it needs no views.
		carryInfos();
		ViewUtils.inject(this);
		setTitleBarTracefrm();
		// This step runs after injection because it needs mStationList to be filled.
		initViewsStates();
	}

	/**
	 * 获取传递来的车次信息
	 */
	private void carryInfos() {
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("boundle");
		mLine = (LineInfos) bundle.get("line");
	}

	/**
	 * 初始化adapter
	 */
	private void initViewsStates() {
		// With no line object, the list is left without an adapter and shows nothing.
		if (mLine != null) {
			adapter = new TrainTimeLineAdapter(mLine.getTrainStationList(), this);
			mStationList.setAdapter(adapter);
		}
	}

	@OnClick({ R.id.ib_traintimeline_activity_backbtn })
	public void onViewsClicked(View v) {
		switch (v.getId()) {
		case R.id.ib_traintimeline_activity_backbtn:
			// 销毁当前活动
			finish();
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
			// This title gets the status bar height plus 10 px above and 10 px below, while the
			// other screens add only 5 px on top.
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_traintimeline_activity_title);
			// 设置距离上方样式
			relativeLayout.setPadding(0, getStatusBarHeight() + 10, 0, 10);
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
			// The internal field holds an int resource id, which is turned into a string and
			// parsed back; getDimensionPixelSize then converts it to pixels. If the class or field
			// cannot be reached, the exception is printed and 0 is returned.
			x = Integer.parseInt(field.get(obj).toString());
			sbar = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return sbar;
	}
}
