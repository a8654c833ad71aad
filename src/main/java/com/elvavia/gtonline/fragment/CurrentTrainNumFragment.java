/*
 * Shows the train held in AppRunTempStates.train: its number, the first and last stations with
 * their times, and a station list bound through MyTrainLineAdapter. Once the fragment is both
 * prepared and visible, lazyLoad starts GetCurrentTrainNumAsyncTask with mHandler. The handler
 * reacts to the result codes declared here, rebinding the views on success or toasting msg.obj on
 * failure. A successful set or cancel of a station's attention triggers a fresh fetch, so the list
 * is rebuilt from the newest shared state. The map link and the popup's two entries open other
 * screens that carry that same shared train.
 */
package com.elvavia.gtonline.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.adapter.MyTrainLineAdapter;
import com.elvavia.gtonline.base.LazyFragment;
import com.elvavia.gtonline.entity.TrainStation;
import com.elvavia.gtonline.entity.TrainStation4Guanzhu;
import com.elvavia.gtonline.tasks.CancelAttentionStationsAsyncTask;
import com.elvavia.gtonline.tasks.GetCurrentTrainNumAsyncTask;
import com.elvavia.gtonline.tasks.SetAttentionStationsAsyncTask;
import com.elvavia.gtonline.ui.TrainLineOnMapActivity;
import com.elvavia.gtonline.ui.TrainLocationOnMapActivity;
import com.elvavia.gtonline.ui.TrainTimeLineShowActivity;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前车次的界面
 */
public class CurrentTrainNumFragment extends LazyFragment{
	private Intent intent;
	@ViewInject(R.id.tv_currenttrainnum_trainnum)
	private TextView mTrainNum;
	@ViewInject(R.id.tv_currenttrainnum_startstation)
	private TextView mStartStation;
	@ViewInject(R.id.tv_currenttrainnum_starttime)
	private TextView mStartTime;
	@ViewInject(R.id.tv_currenttrainnum_endstation)
	private TextView mEndStation;
	@ViewInject(R.id.tv_currenttrainnum_endtime)
	private TextView mEndTime;
	@ViewInject(R.id.tv_currenttrainnum_map)
	private TextView mMap;
	@ViewInject(R.id.lv_currenttrainnum_stations)
	private ListView mListView;
	@ViewInject(R.id.lv_currenttrainnum_moretraininfos)
	private ImageButton mMoreLineInfos;
	private boolean isDataChanged=false;
	private boolean isPrepared;
	private MyTrainLineAdapter adapter;
	private SetAttentionStationsAsyncTask setTask;
	private CancelAttentionStationsAsyncTask cancelTask;
	
	private MyHandler mHandler = new MyHandler();
	/**
	 * Created as a field, so it binds to the looper of the thread that builds the fragment. The
	 * same instance is handed to the fetch task and to the adapter, and every branch that toasts
	 * expects msg.obj to be a CharSequence.
	 */
	class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
		    {
			case NO_STATION_SELECTED:
				T.showShort(getActivity(), (CharSequence)msg.obj);
				break;
				//获取当前车次信息的返回
			case GETCURRENTTRAINNUM_SUCESS:
				reNewView();
				break;
			case GETCURRENTTRAINNUM_FAIL:
				T.showShort(getActivity(), (CharSequence)msg.obj);
				break;
			// After a successful attention change the whole train is fetched again instead of the
			// list being patched locally.
			case SETATTENTIONSTATION_SUCESS:
				T.showShort(getActivity(), (CharSequence)msg.obj);
				reFreshTrainInfo();
				break;
			case SETATTENTIONSTATION_FAIL:
				T.showShort(getActivity(), (CharSequence)msg.obj);
				break;
			// Cancel success shows no toast and only refreshes.
			case CANCELATTENTIONSTATION_SUCESS:
				reFreshTrainInfo();
				break;
			case CANCELATTENTIONSTATION_FAIL:
				T.showShort(getActivity(), (CharSequence)msg.obj);
				break;
		    }
		}
	}
	private static final int DATA_HAS_CHANGED = 0;
	private static final int NO_STATION_SELECTED = 1;
	/**
	 * Public result codes that the switch above handles; any other code falls through the switch
	 * without effect.
	 */
	public static final int GETCURRENTTRAINNUM_SUCESS = 21001;
	public static final int GETCURRENTTRAINNUM_FAIL = 21002;
	public static final int SETATTENTIONSTATION_SUCESS = 34001;
	public static final int SETATTENTIONSTATION_FAIL = 34002;
	public static final int CANCELATTENTIONSTATION_SUCESS = 37001;
	public static final int CANCELATTENTIONSTATION_FAIL = 37002;
	private GetCurrentTrainNumAsyncTask gettrainInfoTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_currenttrainnum, container, false);
		ViewUtils.inject(this, v);
		initViewsStates();
		// isPrepared is set only after injection and the first bind, so lazyLoad cannot reach the
		// views before they exist.
		isPrepared = true;
		return v;
	}

	private void initViewsStates() {
		reNewView();
	}

	@OnClick({R.id.tv_currenttrainnum_map, R.id.lv_currenttrainnum_moretraininfos})
	public void onViewsClicked(View v){
		switch (v.getId()) {
		//行车地图
		case R.id.tv_currenttrainnum_map:
			// With no train loaded the tap is ignored.
			if (AppRunTempStates.train == null) {
				break;
			}
			intent = new Intent(getActivity(), TrainLocationOnMapActivity.class);
			intent.putExtra("trainno", AppRunTempStates.train.getTrainno()); //车次号
			getActivity().startActivity(intent);
			break;
		case R.id.lv_currenttrainnum_moretraininfos:
			showPopupWindow(mMoreLineInfos);
			break;
		}
	}
	
	/**
	 * Rebinds every header field and builds a fresh adapter from the shared train; with no train
	 * the previous content stays. It expects a non-empty station list: with five stations, the
	 * start reads index 0's drive time and the end reads index 4's arrive time, and with one
	 * station both come from the same entry.
	 */
	private void reNewView(){
		if(AppRunTempStates.train != null){
			mTrainNum.setText(AppRunTempStates.train.getTrainno()+"次");
			TrainStation t1 = AppRunTempStates.train.getTrainStationList().get(0);
			TrainStation t2 = AppRunTempStates.train.getTrainStationList().get(AppRunTempStates.train.getTrainStationList().size()-1);
			mStartStation.setText(t1.getStationName());
			mStartTime.setText(t1.getDriveTime());
			mEndStation.setText(t2.getStationName());
			mEndTime.setText(t2.getArriveTime());
			adapter = new MyTrainLineAdapter(getActivity(), AppRunTempStates.train,mHandler);
			mListView.setAdapter(adapter);
		}
	}
	
	private List<String> getStationNums(List<TrainStation4Guanzhu> temp){
		List<String> stations = new ArrayList<String>();
		for(int i=0;i<temp.size();i++){
			stations.add(temp.get(i).getStationInterNo());
		}
		return stations;
	}
	
	/**
	 * 弹出更多信息的popupwindow
	 */
	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_lineinfos_moreinfos, null);
		// The final true makes the popup focusable. The click listeners below read
		// AppRunTempStates.train when tapped, not when the popup is built.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);
		LinearLayout mTrainStation = (LinearLayout) contentView
				.findViewById(R.id.ll_poplinedetail_timeline);
		mTrainStation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				L.i("点击时刻表");
				Intent intent = new Intent(getActivity(),
						TrainTimeLineShowActivity.class);
				Bundle b = new Bundle();
				// The timeline screen receives the train under key "line" inside the extra
				// "boundle", while the line map below uses "line_info" inside "bundle"; each key
				// must match what its activity reads.
				b.putSerializable("line", AppRunTempStates.train);
				intent.putExtra("boundle", b);
				startActivity(intent);
			}
		});
		LinearLayout mTrainCity = (LinearLayout) contentView
				.findViewById(R.id.ll_poplinedetail_xcsytu);
		mTrainCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.i("行车示意图");
				Intent intent = new Intent(getActivity(),
						TrainLineOnMapActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("line_info", AppRunTempStates.train);
				intent.putExtra("trainno", AppRunTempStates.train.getTrainno());
				intent.putExtra("bundle", b);
				getActivity().startActivity(intent);
			}
		});
		// 设置好参数之后再show
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		// The background is set before showAsDropDown, which anchors the popup below the given
		// view.
		popupWindow.setBackgroundDrawable(getActivity().getResources()
				.getDrawable(R.drawable.toumingbeijing));
		popupWindow.showAsDropDown(view);
	}

	/**
	 * 获取当前车次信息
	 */
	private void reFreshTrainInfo(){
		// Starts a new fetch only when none exists or the last one is no longer RUNNING, so
		// refresh triggers during a fetch collapse into the one in flight. A new instance is made
		// each time because an AsyncTask can execute only once.
		if(gettrainInfoTask == null || gettrainInfoTask.getStatus() != AsyncTask.Status.RUNNING ){
			gettrainInfoTask = new GetCurrentTrainNumAsyncTask(getActivity(),mHandler);
			gettrainInfoTask.execute();
		}
		
	}

	/**
	 * Returns early until the fragment is both visible and prepared; each call that passes fetches
	 * the train again.
	 */
	@Override
	protected void lazyLoad() {
		if(!isVisible || !isPrepared){
			return;
		}
		reFreshTrainInfo();
	}
}
