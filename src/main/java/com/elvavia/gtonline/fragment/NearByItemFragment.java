/*
 * Shows a paged list of nearby people. Off the train it first checks that GPS is on, starts a
 * location client, sends the first fix to the server and then loads page one. On the train it
 * loads page one directly. Fetch results, the location fix and remark-change broadcasts all end up
 * as messages to the single MyHandler. That handler closes the loading dialog and copies the
 * shared cache AppRunTempStates.nearbyFriends into the adapter. Pull-to-refresh clears that cache
 * and reloads page one, and load-more asks for the next page of ten.
 */
package com.elvavia.gtonline.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.elvavia.gtonline.R;
import com.elvavia.gtonline.adapter.MyNearByAdapter;
import com.elvavia.gtonline.base.LazyFragment;
import com.elvavia.gtonline.entity.NearByPerson;
import com.elvavia.gtonline.entity.User;
import com.elvavia.gtonline.tasks.GetNearByPersonAsyncTask;
import com.elvavia.gtonline.tasks.SendSelfLocationAsyncTask;
import com.elvavia.gtonline.ui.SinglePersonInfosActivity;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.SPUtils;
import com.elvavia.gtonline.utils.T;
import com.elvavia.gtonline.view.PullToRefreshLayout;
import com.elvavia.gtonline.view.PullableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class NearByItemFragment extends LazyFragment {

	/**
	 * Values of Message.what that MyHandler switches on; the location fix uses the literal 1000003
	 * instead of a named constant.
	 */
	public static final int ADDFRIEND_FAIL = 17002;
	public static final int ADDFRIEND_SUCESS = 17001;
	public static final int BZ_HAS_CHANGED = 2;
	public static final int GETNEARBYPERSON_FAIL = 32002;
	public static final int GETNEARBYPERSON_SUCESS = 31001;
	public static final int SENDSELFLOCATION_FAIL = 30012;
	public static final int SENDSELFLOCATION_SUCESS = 30011;
	public static final int SHOW_DIALOG = 0;

	private MyNearByAdapter adapter;
	private Dialog dialog;
	private GetNearByPersonAsyncTask getFriendsTask;
	private LocationClient mLocationClient;
	private MyLocationListener locListner;
	/**
	 * One-based page number for the server request; every page is requested with a size of 10.
	 */
	private int pageindex = 1;
	/**
	 * Scroll position (first visible row and its pixel offset) saved before a load-more swaps the
	 * data, then restored afterwards.
	 */
	private int currentPosition;
	private int top;
	private MyBeiZhuChangedReceiver mBZReceiver = new MyBeiZhuChangedReceiver();
	private IntentFilter filter1;
	/**
	 * Latest fix written by MyLocationListener and read by the handler on message 1000003.
	 */
	private BDLocation locLocation;
	private SendSelfLocationAsyncTask sendTask;
	/**
	 * Set once the views are injected; lazyLoad does nothing before that.
	 */
	private boolean isPrepared;

	@ViewInject(R.id.prl_nearby_fragment_contrainer)
	private PullToRefreshLayout contraner;
	@ViewInject(R.id.lv_nearby_fragment_friendslist)
	private PullableListView mListView;
	@ViewInject(R.id.ll_nearby_fragment_notice)
	private LinearLayout mNoticeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drops any cached list from an earlier instance so onResume and the first load fetch
		// fresh data.
		if (AppRunTempStates.nearbyFriends != null) {
			AppRunTempStates.nearbyFriends = null;
		}
		// Registered against the activity here and unregistered in onDestroy, so both calls must
		// use the same receiver instance.
		registBroadCReciver();
	}

	private void registBroadCReciver() {
		// Replaces the instance from the field initializer; onDestroy unregisters whatever this
		// field holds last.
		mBZReceiver = new MyBeiZhuChangedReceiver();
		filter1 = new IntentFilter();
		filter1
				.addAction("com.crsc.gtonline.registbeizhunamesucess");
		getActivity().registerReceiver(mBZReceiver, filter1);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBZReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only on the train and only when the cache is empty; off the train, loading waits
		// for a location fix started from lazyLoad.
		if (AppRunTempStates.nearbyFriends == null
				&& AppRunTempStates.isOnTrain) {
			getNearByDatas();
		}
	}

	/**
	 * 去服务器去附近人的数据
	 */
	private void getNearByDatas() {
		this.pageindex = 1;
		// While a fetch is still running no second task is started; only the dialog is closed, and
		// the running task's result still reaches the handler.
		if (getFriendsTask != null
				&& getFriendsTask.getStatus() == AsyncTask.Status.RUNNING) {
			dismissDialog();
		} else {
			getFriendsTask = new GetNearByPersonAsyncTask(getActivity(),
					mHandler, (String) SPUtils.get(getActivity(), "uid", "-1"),
					this.pageindex + "", 10 + "", 0);
			getFriendsTask.execute();
		}
	}

	/**
	 * 加载更多的附近的人的数据
	 */
	private void getMoreNearByDatas() {
		if (AppRunTempStates.nearbyFriends != null
				&& AppRunTempStates.nearbyFriends.size() >= this.pageindex * 10) {
			this.pageindex = AppRunTempStates.nearbyFriends.size() / 10 + 1;
			if (getFriendsTask == null
					|| getFriendsTask.getStatus() != AsyncTask.Status.RUNNING) {
				getFriendsTask = new GetNearByPersonAsyncTask(getActivity(),
						mHandler, (String) SPUtils.get(getActivity(), "uid",
								"-1"), this.pageindex + "", 10 + "",
						1);
				getFriendsTask.execute();
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_nearby, container, false);
		// Injection must run before initViewsState, which uses contraner and mListView.
		ViewUtils.inject(this, v);
		initViewsState();
		isPrepared = true;
		return v;
	}

	private void initViewsState() {
		// 拉动listview
		contraner
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						if (AppRunTempStates.nearbyFriends != null) {
							// Clearing the cache here makes the code 0 result start the list from
							// scratch.
							AppRunTempStates.nearbyFriends = null;
						}
						pageindex = 1;
						showDialog();
						getNearByDatas();
						// Ends the pull gesture at once rather than on data arrival; the loading
						// dialog stands for the real request.
						pullToRefreshLayout
								.refreshFinish(0);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						getMoreNearByDatas();
						pullToRefreshLayout
								.refreshFinish(0);
					}
				});
		// item点击详情
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Takes the row from the adapter currently set on the list.
				NearByPerson person = (NearByPerson) mListView.getAdapter()
						.getItem(position);
				User user = getUserFromPerson(person);
				Bundle b = new Bundle();
				b.putSerializable("user", user);
				Intent intent = new Intent(getActivity(),
						SinglePersonInfosActivity.class);
				intent.putExtra("datas", b);
				intent.putExtra("type", 3);
				// Marks the person as a friend only when the flag is exactly "yes".
				intent.putExtra("isFriendss", "yes".equals(user
						.getFriendFlag()));
				getActivity().startActivity(intent);

			}
		});
	}

	/**
	 * Copies the list entry into a User for the detail screen; a null person gives null.
	 */
	private User getUserFromPerson(NearByPerson person) {
		User user = null;
		if (person != null) {
			user = new User();
			user.setUserName(person.getUser_name());
			user.setImusername(person.getImusername());
			user.setSignature(person.getSignature());
			user.setHeadImg(person.getHeadImg());
			user.setArea(person.getArea());
			user.setFriendFlag(person.getFriendFlag());
			user.setImid(person.getImid());
			user.setUserId(person.getId());
			user.setRemarkName(person.getRemarkName());
			user.setGender(person.getGender());
		}
		return user;
	}

	/**
	 * Writes the new remark into every cached entry whose id matches; does nothing when there is
	 * no cache.
	 */
	private void registFriendsBzName(User u) {
		if (AppRunTempStates.nearbyFriends != null) {
			for (NearByPerson p : AppRunTempStates.nearbyFriends) {
				if (u.getUserId().equals(p.getId())) {
					p.setRemarkName(u.getRemarkName());
				}
			}
		}
	}

	class MyBeiZhuChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			L.i("接收到了修改备注的广播");
			// The remark and the friend id arrive as string extras of the broadcast.
			String remark = intent.getStringExtra("beizhu");
			String fid = intent.getStringExtra("fid");
			User u = new User();
			u.setRemarkName(remark);
			u.setUserId(fid);
			// A missing or empty remark is ignored, so no message is sent.
			if (remark != null && !"".equals(remark)) {
				Message msg = Message.obtain();
				msg.what = BZ_HAS_CHANGED;
				msg.obj = u;
				// The list is changed in the handler, not here, so cache and adapter updates go
				// through the same path as fetch results.
				mHandler.sendMessage(msg);
			}
		}

	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the dialog first; SHOW_DIALOG then reopens it.
			dismissDialog();
			switch (msg.what) {
			case BZ_HAS_CHANGED:
				User u = (User) msg.obj;
				if (u != null) {
					registFriendsBzName(u);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			// 获取附近人失败
			case GETNEARBYPERSON_FAIL:
				T.showShort(getActivity(), (CharSequence) msg.obj);
				break;
			// 获取位置列表成功
			case GETNEARBYPERSON_SUCESS:
				List<NearByPerson> temp = new ArrayList<NearByPerson>();
				// msg.obj must be an Integer here, selecting replace (0) or append (1).
				int code = (Integer) msg.obj;
				if (AppRunTempStates.nearbyFriends != null) {
					// clone() is a shallow copy: the adapter gets its own list, but the
					// NearByPerson objects are shared, so a later remark change made in the cache
					// shows after notifyDataSetChanged.
					temp = (List<NearByPerson>) AppRunTempStates.nearbyFriends
							.clone();
				}
				if (code == 0) {
					if (mListView.getAdapter() == null) {
						adapter = new MyNearByAdapter(temp, getActivity(),
								mHandler);
						mListView.setAdapter(adapter);
					} else {
						adapter.setDatas(temp);
					}
				} else if (code == 1) {
					L.i("加载到了更多的附近的好友");
					// setAdapter resets the scroll to the top, so the first visible row and its
					// offset are saved here and restored with setSelectionFromTop.
					currentPosition = mListView.getFirstVisiblePosition();
					View v = mListView.getChildAt(0);
					top = (v == null) ? 0 : v.getTop();
					if (adapter == null) {
						adapter = new MyNearByAdapter(temp, getActivity(),
								mHandler);
						mListView.setAdapter(adapter);
					} else {
						adapter.setDatas(temp);
					}
					mListView.setAdapter(adapter);
					mListView.setSelectionFromTop(currentPosition, top);
				}
				break;
			// 开始获取当前位置成功
			case 1000003:
				dismissDialog();
				if (locLocation != null) {
					LatLng loc = new LatLng(locLocation.getLatitude(),
							locLocation.getLongitude());
					sendLocationInfos(loc);
				}
				mLocationClient.stop();
				break;
			// 发送位置信息成功
			case SENDSELFLOCATION_SUCESS:
				// Once the server has the position, the nearby list is fetched from page one.
				getNearByDatas();
				break;
			case SENDSELFLOCATION_FAIL:
				T.showShort(getActivity(),
						R.string.text_sqtz_activity_head_addnearby_sendlocfail);
				break;
			// 发送加好友请求成功
			case ADDFRIEND_SUCESS:
				T.showShort(getActivity(),
						R.string.text_sqtz_activity_head_addnearby_sucess);
				break;
			// 发送加好友请求失败
			case ADDFRIEND_FAIL:
				T.showShort(getActivity(), (CharSequence) msg.obj);
				break;
			case SHOW_DIALOG:
				showDialog();
				break;
			default:
				break;
			}
		}
	}

	private void sendLocationInfos(LatLng loc) {
		if (loc == null) {
			return;
		}
		// No new send starts while one is still running.
		if (sendTask == null || sendTask.getStatus() != AsyncTask.Status.RUNNING) {
			sendTask = new SendSelfLocationAsyncTask(getActivity(),
					String.valueOf(loc.latitude),
					String.valueOf(loc.longitude), mHandler);
			sendTask.execute();
		}
	}

	private void showDialog() {
		// Created once and then reused; later calls only show it if hidden.
		if (dialog == null) {
			dialog = CommonUtil.createLoadingDialog(getActivity(),
					getString(R.string.text_login_activity_body_logining),
					true);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	private MyHandler mHandler = new MyHandler();

	@Override
	protected void lazyLoad() {
		// isVisible comes from LazyFragment; both flags are needed because visibility can change
		// before the view exists.
		if (!isVisible || !isPrepared) {
			return;
		}
		resetViews();
	}

	/**
	 * 在必要的情况下，判断当前是否去获取数据
	 */
	private void resetViews() {
		// Off the train the list depends on the device position, so GPS must be on first;
		// otherwise the notice view replaces the list.
		if (!AppRunTempStates.isOnTrain) {
			if (isLocationEnable()) {
				mNoticeView.setVisibility(View.GONE);
				contraner.setVisibility(View.VISIBLE);
				showDialog();
				getLocation();
			} else {// 用户没打开GPS 定位功能
				L.i("提示用户打开GPS");
				contraner.setVisibility(View.GONE);
				mNoticeView.setVisibility(View.VISIBLE);
			}
		} else {
			mNoticeView.setVisibility(View.GONE);
			contraner.setVisibility(View.VISIBLE);
			getNearByDatas();
		}
	}

	/**
	 * 判断GPS定位功能是否开启<br/>
	 * 
	 * @return true : 开启 <br/>
	 *         false : 关闭
	 */
	private boolean isLocationEnable() {
		// Only the GPS provider is checked; network location does not count.
		LocationManager lm = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		boolean gpsProviderEnable = lm
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return gpsProviderEnable;
	}

	/**
	 * 获取当前位置
	 */
	private void getLocation() {
		// Each call builds a new client and listener; the handler stops the client after its first
		// fix.
		mLocationClient = new LocationClient(getActivity());
		locListner = new MyLocationListener();
		mLocationClient.registerLocationListener(locListner);
		InitLocation();
		mLocationClient.start();
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// 5000 ms between location requests while the client runs.
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Passes control to the handler, which reads locLocation when the message is handled.
			mHandler.sendEmptyMessage(1000003);
			locLocation = location;
		}
	}
}
