/*
 * Shows the details of one train station. Its name and number come from intent extras, and an
 * async fetch reports back through MyHandler, whose success branch fills the views in setData.
 * Tapping a station in the same-city list fetches that station instead, and its name waits in
 * tempStationName until the success message arrives. A loading dialog is shown when a fetch starts
 * and dismissed on every handler message. The two tab texts switch between the intro and service
 * panels, and the map button opens BaseMapActivity only when coordinates are known.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.adapter.SameCityStationAdapter;
import com.elvavia.gtonline.entity.TrainStation;
import com.elvavia.gtonline.entity.TrainStationInfos;
import com.elvavia.gtonline.tasks.GetTrainStationDetailInfosAsyncTask;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * xUtils sets this layout; the views below stay null until ViewUtils.inject runs in onCreate.
 */
@ContentView(R.layout.activity_station_infos)
public class StationInfosActivity extends Activity{
	
	/**
	 * Message codes the fetch task posts to mHandler; they are only compared in handleMessage, so
	 * they must differ from each other and from NULL_INFO_ERROR (0).
	 */
	public static final int GETTRAINLINESINFOS_SUCESS = 61001;
	
	public static final int GETTRAINLINESINFOS_FAIL = 61002;
	
	private String mStationName;
	private String mStationNo ;
	/**
	 * Created during construction on the main thread, so the no-argument Handler binds to the main
	 * looper and handleMessage may touch views.
	 */
	private MyHandler mHandler = new MyHandler();
	
	@ViewInject(R.id.activity_station_tv_stationname)
	private TextView mStationNameTv;
	
	@ViewInject(R.id.activity_station_tv_location)
	private TextView mStationAddress;
	
	@ViewInject(R.id.activity_station_iv_stationpic)
	private ImageView mStationIcon;
	@ViewInject(R.id.activity_station_tv_stationservice)
	private TextView mStationService;
	@ViewInject(R.id.activity_station_tv_stationdetail)
	private TextView mStationDetail;
	@ViewInject(R.id.activity_station_ll_stationdetail)
	private LinearLayout mStationIntros;
	@ViewInject(R.id.activity_station_ll_stationservice)
	private LinearLayout mStationServiceIntros;
	
	@ViewInject(R.id.activity_station_viewa)
	private View mStationDetailDropLine;
	@ViewInject(R.id.activity_station_viewb)
	private View mStationServiceDropLine;
	
	@ViewInject(R.id.activity_station_tv_stationjianjie)
	private TextView mStationIntrosText;
	
	@ViewInject(R.id.activity_station_tv_servicedetail)
	private TextView mServiceDetailTv;
	
	@ViewInject(R.id.iv_stationinfos_activity_pos)
	private ImageButton mMapBtn;

	@ViewInject(R.id.ll_stationinfos_activity_pos)
	private LinearLayout mMapView;
	@ViewInject(R.id.lv_station_infos_samecitystation)
	private ListView mSameCityStation;
	
	private String mCurrentLog;
	private String mCurrentLat;

	public static final int NULL_INFO_ERROR = 0;
	
	private GetTrainStationDetailInfosAsyncTask getDataTask;
	private TrainStationInfos mStationInfoDetail;
	private SameCityStationAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If station_num is absent, mStationNo stays null and initViewsStates starts no fetch.
		mStationName = getIntent().getStringExtra("station_name");
		mStationNo = getIntent().getStringExtra("station_num");
		// Must precede setTitleBarTracefrm and initViewsStates, which both use injected views.
		ViewUtils.inject(this);
		
		setTitleBarTracefrm();
		initViewsStates();
	}
		
	private void initViewsStates() {
		//获取场站details
		if(mStationNo != null ){
			getStationDetailInfos(mStationNo);
		}
		mSameCityStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes the station list from the last successful fetch, the same
				// list setData hands to the adapter.
				TrainStation t = mStationInfoDetail.getStationList().get(position);
				tempStationName = t.getStationName();
				getStationDetailInfos(t.getStationInterNo());
			}
		});
	}
	@SuppressWarnings("deprecation")
	@OnClick({R.id.activity_station_ib_back,R.id.iv_stationinfos_activity_pos,
		R.id.ll_stationinfos_activity_pos,R.id.activity_station_tv_stationdetail,R.id.activity_station_tv_stationservice})
	public void onViewsClicked(View v){
		switch (v.getId()) {
		case R.id.activity_station_ib_back:
			finish();
			break;
		case R.id.ll_stationinfos_activity_pos:
		case R.id.iv_stationinfos_activity_pos:
			if(mStationInfoDetail!= null 
				&& mStationInfoDetail.getLatitude() != null 
				&& mStationInfoDetail.getLongitude() != null){
				Intent intent = new Intent(this,BaseMapActivity.class);
				intent.putExtra("log", mStationInfoDetail.getLongitude());
				intent.putExtra("lat", mStationInfoDetail.getLatitude());
				intent.putExtra("st_name", mStationName);
				startActivity(intent);
			}else{
				// Routed through the handler so the "暂无车站信息" toast shows and any open dialog is
				// dismissed.
				mHandler.sendEmptyMessage(NULL_INFO_ERROR);
			}
			break;
		case R.id.activity_station_tv_stationservice:
			// The two tab cases mirror each other: the chosen tab gets maincolor and a visible
			// underline, the other goes gray, and only the matching panel stays VISIBLE.
			mStationService.setTextColor(getResources().getColor(R.color.maincolor));
			mStationServiceDropLine.setVisibility(View.VISIBLE);
			mStationDetail.setTextColor(getResources().getColor(R.color.train_location_textgray));
			mStationDetailDropLine.setVisibility(View.INVISIBLE);
			mStationIntros.setVisibility(View.GONE);
			mStationServiceIntros.setVisibility(View.VISIBLE);
			break;
		case R.id.activity_station_tv_stationdetail:
			mStationService.setTextColor(getResources().getColor(R.color.train_location_textgray));
			mStationServiceDropLine.setVisibility(View.INVISIBLE);
			mStationDetail.setTextColor(getResources().getColor(R.color.maincolor));
			mStationDetailDropLine.setVisibility(View.VISIBLE);
			mStationIntros.setVisibility(View.VISIBLE);
			mStationServiceIntros.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取场站详细信息
	 * @param mStationNo2
	 */
	private void getStationDetailInfos(String mStationNo2) {
		// Only one fetch runs at a time; a request made while the previous task is RUNNING is
		// dropped, and the dialog is not reshown.
		if(getDataTask == null || getDataTask.getStatus() != AsyncTask.Status.RUNNING){
			getDataTask = new GetTrainStationDetailInfosAsyncTask(this,mHandler,mStationNo2);
			getDataTask.execute();
			showDialog();
		}
	}
	/**
	 * 获取数据后，设置详细信息
	 */
	private void setData() {
		// Precondition: mStationInfoDetail is non-null, which MyHandler checks before calling.
		displayTXicon();
		
		mStationNameTv.setText(mStationName);
		mStationAddress.setText(mStationInfoDetail.getAddress());
		mStationIntrosText.setText(mStationInfoDetail.getDetail());
		mCurrentLog = mStationInfoDetail.getLongitude();
		mCurrentLat = mStationInfoDetail.getLatitude();
		// The adapter is built once; later fetches only swap its data, so the ListView keeps the
		// same adapter.
		if(adapter == null){
			adapter = new SameCityStationAdapter(mStationInfoDetail.getStationList(),this);
			mSameCityStation.setAdapter(adapter);
		}else{
			adapter.setDatas(mStationInfoDetail.getStationList());
		}
		mServiceDetailTv.setText(mStationInfoDetail.getService());
	}
	
	private void displayTXicon(){
		// Failed loads show station_icon_default, and images are cached in memory and on disk, so
		// revisiting a station skips the download.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.station_icon_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.resetViewBeforeLoading(true)
				.build();  // 创建配置过的DisplayImageOption对象
				
				ImageLoader.getInstance().displayImage(
						mStationInfoDetail.getStationThumb(), mStationIcon,options);
	}
	
	private Dialog dialog;
	private String tempStationName;
	
	private void showDialog(){
		// The dialog is created once and reused on every later fetch.
		if(dialog == null){
			dialog = CommonUtil.createLoadingDialog(this,getString(R.string.text_login_activity_body_logining),true);
		}
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	
	private void dismissDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.cancel();
		}
	}
	
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch, so success, failure and NULL_INFO_ERROR all close the
			// loading dialog.
			dismissDialog();
			switch (msg.what) {
			case NULL_INFO_ERROR:
				T.showShort(StationInfosActivity.this, "暂无车站信息");
				break;
			case GETTRAINLINESINFOS_SUCESS :
				// A null result is ignored with no toast; the station shown and tempStationName stay.
				if(msg.obj != null){
					mStationInfoDetail = (TrainStationInfos) msg.obj;
					L.i("设置车站的详细信息");
					// Set only by a list tap, so the first fetch keeps the name from the intent;
					// clearing it stops a later success from reusing a stale name.
					if(tempStationName != null){
						mStationName = tempStationName;
						tempStationName = null;
					}
					setData();
				}
				break;
			case GETTRAINLINESINFOS_FAIL:
				T.showShort(StationInfosActivity.this, (String)msg.obj);
				break;
			default:
				break;
			}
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
			
			RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.rl_stationinfos_activity_title);
			// The title bar sits under the translucent status bar, so its top padding is the bar
			// height plus 10 px, e.g. 48 + 10 = 58 px.
			relativeLayout.setPadding(0, getStatusBarHeight()+10, 0, 10);
		}
	}
	
	public int getStatusBarHeight() { 
	      int result = 0;
	      try {
			// Reads the platform's internal status_bar_height resource id by reflection and
			// converts it to pixels.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			  int x = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
			  result = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	      return result;

	}
}
