/*
 * Shows the user's followed train lines and lets them search for, follow, unfollow and delete
 * lines. One of four panels (empty, search, line list, single-line details) is visible at a time,
 * chosen by the static VIEWS_STATES. Every background task reports back through the shared
 * MyHandler, whose message codes decide the next step. Followed lines and fuzzy-search results
 * live in the static lists AppRunTempStates.gzLines and mLinesName, and this code edits them
 * directly. A tapped or searched line becomes mCurrentShowLine, which the popup, follow and
 * unfollow steps then reuse.
 */
package com.elvavia.gtonline.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.adapter.MyTrainLineAdapter;
import com.elvavia.gtonline.adapter.TrainLineListAdapter;
import com.elvavia.gtonline.base.LazyFragment;
import com.elvavia.gtonline.entity.LineInfos;
import com.elvavia.gtonline.entity.TrainStation;
import com.elvavia.gtonline.entity.TrainStation4Guanzhu;
import com.elvavia.gtonline.tasks.CancelAttentionStationsAsyncTask;
import com.elvavia.gtonline.tasks.DeletAttenLineAsyncTask;
import com.elvavia.gtonline.tasks.GetGZTrainInfosAsyncTask;
import com.elvavia.gtonline.tasks.GetGZTrainLineAsyncTask;
import com.elvavia.gtonline.tasks.GetLineAttenInfosAsyncTask;
import com.elvavia.gtonline.tasks.GetMoreTrainsInfosAsyncTask;
import com.elvavia.gtonline.tasks.GetOfflineTrainNumAsyncTask;
import com.elvavia.gtonline.tasks.SetAttentionStationsAsyncTask;
import com.elvavia.gtonline.ui.OnTrainLocationActivity;
import com.elvavia.gtonline.ui.TrainLineOnMapActivity;
import com.elvavia.gtonline.ui.TrainLocationOnMapActivity;
import com.elvavia.gtonline.ui.TrainTimeLineShowActivity;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.T;
import com.elvavia.gtonline.view.CustomTrainLineDialog;
import com.elvavia.gtonline.view.MyDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class TrainInfosFragment extends LazyFragment {
	/**
	 * Internal message codes handled by MyHandler. They share the what space with the five-digit
	 * public codes below and with GetGZTrainLineAsyncTask's codes, so every value must stay
	 * distinct.
	 */
	private static final int SERCH_LINE_INFOS = 2;
	private static final int NO_STATION_SELECTED = 1;
	private static final int DATA_HAS_CHANGED = 0;
	/**
	 * Tells MyHandler to bind gzLines to the list adapter, creating the adapter on first use.
	 */
	public static final int ALL_LINEINFO_PREPARED = 3;

	/** 界面需要显示的布局页面总计有四个。
	 * <p>0 没有内容时的布局 {@link #mNoItemViews} </p>
	 * <p>1 查询车次时的布局{@link #mSerchTrainLineView}</p>
	 * <p>2 开通车次列表时得布局 {@link #mTrainLineList}</p>
	 * <p>3 显示单条车次的信息布局 {@link #mLineInfosView}</p>
	 * */
	public static int VIEWS_STATES = 0;
	
	@ViewInject(R.id.bt_traininfos_back2linelist)
	private Button mBack2ListBtn;
	@ViewInject(R.id.tv_traininfos_trainnum)
	private TextView mTrainNum;
	@ViewInject(R.id.tv_traininfos_startstation)
	private TextView mStartStation;
	@ViewInject(R.id.tv_traininfos_endstation)
	private TextView mEndStation;
	@ViewInject(R.id.tv_traininfos_starttime)
	private TextView mStartTime;
	@ViewInject(R.id.tv_traininfos_endtime)
	private TextView mEndTime;
	@ViewInject(R.id.tv_traininfos_map)
	private TextView mMap;
	private MyDialog mDialog;
	@ViewInject(R.id.ll_traininfos_fragment_noitemview)
	private LinearLayout mNoItemViews;
	@ViewInject(R.id.ll_traininfos_fragment_linelistviews)
	private LinearLayout mTrainLineList;
	@ViewInject(R.id.ll_traininfos_fragment_serchtrain)
	private LinearLayout mSerchTrainLineView;
	@ViewInject(R.id.ll_traininfos_fragment_lineview)
	private LinearLayout mLineInfosView;
	@ViewInject(R.id.lv_traininfos_moretraininfos)
	private ImageButton mMoreLineInfos;
	@ViewInject(R.id.lv_traininfos_gztrainlinelist)
	private ListView mListView;
	private MyTrainLineAdapter adapter;
	@ViewInject(R.id.lv_traininfos_trainlinelist)
	private ListView mTrainLines;
	private TrainLineListAdapter mTrainLineListAdapter;
	/**
	 * Train number of the line last shown in the details panel. It is reset to empty when a lookup
	 * fails, and the map link only opens while it is non-empty.
	 */
	private String train_num = "";
	private boolean isDataChanged = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, so the
	 * fragment must be created on the main thread for handleMessage to update views.
	 */
	private MyHandler mHandler = new MyHandler();
	private int mCurrentStationPos = 0;
	@ViewInject(R.id.bt_traininfos_addnewline)
	private Button mAddNewLine;
	/**
	 * Set only after the views are injected, so lazyLoad never touches null views.
	 */
	private boolean isPrepared;
	/**
	 * The chooser of fuzzy-search results. While it is showing, resetPageView only closes it.
	 */
	private CustomTrainLineDialog dialog;
	private Intent intent;
	@ViewInject(R.id.et_traininfos_fragment_trainnum)
	private EditText mTrainNum4serch;
	@ViewInject(R.id.bt_traininfos_fragment_addnewtrainline)
	private Button mSerchLine;
	@ViewInject(R.id.ll_traininfos_fragment_traininfos)
	private LinearLayout mTrainInfoView;
	@ViewInject(R.id.ll_traininfos_fragment_serchtrain) 
	private LinearLayout mSerchView;

	public static final int CANCELATTENTIONSTATION_FAIL = 37002;
	public static final int CANCELATTENTIONSTATION_SUCESS = 37001;

	public static final int SETATTENTIONSTATION_SUCESS = 34001;
	public static final int SETATTENTIONSTATION_FAIL = 34002;
	public static final int GETTRAININFO_FAIL = 33002;
	public static final int GETTRAININFO_SUCESS = 33001;
	public static final int GETGZTRAININFO_SUCESS = 41001;
	public static final int GETGZTRAININFO_FAIL = 41002;
	public static final int GETATTENINFOS_SUCESS = 57001;
	public static final int GETATTENINFOS_FAIL = 57002;
	public static final int GETMOHULINEINFOS_SUCESS  = 48001;
	public static final int GETMOHULINEINFOS_FAIL = 48002;
	public static final int DELETATTENLINE_SUCESS = 60011;
	public static final int DELETATTENLINE_FAIL = 60012;

	private CustomTrainLineDialog.Builder multiChoiceDialogBuilder;

	private OnTrainLocationActivity ota;

	private SetAttentionStationsAsyncTask setTask;
	private CancelAttentionStationsAsyncTask cancelTask;
	private GetOfflineTrainNumAsyncTask gettrainInfoTask;
	private GetMoreTrainsInfosAsyncTask getInfoTask;

	private GetGZTrainInfosAsyncTask serchTrainTask;

	private GetLineAttenInfosAsyncTask getAttenTask;

	/**
	 * Line whose details are shown or were last requested. The popup actions and the
	 * follow/unfollow refreshes all read it.
	 */
	private LineInfos mCurrentShowLine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_traininfos, container, false);
		// Injection must come before initViewsStates, which attaches listeners to the injected
		// mTrainLines.
		ViewUtils.inject(this, v);
		initViewsStates();
		isPrepared = true;
		// With followed lines already in memory, the list panel opens and binding is posted
		// through the handler. Otherwise the empty panel is shown.
		if (AppRunTempStates.gzLines != null &&
				AppRunTempStates.gzLines.size() > 0) {
			VIEWS_STATES = 2;
			changePageViews();
			mHandler.sendEmptyMessage(ALL_LINEINFO_PREPARED);
		}else {
			VIEWS_STATES = 0;
			changePageViews();
		}
		return v;
	}

	/**
	 * Hides all four panels, then shows only the one for VIEWS_STATES. A value outside 0–3 leaves
	 * every panel hidden.
	 */
	public void  changePageViews() {
		resetPageViews();
		switch (VIEWS_STATES) {
		case 0:
			//无内容
			mNoItemViews.setVisibility(View.VISIBLE);
			break;
		case 1:
			//搜索车次
			mSerchTrainLineView.setVisibility(View.VISIBLE);
			break;
		case 2:
			//开通车次列表
			mTrainLineList.setVisibility(View.VISIBLE);
			break;
		case 3:
			//显示单条车次信息
			mLineInfosView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 重置页面布局，将其全部隐藏
	 */
	private void resetPageViews() {
		mNoItemViews.setVisibility(View.GONE);
		mTrainLineList.setVisibility(View.GONE);
		mSerchTrainLineView.setVisibility(View.GONE);
		mLineInfosView.setVisibility(View.GONE);
	}

	/**
	 * Runs from onCreateView and again from each lazyLoad, replacing the listeners each time. The
	 * cast requires the host to be an OnTrainLocationActivity.
	 */
	private void initViewsStates() {
		ota = ((OnTrainLocationActivity)getActivity());
		
		mTrainLines.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click position indexes gzLines directly, so the adapter must list its items
				// in the same order as gzLines.
				mCurrentShowLine = AppRunTempStates.gzLines.get(position);
				getAttentionInfos(mCurrentShowLine);
			}
		});
		
		mTrainLines.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final LineInfos line = AppRunTempStates.gzLines.get(position);
				if (line != null) {
					// AlertDialog's constructor is protected, hence the empty anonymous subclass.
					final AlertDialog dialog = new AlertDialog(getActivity()) {
					};

					dialog.setTitle(getResources().getString(R.string.text_traintimeline_activity_body_msdelet));
					dialog.setCancelable(true);
					dialog.setButton(getResources().getString(R.string.text_sqtz_activity_head_makesure), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface p1, int p2) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// While a delete is still running, confirming again starts no second
							// task and shows no second progress dialog.
							if (delLineTask == null || delLineTask.getStatus() != AsyncTask.Status.RUNNING) {
								delLineTask = new DeletAttenLineAsyncTask(getActivity(), mHandler, line);
								delLineTask.execute();
								// The progress dialog is closed by ota.dismissDialog in the
								// DELETATTENLINE_SUCESS or DELETATTENLINE_FAIL branch.
								ota.showDialog();
							}
						}
					});
					dialog.show();
				}
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
	}
	protected void getAttentionInfos(LineInfos line) {
		// A request made while the previous one is still running is dropped, not queued.
		if (getAttenTask == null || getAttenTask.getStatus() != AsyncTask.Status.RUNNING) {
			getAttenTask = new GetLineAttenInfosAsyncTask(getActivity(), line, mHandler);
			getAttenTask.execute();
		}
	}

	/** 需要书写点击事件的组件有如下几个
	 *<P>新增车次 {@link #mAddNewLine}
	 *<P>查询车次 {@link #mSerchLine}
	 *<P>返回车次列表 {@link #mBack2ListBtn}
	 *<P>点击显示车次的路线信息{@link #mMoreLineInfos}
	 *<P>车次地图显示 {@link #mMap}
	 */
	@OnClick({R.id.bt_traininfos_fragment_addnewtrainline, R.id.tv_traininfos_map,
		R.id.lv_traininfos_moretraininfos, R.id.bt_traininfos_back2linelist, R.id.bt_traininfos_addnewline
		, R.id.tv_traininfos_fragment_serchsubmit})
	public void OnViewsClicked(View v) {
		// Called by xUtils for every view id listed in @OnClick.
		switch (v.getId()) {
		case R.id.bt_traininfos_fragment_addnewtrainline:
		case R.id.bt_traininfos_addnewline:
			//点击新增按钮，切换到车次查询布局
			VIEWS_STATES = 1;
			changePageViews();
			break;
		case R.id.tv_traininfos_fragment_serchsubmit:
			//车次搜索
			if(checkInput()){
				// When the user is on a train and types its number, case-insensitively after
				// trimming (" g101 " matches "G101"), control passes to the activity's
				// current-train view and no search runs.
				if (AppRunTempStates.isOnTrain && AppRunTempStates.train != null && mTrainNum4serch.getText().toString().trim().toLowerCase()
						.equals(AppRunTempStates.train.getTrainno().toLowerCase())) {
					((OnTrainLocationActivity)getActivity()).change2CurrentTrain();
				}else {
					// Any other number starts the fuzzy search with the trimmed text. Submits are
					// ignored while a search is still running.
					if (getInfoTask == null || getInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
						getInfoTask = new GetMoreTrainsInfosAsyncTask(getActivity(), mHandler, mTrainNum4serch.getText().toString().trim());
						getInfoTask.execute();
					}
				}
			}
			break;
		case R.id.tv_traininfos_map:
			// The map opens only after a line has been shown successfully.
			if (train_num != null && train_num.length() > 0) {
				intent = new Intent(getActivity(), TrainLocationOnMapActivity.class);
				intent.putExtra("trainno", train_num);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.lv_traininfos_moretraininfos:
			L.i("显示更多的线路信息");
			showPopupWindow(mMoreLineInfos);
			break;
		case R.id.bt_traininfos_back2linelist:
			resetPageView();
			break;
		}
	}
	/**
	 * 显示pop框
	 */
	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_lineinfos_moreinfos, null);
		// The last argument makes the popup focusable. Together with the background set below,
		// this lets a touch outside the popup close it.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
				);
		popupWindow.setTouchable(true);
		LinearLayout mTrainStation = (LinearLayout) contentView.findViewById(R.id.ll_poplinedetail_timeline);
		mTrainStation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.i("点击时刻表");
				Intent intent = new Intent(getActivity(),TrainTimeLineShowActivity.class);
				Bundle b = new Bundle();
				// The timetable receives the line under "line" inside the "boundle" extra. The
				// route map below uses "line_info" inside "bundle", so each key pair must match
				// the activity that reads it.
				b.putSerializable("line",mCurrentShowLine);
				intent.putExtra("boundle", b);
				startActivity(intent);
			}
		});
		
		LinearLayout mTrainCity = (LinearLayout) contentView.findViewById(R.id.ll_poplinedetail_xcsytu);
		mTrainCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.i("行车示意图");
				Intent intent = new Intent(getActivity(),TrainLineOnMapActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("line_info", mCurrentShowLine);
				intent.putExtra("trainno",mCurrentShowLine.getTrainno());
				intent.putExtra("bundle",b);
				getActivity().startActivity(intent);
			}
		});
		// Returning false lets every touch reach the popup's normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// 设置 PopupWindow 的背景（用于你点击PopupWindow区域外可以使区域消失）
		popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(
				R.drawable.toumingbeijing));
		// Anchors the popup just below the more-info button.
		popupWindow.showAsDropDown(view);
	}
	private void serchSingleLine(String lineno){
		// A throwaway LineInfos that carries only the train number, for the membership check.
		LineInfos line = new LineInfos();
		line.setTrainno(lineno);
		//查询单条车次信息
		if (checkInput()) {
			// Lines already followed reload their follow details instead of running a fresh train
			// lookup.
			if (checkIsAlrealdyAtten(line)) {
				getAttentionInfos(line);
			}else {
				if (serchTrainTask == null || serchTrainTask.getStatus() != AsyncTask.Status.RUNNING) {
					serchTrainTask = new GetGZTrainInfosAsyncTask(getActivity(), mHandler, lineno);
					serchTrainTask.execute();
				}
			}
		}
	}
	/**
	 * 检测内存中是否已经存在次线路
	 * @param line
	 * @return
	 */
	private boolean checkIsAlrealdyAtten(LineInfos line) {
		// Matches by exact, case-sensitive train number. Entries with a null number are skipped,
		// and a null or empty list gives false.
		boolean found = false;
		if (AppRunTempStates.gzLines != null && AppRunTempStates.gzLines.size() > 0) {
			for (LineInfos li : AppRunTempStates.gzLines) {
				if (li.getTrainno() != null && li.getTrainno().equals(line.getTrainno())) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * 检查输入的车次是否正确
	 * @return
	 */
	private boolean checkInput() {
		// A box holding only whitespace counts as empty.
		String temp = mTrainNum4serch.getText().toString().trim();
		if (temp == null || "".equals(temp)) {
			return false;
		}
		return true;
	}

	private List<String> getStationNums(List<TrainStation4Guanzhu> temp) {
		List<String> stations = new ArrayList<String>();
		for (int i = 0; i < temp.size(); i++) {
			stations.add(temp.get(i).getStationInterNo());
		}
		return stations;
	}

	private void removeLineFromList(LineInfos mCurrentShowLine2) {
		// The line still holds the stations as they were before this cancel: if the cancelled
		// station was its only followed one, the line is no longer followed.
		int focused = 0;
		// Example: if stations A and B are marked "yes" and B is cancelled, focused is 2 and the
		// line stays. With only B marked, focused is 1 and the line is removed.
		for (TrainStation t : mCurrentShowLine2.getTrainStationList()) {
			if ("yes".equals(t.getFocus())) {
				focused++;
			}
		}
		if (focused <= 1 && AppRunTempStates.gzLines != null) {
			// Removal relies on LineInfos equality, so it must be the same object or equal to one
			// in gzLines.
			AppRunTempStates.gzLines.remove(mCurrentShowLine2);
		}
	}

	private void addLine2List(LineInfos mCurrentShowLine2) {
		if (AppRunTempStates.gzLines != null) {
			// The contains check keeps a line from appearing twice when more stations on it are
			// followed.
			if (!AppRunTempStates.gzLines.contains(mCurrentShowLine2)) {
				AppRunTempStates.gzLines.add(mCurrentShowLine2);
			}
		}else {
			AppRunTempStates.gzLines = new ArrayList<LineInfos>();
			AppRunTempStates.gzLines.add(mCurrentShowLine2);
		}
	}

	private DeletAttenLineAsyncTask delLineTask;

	/**
	 * Each task reports success or failure with its own code. Failure messages carry their text in
	 * obj, which is shown as a toast.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETATTENINFOS_SUCESS:
				setLineInfosViews(msg);
				break;
			case GETATTENINFOS_FAIL:
				T.showShort(getActivity(), (CharSequence) msg.obj);
				break;
			case GETGZTRAININFO_FAIL:
				train_num = "";
				T.showShort(getActivity(), (CharSequence) msg.obj);
				break;
			case GETGZTRAININFO_SUCESS:
				//显示当前车次的信息
				mHandler.obtainMessage(GETTRAININFO_SUCESS, AppRunTempStates.gzTrain).sendToTarget();
				break;

			case SERCH_LINE_INFOS:
				// Closes the chooser before searching the picked number carried in obj.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				//查询车次信息
				String linename = (String) msg.obj;
				serchSingleLine(linename);
				break;
			case NO_STATION_SELECTED:
				T.showShort(getActivity(), (CharSequence) msg.obj);
				break;
			case GETTRAININFO_SUCESS:
				setLineInfosViews(msg);
				break;
			case GETTRAININFO_FAIL:
				train_num = "";
				T.showShort(getActivity(), (CharSequence) msg.obj);
				break;
			case SETATTENTIONSTATION_SUCESS:
				T.showShort(getActivity(), R.string.text_ontrainlocation_activity_body_subsucess);
				// Refreshes the details and makes sure the line is in the followed list.
				getAttentionInfos(mCurrentShowLine);
				addLine2List(mCurrentShowLine);
				break;
			case SETATTENTIONSTATION_FAIL:
				T.showShort(getActivity(), (CharSequence) msg.obj);
				break;
			case CANCELATTENTIONSTATION_SUCESS:
				T.showShort(getActivity(), R.string.text_ontrainlocation_activity_body_cancelsucess);
				// getAttentionInfos is asynchronous, so mCurrentShowLine still holds the stations
				// from before the cancel when removeLineFromList counts them.
				getAttentionInfos(mCurrentShowLine);
				removeLineFromList(mCurrentShowLine);
				break;
			case CANCELATTENTIONSTATION_FAIL:
				T.showShort(getActivity(), (CharSequence) msg.obj);
				break;
			case GETMOHULINEINFOS_SUCESS:
				//跳转到页面显示模糊查询的结果
				L.i("模糊查询成功");
				// An empty result is rerouted as a fuzzy-search failure with a fixed message, so
				// the user still sees a toast.
				if (AppRunTempStates.mLinesName != null && AppRunTempStates.mLinesName.size() > 0) {
					showDialog();
				}else {
					Message ms = Message.obtain();
					ms.what = GETMOHULINEINFOS_FAIL;
					ms.obj = "没有查询到相关内容请重新输入";
					mHandler.sendMessage(ms);
				}
				break;
			case GETMOHULINEINFOS_FAIL:
				T.showShort(getActivity(), (CharSequence) msg.obj);
				break;
			case GetGZTrainLineAsyncTask.GETTRAINLINESINFOS_SUCESS:
				//关注的车次已取到，显示车次列表
				resetPageView();
				break;
			case GetGZTrainLineAsyncTask.GETTRAINLINESINFOS_FAIL:
				T.showShort(getActivity(), (CharSequence) msg.obj);
				break;
			case ALL_LINEINFO_PREPARED:
				//显示车次列表信息
				if (mTrainLineListAdapter == null) {
					mTrainLineListAdapter = new TrainLineListAdapter(AppRunTempStates.gzLines, getActivity());
					mTrainLines.setAdapter(mTrainLineListAdapter);
				}else {
					mTrainLineListAdapter.setData(AppRunTempStates.gzLines);
				}
				break;
			case DELETATTENLINE_SUCESS:
				ota.dismissDialog();
				// The deleted line comes back in obj and is removed from gzLines. If none remain,
				// the empty panel is shown, otherwise the list is rebound.
				LineInfos line = (LineInfos)msg.obj;
				if (AppRunTempStates.gzLines != null) {
					AppRunTempStates.gzLines.remove(line);
					if (AppRunTempStates.gzLines.size() == 0) {
						VIEWS_STATES = 0;
						changePageViews();
					}else {
						mHandler.sendEmptyMessage(ALL_LINEINFO_PREPARED);
					}
				}
				break;
			case DELETATTENLINE_FAIL:
				ota.dismissDialog();
				T.showShort(getActivity(), (CharSequence) msg.obj);
				break;
			}
		}
	}

	private void setLineInfosViews(Message msg) {
		if (msg.obj != null) {
			// Switches to the details panel before filling it, and only when a line arrived.
			VIEWS_STATES = 3;
			changePageViews();
			LineInfos li = (LineInfos) msg.obj;
			if (li != null) {
				mCurrentShowLine = li;
				setLineHead(li);
				// One adapter is reused for every line, with its data swapped in and rebound to
				// the list each time.
				if (adapter == null) {
					adapter = new MyTrainLineAdapter(getActivity(), li,
							mHandler);
				} else {
					adapter.setDatas(li);
				}
				train_num = li.getTrainno();
				mListView.setAdapter(adapter);
			}
		}
	}

	public void setLineHead(LineInfos line) {
		if (line != null && line.getTrainStationList() != null
				&& line.getTrainStationList().size() > 0) {
			// The first and last stations give the start and end of the header. A line with no
			// stations leaves the previous header text as it was.
			TrainStation start = line.getTrainStationList().get(0);
			TrainStation end = line.getTrainStationList().get(line
					.getTrainStationList().size() - 1);
			mTrainNum.setText(line.getTrainno()+"次");
			mStartStation.setText(start.getStationName());
			mEndStation.setText(end.getStationName());
			mStartTime.setText(start.getDriveTime());
			mEndTime.setText(end.getArriveTime());
		}
	}

	private void getTrainInfos() {
		if (gettrainInfoTask == null
				|| gettrainInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
			gettrainInfoTask = new GetOfflineTrainNumAsyncTask(getActivity(),
					mHandler);
			gettrainInfoTask.execute();
		}
	}

	/***
	 * 懒加载
	 */
	@Override
	protected void lazyLoad() {
		// Runs only once the views exist and the fragment is visible. Each time, it rewires the
		// listeners and reloads the followed lines.
		if(isVisible && isPrepared){
			initViewsStates();
			new GetGZTrainLineAsyncTask(getActivity(), mHandler).execute();
		}
	}

	/**
	 * 返回模糊查询到的车次号名称的数组
	 * @return
	 */
	public String[] getSearchLineNames() {
		// Returns null when there are no fuzzy results. Otherwise the train numbers keep the order
		// of mLinesName.
		String[] temp = null;
		if (AppRunTempStates.mLinesName != null && AppRunTempStates.mLinesName.size() > 0) {
			temp = new String[AppRunTempStates.mLinesName.size()];
			for (int i = 0; i < temp.length; i++) {
				temp[i] = AppRunTempStates.mLinesName.get(i).getTrainno();
			}
			return temp;
		}
		return temp;
	}

	/**
	 * An open chooser takes precedence: closing it is the only action taken.
	 */
	public void resetPageView() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}else if(AppRunTempStates.gzLines != null && AppRunTempStates.gzLines.size() > 0){
			VIEWS_STATES = 2;
			changePageViews();
			mHandler.sendEmptyMessage(ALL_LINEINFO_PREPARED);
		}else {
			VIEWS_STATES = 0;
			changePageViews();
		}
	}

	/**
	 * The state is static, so every instance of this fragment reads and writes the same value.
	 */
	public int getViewStates() {
		return VIEWS_STATES;
	}

	private void showDialog() {
		// A new builder each time picks up the latest mLinesName and gets mHandler for reporting
		// the choice.
		multiChoiceDialogBuilder = new CustomTrainLineDialog.Builder(getActivity(),
				getSearchLineNames(), mHandler);
		dialog = multiChoiceDialogBuilder.setTitle(getActivity().getResources().getString(R.string.text_ontrainlocation_activity_body_addstation)).create();

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

}
