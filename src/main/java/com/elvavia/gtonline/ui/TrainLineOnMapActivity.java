/*
 * Shows one train's route on a Baidu map and follows its live position. onCreate reads a LineInfos
 * bundle and the train number; initViewsStates requests the route, and MyHandler's success branch
 * draws it as a polyline with end markers and fits the camera. While the activity is resumed, a
 * Timer posts REFRESH_DATAS to the handler every 5 s, which starts a location task whose result
 * moves a single train marker. The handler serializes all of this on the main thread, and the
 * timer runs only between onResume and onPause.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.Line;
import com.elvavia.gtonline.entity.LineInfos;
import com.elvavia.gtonline.entity.TrainLinePoint;
import com.elvavia.gtonline.entity.TrainLocation;
import com.elvavia.gtonline.entity.TrainStation;
import com.elvavia.gtonline.tasks.GetTrainLineDatasAsyncTask;
import com.elvavia.gtonline.tasks.GetTrainLocationDataAsyncTask;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * xUtils sets the layout; the fields below are filled when ViewUtils.inject runs in onCreate.
 */
@SuppressWarnings("deprecation")
@ContentView(R.layout.activity_trainline_onmap)
public class TrainLineOnMapActivity extends Activity {

	@ViewInject(R.id.tv_trainlineonmap_activity_title)
	private TextView mTitle;

	@ViewInject(R.id.activity_trainmap_tv_endstation)
	private TextView mEndStation;
	@ViewInject(R.id.activity_trainmap_tv_startstation)
	private TextView mStartStation;
	@ViewInject(R.id.activity_trainmap_tv_speed)
	private TextView mSpeedText;
	@ViewInject(R.id.activity_trainmap_tv_nextstation)
	private TextView mNextStation;

	@ViewInject(R.id.activity_trainmap_tv_trainno)
	private TextView mLineNum;
	@ViewInject(R.id.activity_trainmap_tv_starttime)
	private TextView mStartTime;
	@ViewInject(R.id.activity_trainmap_tv_endtime)
	private TextView mEndTime;
	
	@ViewInject(R.id.bmp_trainline_onmap_mapview)
	private MapView mMapView;
	
	@ViewInject(R.id.ib_trainlineonmap_activity_backbtn)
	private ImageButton mBackBtn;

	/**
	 * Taken from mMapView in initViewsStates; every overlay is added through it.
	 */
	private BaiduMap mapManger;

	private LineInfos lineInfo;
	private TrainStation mStartSta;
	private TrainStation mEndSta;
	private MyHandler mHandler = new MyHandler();
	public static final int GETTRAINLINEDATAS_SUCESS = 62001;
	public static final int GETTRAINLINEDATAS_FAIL = 62002;
	private String trainno;
	private Line line;
	/**
	 * Train marker icons: bitmap is used when the route direction is "up", and bitmapRight in
	 * every other case, including a route not yet loaded.
	 */
	private BitmapDescriptor bitmap = BitmapDescriptorFactory
			.fromResource(R.drawable.line_onmap_train_icon);
	private BitmapDescriptor bitmapRight = BitmapDescriptorFactory
			.fromResource(R.drawable.line_onmap_train_icon_right);

	/**
	 * Timer tick code; it must stay distinct from the fetch result codes handled in MyHandler.
	 */
	private static final int REFRESH_DATAS = 0;
	
	private GetTrainLineDatasAsyncTask dataTask;
	
	private Timer timer;
	private TimerTask task;
	private InfoWindow info;
	private View markerView;
	
	private OverlayOptions option;
	private Marker marker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lineInfo = (LineInfos) getIntent().getBundleExtra("bundle").get(
				"line_info");
		trainno = getIntent().getStringExtra("trainno");
		if (lineInfo != null) {
			// The first and last entries of the station list are taken as start and end, so the
			// list must be non-empty here.
			mStartSta = lineInfo.getTrainStationList().get(0);
			mEndSta = lineInfo.getTrainStationList().get(
					lineInfo.getTrainStationList().size() - 1);
		}
		ViewUtils.inject(this);
		
		setTitleBarTracefrm();
		initViewsStates();
		// Runs after inject because it writes the injected TextViews.
		reNewInfos();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Polling begins on each resume and stops in onPause, so location fetches happen only
		// while the screen is visible.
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
		// Cancels an in-flight location fetch so its result is not delivered after the map view is
		// destroyed.
		if (locTask != null) {
			locTask.cancel(true);
		}
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	private void stopLocate() {
		if(timer != null ){
			// The field is cleared even when no timer existed, so startLocate always builds a new
			// Timer.
			timer.cancel();
		}timer = null;
	}

	private void startLocate() {

		// Without a train number there is nothing to locate, so no timer is started.
		if(trainno != null && !"".equals(trainno)){
			task = new TimerTask() {
				@Override
				public void run() {
					// TimerTask.run executes on the Timer's own thread; posting to the handler
					// moves the AsyncTask start onto the main thread.
					mHandler.sendEmptyMessage(REFRESH_DATAS);
				}
			};
			timer = new Timer();
			// No delay and a 5 s period. getLocationDatas starts a fetch only when none is
			// RUNNING, so ticks during a fetch are dropped.
			timer.schedule(task, 0, 5000);
		}
	}

	//获取当前位置信息
	private GetTrainLocationDataAsyncTask locTask;
	
	private void getLocationDatas(){
		// At most one location fetch runs at a time; ticks that arrive while one is RUNNING are
		// dropped.
		if(locTask == null || locTask.getStatus() != AsyncTask.Status.RUNNING){
			locTask = new GetTrainLocationDataAsyncTask(this,mHandler,trainno);
			locTask.execute();
		}
	}
	private void initViewsStates() {
		mapManger = mMapView.getMap();
		if(trainno != null && !"".equals(trainno)){
			mTitle.setText(trainno+"次");
			getLineData(trainno);
		}
		
		mMapView.showScaleControl(false);
		//去除缩放图标
		mMapView.showZoomControls(false);
		// Hides the map view's second child when it is an ImageView or ZoomControls; anything else
		// is left visible.
		View child = mMapView.getChildAt(1);
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
		    child.setVisibility(View.INVISIBLE);
		}
	}

	//获取线路数据
	private void getLineData(String trainNo) {
		// As with the location task, a route request made while one is RUNNING is ignored.
		if(dataTask == null || dataTask.getStatus() != AsyncTask.Status.RUNNING){
			dataTask = new GetTrainLineDatasAsyncTask(this,mHandler,trainNo);
			dataTask.execute();
		}
	}
	//显示标记气泡
	private TextView mTrainNum;
	private TextView mSpeed;
	private TextView mNextStationTime;
	private void initMarkInfoView(){
		markerView = View.inflate(this, R.layout.marker_item, null);
		mTrainNum = (TextView) markerView.findViewById(R.id.tv_marker_checi);
		mSpeed = (TextView) markerView.findViewById(R.id.tv_marker_speed);
		mNextStationTime = (TextView) markerView.findViewById(R.id.tv_marker_time);
		if(trainno != null && !"".equals(trainno)){
			mNextStationTime.setText(trainno + "次");
		}
	}
	
	@OnClick({R.id.ib_trainlineonmap_activity_backbtn})
	public void onViewsClicked(View v){
		switch (v.getId()) {
		case R.id.ib_trainlineonmap_activity_backbtn:
			finish();
			break;
		}
	}

	private void reNewInfos() {
		// Fields are filled only when onCreate found both stations, that is, when line_info was
		// present.
		if (mStartSta != null && mEndSta != null) {
			mStartStation.setText(mStartSta.getStationName());
			mEndStation.setText(mEndSta.getStationName());
			mStartTime.setText(mStartSta.getDriveTime());
			mEndTime.setText(mEndSta.getArriveTime());
			mLineNum.setText(trainno);
		}
	}

	/**
	 * 在地图中画线路
	 * 
	 * @param line
	 */
	private void drawLineOnMap(Line line) {
		if (line != null) {
			LatLng startLatLng;
			LatLng endLatLng;
			// For "down" the first point is the start; for any other direction the order is
			// reversed. Both ends get the same dot icon.
			if ("down".equals(line.getDirection())) {
				startLatLng = getSinglePoint(line.getPoints().get(0));
				endLatLng = getSinglePoint(line.getPoints()
						.get(line.getPoints().size() - 1));
				
			} else {
				startLatLng = getSinglePoint(line.getPoints()
						.get(line.getPoints().size() - 1));
				endLatLng = getSinglePoint(line.getPoints().get(0));
				
			}

			// Every non-null point goes into one red polyline, 10 px wide.
			OverlayOptions option = new PolylineOptions().points(
					getPoints(line)).color(0xFFFF0000).width(10);

			BitmapDescriptor bitmap2 = BitmapDescriptorFactory
					.fromResource(R.drawable.dot_bg);

			OverlayOptions option1 = new MarkerOptions().position(startLatLng)
					.icon(bitmap2);
			BitmapDescriptor bitmap3 = BitmapDescriptorFactory
					.fromResource(R.drawable.dot_bg);
			OverlayOptions option3 = new MarkerOptions().position(endLatLng)
					.icon(bitmap3);

			mapManger.addOverlay(option1);
			mapManger.addOverlay(option3);
			mapManger.addOverlay(option);
			L.i("地图加载完毕");
			// Only the two endpoints define the camera box. Example: start (30.5, 114.3) and end
			// (31.2, 121.4) give northeast (31.2, 121.4) and southwest (30.5, 114.3).
			LatLng northeast = getNorthEastPoint(startLatLng, endLatLng);
			LatLng southwest = getSouthWestPoint(startLatLng, endLatLng);

			LatLngBounds bounds = new LatLngBounds.Builder().include(southwest)
					.include(northeast).build();

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLngBounds(bounds);
			// Animates the camera so the endpoint box fills the map.
			mapManger.animateMapStatus(u);
		}
	}

	/**
	 * Returns (max latitude, max longitude) of the two points, reusing an input when it already
	 * holds both maxima. Example: start (31, 114), end (30, 121) gives (31, 121).
	 */
	private LatLng getNorthEastPoint(LatLng startLatLng, LatLng endLatLng) {
		if (startLatLng.latitude >= endLatLng.latitude
				&& startLatLng.longitude >= endLatLng.longitude) {
			return startLatLng;
		} else if (startLatLng.latitude < endLatLng.latitude
				&& startLatLng.longitude >= endLatLng.longitude) {
			return new LatLng(endLatLng.latitude, startLatLng.longitude);
		} else if (startLatLng.latitude >= endLatLng.latitude
				&& startLatLng.longitude < endLatLng.longitude) {
			return new LatLng(startLatLng.latitude, endLatLng.longitude);
		} else {
			return endLatLng;
		}
	}

	/**
	 * The counterpart of getNorthEastPoint, returning (min latitude, min longitude). With the same
	 * inputs, (31, 114) and (30, 121), it gives (30, 114).
	 */
	private LatLng getSouthWestPoint(LatLng startLatLng, LatLng endLatLng) {
		if (startLatLng.latitude >= endLatLng.latitude
				&& startLatLng.longitude >= endLatLng.longitude) {
			return endLatLng;
		} else if (startLatLng.latitude < endLatLng.latitude
				&& startLatLng.longitude >= endLatLng.longitude) {
			return new LatLng(startLatLng.latitude, endLatLng.longitude);
		} else if (startLatLng.latitude >= endLatLng.latitude
				&& startLatLng.longitude < endLatLng.longitude) {
			return new LatLng(endLatLng.latitude, startLatLng.longitude);
		} else {
			return startLatLng;
		}
	}

	/**
	 * 点对象转换
	 * 
	 * @param point
	 * @return
	 */
	private LatLng getSinglePoint(TrainLinePoint point) {
		// Double.parseDouble throws on a null or non-numeric coordinate string.
		double lat = Double.parseDouble(point.getLatitude());
		double log = Double.parseDouble(point.getLongitude());
		LatLng pointLatLng = new LatLng(lat, log);
		return pointLatLng;
	}

	/**
	 * 线路上的点转换为地图坐标
	 * 
	 * @param targetLine
	 * @return
	 */
	private List<LatLng> getPoints(Line targetLine) {
		if (targetLine != null) {
			List<LatLng> temp = new ArrayList<LatLng>();
			// Null points are skipped, so the list may be shorter than the route's point list; a
			// null line yields null.
			for (TrainLinePoint p : targetLine.getPoints()) {
				if (p != null) {
					double lat = Double.parseDouble(p.getLatitude());
					double log = Double.parseDouble(p.getLongitude());
					LatLng ll = new LatLng(lat, log);
					temp.add(ll);
				}
			}
			return temp;
		}
		return null;
	}

	/**
	 * 刷新地图上的车辆位置信息
	 * @param loc
	 */
	private void refreshMap(TrainLocation loc){
		if(loc != null ){
			LatLng latLng = new LatLng(loc.getLatitude(),loc.getLongitude());
			// A null speed shows as empty; otherwise the unit is appended, e.g. 120 becomes
			// "120km/h".
			mSpeedText.setText(loc.getSpeed() == null? "":loc.getSpeed()+"km/h");
			mNextStation.setText(loc.getNextStation());
			// The marker is created once on the first fix, with its icon chosen by direction at
			// that moment; later ticks only move it.
			if(marker == null){
				if(line != null && "up".equals(line.getDirection())){
					option = new MarkerOptions().position(latLng).icon(bitmap);
				}else{
					option = new MarkerOptions().position(latLng).icon(bitmapRight);
				}
				marker = (Marker) mapManger.addOverlay(option);
			}
			marker.setPosition(latLng);
		}
	}
	
	private void setTitleBarTracefrm() {
		// 设置状态栏透明
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// 重新设置高度
			
			RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.rl_trainlineonmap_activity_title);
			// Same status-bar compensation as the station screen, but 5 px above and no bottom
			// padding.
			relativeLayout.setPadding(0, getStatusBarHeight()+5, 0, 0);
		}
	}
	
	/**
	 * Reads the internal status_bar_height resource by reflection and returns 0 on any failure.
	 */
	public int getStatusBarHeight() { 
	      int result = 0;
	      try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			  int x = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
			  result = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	      return result;

	}
	
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_DATAS:
				getLocationDatas();
				break;
			case GETTRAINLINEDATAS_SUCESS:
				// Stored so refreshMap can pick the marker icon by direction; drawLineOnMap does
				// nothing when it is null.
				line = (Line) msg.obj;
				drawLineOnMap(line);
				break;
			case GETTRAINLINEDATAS_FAIL:
				T.showShort(TrainLineOnMapActivity.this, (CharSequence) msg.obj);
				break;
			case GETTRAINLOCATIONBYNUM_SUCESS:
				TrainLocation loc = (TrainLocation) msg.obj;
				// A null location leaves the marker and texts as they were.
				if(loc != null){
					refreshMap(loc);
				}
				break;
				}
			}
		}

	/**
	 * Codes the location task posts to mHandler; only the success code is matched in
	 * handleMessage.
	 */
	public static final int GETTRAINLOCATIONBYNUM_SUCESS = 45001;
	public static final int GETTRAINLOCATIONBYNUM_FAIL = 45002;
}
