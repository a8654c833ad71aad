/*
 * Shows one train's live position on a map and refreshes it every five seconds while the screen is
 * visible. The train number comes from the launching intent, and onResume starts a Timer whose
 * ticks post REFRESH_DATAS to mHandler. On each tick the handler starts a
 * GetTrainLocationDataAsyncTask unless one is still running, and that task reports back through
 * the same handler. A success message carries a TrainLocation, which refreshMap uses to move one
 * reused marker, rebuild the info window and pan the map. onPause cancels the timer, so polling
 * stops while the screen is hidden.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.TrainLocation;
import com.elvavia.gtonline.tasks.GetTrainLocationDataAsyncTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 *@FileName: TrainLocationOnMapActivity.java
 *
 *@Description: 此活动提供查询车次运行位置信息到地图上操作，同时显示车次信息
 *
 */
@ContentView(R.layout.activity_trainlocation_onmap)
public class TrainLocationOnMapActivity extends Activity {

	/**
	 * 返回按钮
	 */
	@ViewInject(R.id.ib_trainlocationonmap_activity_backbtn)
	private ImageButton mBackBtn;
	/**
	 * 车次标题
	 */
	@ViewInject(R.id.tv_trainlocation_onmap_title)
	private TextView mTitle;
	/**
	 * BaiduMap控件
	 */
	@ViewInject(R.id.bmp_trainlocation_onmap_mapview)
	private MapView mMapView;
	/**
	 * Map controller taken from mMapView in initViewsStates; it holds the zoom, the marker overlay
	 * and the info window.
	 */
	private BaiduMap mapManger;
	/**
	 * 异步请求到后的handler标识符
	 */
	public static final int GETTRAINLOCATIONBYNUM_SUCESS = 45001;
	/**
	 * Message codes the location task posts back; success carries a TrainLocation in msg.obj, and
	 * failure is received but ignored.
	 */
	public static final int GETTRAINLOCATIONBYNUM_FAIL = 45002;
	/**
	 * Built during field initialization on the main thread, so both the timer's ticks and the
	 * task's results are handled on the UI thread.
	 */
	private MyHandler mHandler = new MyHandler();
	/**
	 * 异步任务对象
	 */
	private GetTrainLocationDataAsyncTask locTask;
	/**
	 * 定时器对象
	 */
	private Timer timer;
	private TimerTask task;
	/**
	 * 刷新数据标识符
	 */
	private static final int REFRESH_DATAS = 0;
	/**
	 * Train number from the "trainno" extra; null or empty means no polling and no title text.
	 */
	private String trainno;
	/**
	 * 车次信息窗口
	 */
	private InfoWindow info;
	/**
	 * 小车子marker标签
	 */
	private Marker marker;
	/**
	 * 用于注册marker标签
	 */
	private OverlayOptions option;
	/**
	 * 小车子marker图标
	 */
	private BitmapDescriptor bitmap = BitmapDescriptorFactory
			.fromResource(R.drawable.train_location_onmap_train_pos);
	/**
	 * 车次信息窗口数据
	 */
	private TextView mTrainNum;
	private TextView mSpeed;
	private TextView mNextStationTime;
	/**
	 * Inflated once and reused as the content of every new info window, so setting its TextViews
	 * changes what the window shows.
	 */
	private View markerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is read before injection so trainno is already set when initViewsStates fills
		// the title.
		carryInfos();
		// Injection sets the content view from @ContentView and fills the @ViewInject fields;
		// every step below needs those views.
		ViewUtils.inject(this);
		setTitleBarTracefrm();
		initViewsStates();
	}

	/**
	 * 获取传递来的车次信息
	 */
	private void carryInfos() {
		Intent intent = getIntent();
		trainno = intent.getStringExtra("trainno");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView has to follow the activity lifecycle, so resume, pause and destroy are each
		// forwarded to it.
		mMapView.onResume();
		// A fresh timer is started on every return to the screen, because stopLocate cancels and
		// drops the old one.
		startLocate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopLocate();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		if (locTask != null) {
			// Cancels a location request still in flight before the map is torn down.
			locTask.cancel(true);
		}
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * 停止定时获取定位数据
	 */
	private void stopLocate() {
		if (timer != null) {
			timer.cancel();
		}
		// A cancelled Timer cannot accept new tasks, so the field is cleared and startLocate
		// builds a new one.
		timer = null;
	}

	/**
	 * 开启定时任务获取定位数据
	 */
	private void startLocate() {
		// Without a train number no timer starts; otherwise the first tick fires at once and then
		// every 5000 ms, for example at 0 s, 5 s and 10 s after resuming, until onPause.
		if (trainno != null && !"".equals(trainno)) {
			// 定时任务
			task = new TimerTask() {

				@Override
				public void run() {
					// This runs on the timer's own thread, so it only posts a message and leaves
					// the request and all view work to mHandler.
					mHandler.sendEmptyMessage(REFRESH_DATAS);
				}
			};
			// 开启定时器
			timer = new Timer();
			// 每隔5秒获取一次定位数据
			timer.schedule(task, 0, 5000);
		}
	}
	
	/**
	 * 获取定位数据
	 */
	private void getLocationDatas() {
		// 如果没有在请求数据则请求数据,为了防止多次请求
		if (locTask == null
				|| locTask.getStatus() != AsyncTask.Status.RUNNING) {
			// A new task is created each time because an AsyncTask instance runs only once; a tick
			// that arrives while the previous request is RUNNING is dropped, so slow replies never
			// stack up.
			locTask = new GetTrainLocationDataAsyncTask(this, mHandler, trainno);
			locTask.execute();
		}
	}

	/**
	 * 初始化mapView控件
	 */
	private void initViewsStates() {
		mapManger = mMapView.getMap();
		// Zoom 14 is set only here; later refreshes just recenter the map and keep any zoom the
		// user picked.
		mapManger.setMapStatus(MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(14).build()));
		if (trainno != null && !"".equals(trainno)) {
			mTitle.setText(trainno + "次");
		}
		// The info window layout is prepared now so that refreshMap can fill its TextViews on the
		// very first result.
		initMarkInfoView();
	}

	/**
	 * 初始化marker点信息窗口布局
	 */
	private void initMarkInfoView() {
		markerView = View.inflate(this, R.layout.marker_item,
				null);
		mTrainNum = (TextView) markerView.findViewById(R.id.tv_marker_checi);
		mSpeed = (TextView) markerView.findViewById(R.id.tv_marker_speed);
		mNextStationTime = (TextView) markerView.findViewById(R.id.tv_marker_time);
		if (trainno != null && !"".equals(trainno)) {
			mTrainNum.setText(trainno + "次");
		}
	}

	@OnClick({ R.id.ib_trainlocationonmap_activity_backbtn })
	public void onViewsClicked(View v) {
		switch (v.getId()) {
		case R.id.ib_trainlocationonmap_activity_backbtn:
			// 销毁当前活动
			finish();
			break;
		}
	}
	
	/**
	 * 刷新地图上的车次位置及信息窗口
	 * 
	 * @param location
	 */
	private void refreshMap(TrainLocation location) {
		if (location != null) {
			LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
			
			// 更新刷新过的数据内容
			mTrainNum.setText(location.getTrainNo() == null ? "" : location.getTrainNo() + "次");
			// Null fields show as empty text; for example, a speed of 120 shows as "120km/h".
			mSpeed.setText(location.getSpeed() == null ? "" : location.getSpeed() + "km/h");
			mNextStationTime.setText(location.getNextTime() == null ? "" : "到达下站时间："+location.getNextTime());
			
			// 先定义marker标记点
			if (marker == null) {
				// 往地图上添加目标点marker
				option = new MarkerOptions()
				.position(loc).icon(bitmap);
				// The marker is added only on the first result and is moved with setPosition
				// afterwards, so the map holds a single train marker.
				marker = (Marker) mapManger.addOverlay(option);
			}
			
			// A new InfoWindow is built for each position and shown at the train's point with a y
			// offset of -140 pixels.
			info = new InfoWindow(markerView, loc, -140);
			mapManger.showInfoWindow(info);
			marker.setPosition(loc);
			
			// 更新地图
			MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(loc);
			// Animates the map centre to the train on every refresh.
			mapManger.animateMapStatus(msu);
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_DATAS:
				getLocationDatas();
				break;
			// 请求成功后
			case GETTRAINLOCATIONBYNUM_SUCESS:
				// Only a non-null result redraws the map; otherwise the last position stays on
				// screen.
				TrainLocation loc = (TrainLocation)msg.obj;
				if(loc !=null){
					// 刷新地图数据内容
					refreshMap(loc);
				}
				break;
			// 请求失败
			case GETTRAINLOCATIONBYNUM_FAIL:
				
				// Failure messages are consumed with no feedback, and the marker keeps its
				// previous position.
				break;
			default:
				break;
			}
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
			// On API 19 and up the layout draws under the translucent status bar, so the title
			// gets that bar's height plus 5 px as top padding.
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_trainlocationonmap_activity_title);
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
			// Reads the resource id from the internal dimen class, then resolves it to pixels; any
			// failure is printed and leaves 0, so the caller pads by its fixed extra only.
			x = Integer.parseInt(field.get(obj).toString());
			sbar = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return sbar;
	}
}
