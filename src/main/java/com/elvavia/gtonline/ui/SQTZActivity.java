/*
 * Displays pending friend-application notices in a swipe list and lets the user ignore them.
 * Entries from the cached AppRunTempStates.sqtz list appear first, then GetFriendsAsyncTask
 * refreshes them, and every task result comes back through MyHandler as a Message whose what code
 * picks the branch. Confirming the swipe button starts ProcesshFriendRequestAsyncTask and posts
 * SHOW_DIALOG, which records the row index; on success that index is removed from both the adapter
 * data and the shared cache. After a successful load, the new-notice flag is cleared and all
 * notices are marked read, followed by a broadcast.
 */
package com.elvavia.gtonline.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.elvavia.gtonline.R;
import com.elvavia.gtonline.adapter.MySQTZAdapter;
import com.elvavia.gtonline.entity.ApplyMsg;
import com.elvavia.gtonline.entity.User;
import com.elvavia.gtonline.tasks.GetFriendsAsyncTask;
import com.elvavia.gtonline.tasks.ProcesshFriendRequestAsyncTask;
import com.elvavia.gtonline.tasks.SetAllMsgReadAsyncTask;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.SPUtils;
import com.elvavia.gtonline.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 好友申请通知页面
 * 
 */
@ContentView(R.layout.activity_sqtz)
public class SQTZActivity extends Activity {

	@ViewInject(R.id.ib_sqtz_activity_backbtn)
	private ImageButton mBackBtn;
	@ViewInject(R.id.scl_sqtz_activity_listview)
	private SwipeMenuListView mListView;
	/**
	 * Holds a clone of the shared cache taken at start-up; later refreshes replace the adapter's
	 * data with a fresh clone instead of editing this list.
	 */
	private List<ApplyMsg> appData;
	private MySQTZAdapter adapter;
	private GetFriendsAsyncTask getDatasTask;// 请求网络数据的异步任务
	private ProcesshFriendRequestAsyncTask processTask;// 处理好友请求的异步任务
	private Message msgObj;
	private Dialog dialog;
	/**
	 * Written only by the SHOW_DIALOG branch and read by PROCESSREQUEST_SUCESS, so the adapter
	 * list and AppRunTempStates.sqtz must stay index-aligned for the removal to hit the same
	 * notice in both.
	 */
	private int position;// 记录当前处理的申请通知的索引

	/** -------Handler参数------- **/
	public static final int SHOW_DIALOG = 0;
	/**
	 * MyHandler branches on these what codes; SHOW_DIALOG is posted from this class, and it also
	 * shows the loading dialog.
	 */
	public static final int GETFRIENDS_SUCESS = 18001;// 获取好友列表成功
	public static final int GETFRIENDS_FAIL = 18002;// 获取好友列表失败
	public static final int PROCESSREQUEST_SUCESS = 19001;// 处理好友请求成功
	public static final int PROCESSREQUEST_FAIL = 19002;// 处理好友请求失败
	public static final int SETALLMSGREAD_SUCESS = 50011;// 申请通知全部标注为已读成功
	public static final int SETALLMSGREAD_FAIL = 50012;// 申请通知全部标注为已读失败
	private MyHandler mHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout from @ContentView and fills the @ViewInject fields, so it has to run
		// before the calls below that touch views.
		ViewUtils.inject(this); 
		setTitleBarTracefrm();
		initViewsStates();
		// The list is wired up and filled from the cache before the network refresh starts, so
		// cached notices appear at once.
		getSQTZDatas();
	}

	/**
	 * 获取申请通知数据
	 */
	private void getSQTZDatas() {
		showDialog();
		// The loading dialog is shown even when a task is already running; it is only closed when
		// that task reports back.
		if (getDatasTask == null
				|| getDatasTask.getStatus() != AsyncTask.Status.RUNNING) {
			getDatasTask = new GetFriendsAsyncTask(this, mHandler);
			getDatasTask.execute();
		}
	}

	private void initViewsStates() {
		if (AppRunTempStates.sqtz != null) {
			// The cache may still be null here, in which case no adapter is set until the first
			// successful load creates one.
			appData = (List<ApplyMsg>) AppRunTempStates.sqtz.clone();
			adapter = new MySQTZAdapter(this, mHandler, appData);
			mListView.setAdapter(adapter);
		}
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle(getResources().getString(
						R.string.text_sqtz_activity_head_addnearby_mkhulue));
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
		// step 2. listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				// Index 0 is the only button the creator above adds.
				switch (index) {
				case 0:// delete
					L.i("点击了删除");

					final AlertDialog dialog = new AlertDialog(
							SQTZActivity.this) {
					};
					// 设置对话框框
					dialog.setTitle(getResources().getString(
							R.string.text_sqtz_activity_head_makesurehulue));
					dialog.setCancelable(true);
					dialog.setButton(
							getResources()
									.getString(
											R.string.text_sqtz_activity_head_makesure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									// While a processing task is still running, a confirmation
									// does nothing more than close the dialog, so only one request
									// is in flight at a time.
									if (processTask != null
											&& processTask.getStatus() == AsyncTask.Status.RUNNING) {
										if (dialog != null
												&& dialog.isShowing()) {
											dialog.dismiss();
										}
									} else {
										// Looks up the message id in the shared cache by list
										// position, and sends the stored uid, or "-1" when none is
										// saved.
										processTask = new ProcesshFriendRequestAsyncTask(
												SQTZActivity.this,
												mHandler,
												AppRunTempStates.sqtz.get(
														position).getMsgId(),
												(String) SPUtils.get(
														SQTZActivity.this,
														"uid", "-1"),
												3);
										processTask.execute();
										// The position goes through the handler, which saves it in
										// the field for the success branch and shows the loading
										// dialog.
										msgObj = Message.obtain();
										msgObj.what = SHOW_DIALOG;
										msgObj.obj = position;
										mHandler.sendMessage(msgObj);
									}
								}
							});
					dialog.show();
					break;
				}
				return false;
			}
		});
		// 为listview的item设置点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only notices that are not yet replied to open the profile screen; the user and
				// message are passed as Serializable extras in a Bundle under "datas".
				ApplyMsg msg = (ApplyMsg) mListView.getAdapter().getItem(position);
				if (!msg.isReply()) {
					User user = msg.getUserBack();
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					bundle.putSerializable("msg", msg);
					Intent intent = new Intent(SQTZActivity.this,SinglePersonInfosActivity.class);
					intent.putExtra("datas", bundle);
					intent.putExtra("type", 4);
					// True only when the friend flag is exactly "yes"; a null flag gives false.
					intent.putExtra("isFriendss",
							"yes".equals(user.getFriendFlag()));
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * 控件点击事件
	 * 
	 * @param v
	 *            被点击的控件
	 */
	@OnClick(R.id.ib_sqtz_activity_backbtn)
	public void OnViewsClicked(View v) {
		switch (v.getId()) {
		case R.id.ib_sqtz_activity_backbtn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 清除有新申请的小红点
	 */
	private void sendReadAllMsg() {
		// Cleared locally before the server call, so the flag stays cleared even if that task
		// fails.
		AppRunTempStates.hasNewSQTZ = false;
		SetAllMsgReadAsyncTask task = new SetAllMsgReadAsyncTask(this, mHandler);
		task.execute();
	}

	/** ---------------------其他辅助方法----------------- **/

	private void showDialog() {
		if (dialog == null) {
			// Created once on first use and reused for every later load or request.
			dialog = CommonUtil.createLoadingDialog(this,
					getString(R.string.text_login_activity_body_logining), true);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			// cancel() is used, so any cancel listener set on the loading dialog also runs.
			dialog.cancel();
		}
	}

	/**
	 * 沉浸式状态栏
	 */
	private void setTitleBarTracefrm() {
		// Applies only from API 19 upward, the first level above JELLY_BEAN_MR2.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_sqtz_activity_title);
			// Pushes the title bar below the translucent status bar, with 5 extra pixels.
			relativeLayout.setPadding(0, getStatusBarHeight() + 5, 0, 0);
		}
	}

	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			// Reads the height id through reflection; if any step throws, the method returns 0 and
			// the title padding drops to 5 px.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * Scales dp by the display density using the framework conversion.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * 处理异步任务返回的数据
	 * 
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_DIALOG:
				showDialog();
				// Kept for the PROCESSREQUEST_SUCESS branch, which removes this index.
				position = (Integer) msg.obj;
				break;
			case GETFRIENDS_SUCESS:
				dismissDialog();
				// Each refresh takes a new clone of the cache, so the adapter never holds the
				// cache list itself.
				List<ApplyMsg> temp = (List<ApplyMsg>) (AppRunTempStates.sqtz)
						.clone();
				if (adapter == null) {
					adapter = new MySQTZAdapter(SQTZActivity.this, mHandler,
							temp);
					mListView.setAdapter(adapter);
				} else {
					adapter.setDatas(temp);
				}
				// Every successful load marks all notices read and clears the red-dot flag.
				sendReadAllMsg();
				break;
			case PROCESSREQUEST_SUCESS:// 成功
				dismissDialog();
				if (adapter != null) {
					// The adapter data and the cache are both trimmed at the stored index, but
					// only when an adapter exists.
					adapter.getDatas().remove(position);
					adapter.notifyDataSetChanged();
					AppRunTempStates.sqtz.remove(position);
				}
				Intent intent = new Intent();
				// The broadcast is sent even when no adapter was present to update.
				intent.setAction("com.crsc.gtonline.processfriends");
				sendBroadcast(intent);
				break;
			case GETFRIENDS_FAIL:// 获取好友列表失败
				dismissDialog();
				// The task is expected to put a CharSequence message in obj; the cast fails
				// otherwise.
				T.showShort(SQTZActivity.this, (CharSequence) msg.obj);
				break;
			case PROCESSREQUEST_FAIL: // 处理好友请求失败
				dismissDialog();
				T.showShort(SQTZActivity.this, (CharSequence) msg.obj);
				break;
			case SETALLMSGREAD_SUCESS:// 全部标记为已读成功
				L.i("取消好友红点1");
				Intent sendIntent = new Intent();
				// Sent only after the server confirms, while hasNewSQTZ was already cleared before
				// the request.
				sendIntent.setAction("com.crsc.gtonline.dissmissredtiponhaoyoutab");
				sendBroadcast(sendIntent);
				break;
			}
		}
	}

}
