package com.elvavia.gtonline.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.adapter.FriendsListAdapter;
import com.elvavia.gtonline.base.LazyFragment;
import com.elvavia.gtonline.entity.ApplyMsg;
import com.elvavia.gtonline.entity.User;
import com.elvavia.gtonline.tasks.DeletFriendsAsyncTask;
import com.elvavia.gtonline.tasks.GetAllFriendsAsyncTask;
import com.elvavia.gtonline.tasks.GetAllFriendsOnlineAsyncTask;
import com.elvavia.gtonline.tasks.GetFriendsAsyncTask;
import com.elvavia.gtonline.ui.AddFriendsActivity;
import com.elvavia.gtonline.ui.SQTZActivity;
import com.elvavia.gtonline.ui.SinglePersonInfosActivity;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.CharacterParser;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.PinyinComparator;
import com.elvavia.gtonline.view.PullToRefreshView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表
 * 
 */
public class HaoYouItemFragment extends LazyFragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	@ViewInject(R.id.lv_haoyou_fragment_listview)
	private ListView sortListView;//显示通讯录list
	private LinearLayout mHeader;//listview头部控件
	private LinearLayout mSQTZ;
	private LinearLayout mSearchFriend;
	private TextView mNoticeIcon;//申请通知未读消息
	private List<User> sourceDateList;//通讯录数据-source
	private FriendsListAdapter newadapter;
	private PinyinComparator pinyinComparator;
	public static final int SHOW_NOTICE = 0, FRIENDS_DATA_CHANGED = 1,BZ_HAS_CHANGED = 2;
	private boolean isprepared;
	private Intent intent;
	private FriendsDataChangedRecevier mRecevier;
	private IntentFilter filter;
	private MyHandler mHandler = new MyHandler();
	public static final int GETFRIENDS_SUCESS = 18001, GETFRIENDS_FAIL = 18002;
	public static final int GETALLFRIENDSONLINE_SUCESS = 66001 ,GETALLFRIENDSONLINE_FAIL = 66002;
	private GetFriendsAsyncTask getReplayTask;
	private GetAllFriendsOnlineAsyncTask getOnlineFriendsTask;
	private GetAllFriendsAsyncTask getFriendsTask;
	public static final int GETALLFRIENDS_SUCESS = 20011, GETALLFRIENDS_FAIL = 20012;
	@ViewInject(R.id.prv_haoyou_fragment_pullrefresh_view)
	private PullToRefreshView mRefreshView;
	private DeletFriendsAsyncTask delTask;
	public static final int DELETFRIEND_SUCESS = 51001,	DELETFRIEND_FAIL = 51002;
	private MyBeiZhuChangedReceiver mBZReceiver = new MyBeiZhuChangedReceiver();
	private IntentFilter filter1;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registFriendsDataChanged();
		
	}
	private void registFriendsDataChanged() {
		mRecevier = new FriendsDataChangedRecevier();
		filter = new IntentFilter();
		filter.addAction("com.crsc.gtonline.friendsdatachanged");
		getActivity().registerReceiver(mRecevier, filter);
		
		mBZReceiver = new MyBeiZhuChangedReceiver();
		filter1 = new IntentFilter();
		filter1.addAction("com.crsc.gtonline.registbeizhunamesucess");
		getActivity().registerReceiver(mBZReceiver, filter1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_haoyou, container, false);
		 ViewUtils.inject(this, view);//注入view和事件
		initViewsStates();
		 isprepared = true;
		return view;
	}
	
	private void initViewsStates() {
		mRefreshView.setEnablePullLoadMoreDataStatus(false);
		mRefreshView.setOnHeaderRefreshListener(this);
		mRefreshView.onFooterRefreshComplete(-1);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					User user = (User) sortListView.getAdapter().getItem(position);
					user.setFriendFlag("yes");//把用户变为好友
					Bundle b = new Bundle();
					b.putSerializable("user", user);
					Intent intent = new Intent(getActivity(),SinglePersonInfosActivity.class);
					intent.putExtra("datas", b); 
					intent.putExtra("type", 2);
					intent.putExtra("isFriendss","yes".equals(user.getFriendFlag()));
					getActivity().startActivity(intent);
			}
		});
		mHeader = (LinearLayout) View.inflate(getActivity(), R.layout.header_haoyou, null);
		mSQTZ = (LinearLayout) mHeader.findViewById(R.id.ll_haoyou_fragment_sqytz);
		mSearchFriend = (LinearLayout) mHeader.findViewById(R.id.ll_haoyou_fragment_addfriends);
		mNoticeIcon = (TextView) mHeader.findViewById(R.id.tv_haoyou_fragment_sqytz);
		mSQTZ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNoticeIcon.setVisibility(View.GONE);
				intent = new Intent(getActivity(),SQTZActivity.class);
				getActivity().startActivity(intent);
			}
		});
		mSearchFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(),AddFriendsActivity.class);
				getActivity().startActivity(intent);
			}
		});
		if (hasUnreadNotice()) {
			mNoticeIcon.setVisibility(View.VISIBLE);
			mNoticeIcon.setText(getunReadMsg());
		}
	}
	private CharSequence getunReadMsg() {
		if (AppRunTempStates.sqtz != null && AppRunTempStates.sqtz.size() > 0) {
			List<ApplyMsg>  temp = AppRunTempStates.sqtz;
			int count = 0;
			for (ApplyMsg applyMsg : temp) {
				if ("0".equals(applyMsg.getIsRead())) {
					count++;
				}
			}
			return count+"";	
		}
		return "0";
	}
	private void initDatas() {
		if (AppRunTempStates.allFriends != null && AppRunTempStates.allFriends.size() > 0) {
			sourceDateList = AppRunTempStates.allFriends;
		}else {
			sourceDateList = new ArrayList<User>();
			}
		if (sortListView.getAdapter() == null) {
			sortListView.addHeaderView(mHeader, null, false);
			newadapter = new FriendsListAdapter(sourceDateList,getActivity());//接收参数：数据集合
			sortListView.setAdapter(newadapter);
		
		}else {
			newadapter.setDatas(sourceDateList);
		}
	}
	private CharacterParser characterParser;
	@ SuppressWarnings("unused")
	private void chinse2Pinyin() {
		for (int i = 0; i < AppRunTempStates.allFriends.size(); i++) {
			//获取hanzi的拼音首字母
			String pinyin = characterParser.getSelling(AppRunTempStates.allFriends.get(i).getUserName());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			AppRunTempStates.allFriends.get(i).setSortLetters(sortString);
			if (sortString.matches("[A-Z]")) {
				AppRunTempStates.allFriends.get(i).setSortLetters(sortString);
			} else {
				AppRunTempStates.allFriends.get(i).setSortLetters("#");
			}
		}
	}
	private void registFriendsBzName(User u) {
		if (AppRunTempStates.allFriends != null && AppRunTempStates.allFriends.size() > 0) {
			for (User u1 : AppRunTempStates.allFriends) {
				if (u1.getUserId().equals(u.getUserId())) {
					u1.setRemarkName(u.getRemarkName());
				}
			}
		}
	}
	private boolean hasUnreadNotice(){
		if (AppRunTempStates.sqtz != null && AppRunTempStates.sqtz.size() > 0) {
			List<ApplyMsg>  temp = AppRunTempStates.sqtz;
			for (ApplyMsg applyMsg : temp) {
				if ("0".equals(applyMsg.getIsRead())) {
					return true;
				}
			}
		}
		return false;
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mRecevier);
		getActivity().unregisterReceiver(mBZReceiver);
	}
	@Override
	protected void lazyLoad() {
		if (!isVisible || !isprepared) {
            return;
        }
		mHandler.sendEmptyMessage(FRIENDS_DATA_CHANGED);
		getSQTZNewData();
		refreshFriendsData();
	
	}
	
	private void getSQTZNewData() {
		if (getReplayTask == null || getReplayTask.getStatus() != AsyncTask.Status.RUNNING) {
			getReplayTask = new GetFriendsAsyncTask(getActivity(),mHandler);
			getReplayTask.execute();
		}
	}
	private void refreshFriendsData() {
		if (getOnlineFriendsTask == null || getOnlineFriendsTask.getStatus() != AsyncTask.Status.RUNNING) {
			getOnlineFriendsTask = new GetAllFriendsOnlineAsyncTask(getActivity(),mHandler);
			getOnlineFriendsTask.execute();
		}
	}
	private void dissMissLoadmorerefresh() {
		mRefreshView.postDelayed((new Runnable() {
			@Override
			public void run() {
				mRefreshView.onFooterRefreshComplete();
			}
		}), 1000);
	}
	private void dissMissPull2refresh() {
		mRefreshView.postDelayed((new Runnable() {
			@Override
			public void run() {
				mRefreshView.onHeaderRefreshComplete();
			}
		}), 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshFriendsData();//获取所有好友数据
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		dissMissLoadmorerefresh();
	}
	
	
	class SQTZDataChangeRecevier extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			mHandler.sendEmptyMessage(SHOW_NOTICE);
		}
	}
	class FriendsDataChangedRecevier extends BroadcastReceiver{ 
		@Override
		public void onReceive(Context context, Intent intent) {
			mHandler.sendEmptyMessage(FRIENDS_DATA_CHANGED);
		}
	}
	class MyBeiZhuChangedReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			L.i("接收到了修改备注的广播");
			String remark = intent.getStringExtra("beizhu");
			String fid = intent.getStringExtra("fid");
			User u = new User();
			u.setRemarkName(remark);
			u.setUserId(fid);
			if (remark != null && !"".equals(remark)) {
				Message msg = Message.obtain();
				msg.what = BZ_HAS_CHANGED;
				msg.obj = u;
				mHandler.sendMessage(msg);
			}
			
		}
	}
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				switch (msg.what) {
				case SHOW_NOTICE:
					if (hasUnreadNotice()) {
						mNoticeIcon.setVisibility(View.VISIBLE);
						mNoticeIcon.setText(getunReadMsg());
					}
					break;
				case FRIENDS_DATA_CHANGED:
					initDatas();
					break;
				case GETFRIENDS_FAIL:
				case GETALLFRIENDSONLINE_FAIL://获取在线联系人失败
					dissMissPull2refresh();
					break;
				case GETFRIENDS_SUCESS:
					if (AppRunTempStates.sqtz != null && AppRunTempStates.sqtz.size() > 0) {
						if (hasUnreadNotice()) {
							mNoticeIcon.setVisibility(View.VISIBLE);
							mNoticeIcon.setText(getunReadMsg());
						}
					}
					break;
				case GETALLFRIENDSONLINE_SUCESS:
				case GETALLFRIENDS_SUCESS:
					dissMissPull2refresh();
					mHandler.sendEmptyMessage(FRIENDS_DATA_CHANGED);
					break;
				case DELETFRIEND_SUCESS:
					if (msg.obj != null) {
						User u = (User) msg.obj;
						if (sourceDateList != null && sourceDateList.size() > 0) {
							sourceDateList.remove(u);
							newadapter.setDatas(sourceDateList);
						}
					}
					break;
				case DELETFRIEND_FAIL:
					com.elvavia.gtonline.utils.T.showShort(getActivity(), (CharSequence) msg.obj);
					break;
				case BZ_HAS_CHANGED:
					User u = (User) msg.obj;
					if (u != null) {
						registFriendsBzName(u);
						if (newadapter != null) {
							newadapter.notifyDataSetChanged();
						}
					}
					break;
			}
		}
	}
}
