/*
 * Shows one person's profile and offers actions that depend on how the screen was opened: open a
 * chat, add a friend, clear the chat history, delete the friend, set a remark name, or accept or
 * refuse a friend request. onCreate reads the user, the request message, a view type and a friend
 * flag from the intent, then sets up the buttons and fields for that type. Click handling chooses
 * an action from the same view type. Network work runs in async tasks that report back through
 * MyHandler. Remark changes arrive as a broadcast and reach the UI through the same handler.
 */
package com.elvavia.gtonline.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.ApplyMsg;
import com.elvavia.gtonline.entity.NearByPerson;
import com.elvavia.gtonline.entity.User;
import com.elvavia.gtonline.tasks.AddFriendsAsyncTask;
import com.elvavia.gtonline.tasks.DeletFriendsAsyncTask;
import com.elvavia.gtonline.tasks.ProcesshFriendRequestAsyncTask;
import com.elvavia.gtonline.ui.im.AlertDialog;
import com.elvavia.gtonline.ui.im.ChatActivity;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.SPUtils;
import com.elvavia.gtonline.utils.T;
import com.elvavia.gtonline.view.CircleImageView;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

/**
 * 人的信息的界面
 * 
 */
@ContentView(R.layout.activity_sigleperson_infos)
public class SinglePersonInfosActivity extends Activity {

	// 昵称textView
	@ViewInject(R.id.tv_singlepersoninfos_activity_nickname)
	private TextView mNickNmae;

	// 备注名textView
	@ViewInject(R.id.tv_singlepersoninfos_activity_bzname)
	private TextView mBeiZhuName;

	// 备注view
	@ViewInject(R.id.tv_singlepersoninfos_activity_beizname)
	private TextView mBeiZhu;

	// 地区view
	@ViewInject(R.id.tv_singlepersoninfos_activity_locarea)
	private TextView mArea;

	// 性别imgeview
	@ViewInject(R.id.iv_singlepersoninfos_activity_sex)
	private ImageView mSexImg;

	// 签名view
	@ViewInject(R.id.tv_singlepersoninfos_activity_signtext)
	private TextView mSign;

	// 头像view
	@ViewInject(R.id.civ_singlepersoninfos_activity_touxiang)
	private CircleImageView mTXicon;

	// 更多imageview
	@ViewInject(R.id.iv_singlepersoninfos_activity_moreaction)
	private ImageView mMoreAction;

	// 返回按钮view
	@ViewInject(R.id.ib_singlepersoninfos_activity_backbtn)
	private ImageButton mBackBtn;

	/**
	 * button1
	 */
	@ViewInject(R.id.bt_singlepersoninfos_activity_button1)
	private Button mButton1;

	/**
	 * button2
	 */
	@ViewInject(R.id.bt_singlepersoninfos_activity_button2)
	private Button mButton2;

	// 用于存放备注的layout容器
	@ViewInject(R.id.ll_singlepersoninfos_activity_bzarea)
	private LinearLayout mLLBeizhu;

	/**
	 * The profile being shown, read from the "datas" bundle. Most click paths call its getters, so
	 * they need it to be non-null.
	 */
	private User user;

	/**
	 * The friend request message, used only by the accept and refuse requests, so view type 4
	 * needs it to be non-null.
	 */
	private ApplyMsg msg;

	// 头像的配置
	private DisplayImageOptions options;

	// 界面显示的类型，0：资料 点开的人是好友，1：搜索出的资料，2：好友申请
	private int VIEW_TYPE = 0;

	/**
	 * This initializer is overwritten in onCreate, which defaults to false when the intent has no
	 * "isFriendss" extra.
	 */
	private boolean isFriends = true;

	/**
	 * Request codes for the confirmation dialog. onActivityResult uses them to tell a "clear
	 * history" confirmation from a "delete friend" one.
	 */
	private static final int REQUEST_CODE_EMPTY_HISTORY = 2;
	private static final int REQUEST_CODE_DEL_FRIENDS = 3;

	/**
	 * Created with the activity, so it is bound to the main thread's looper. Async task results
	 * and the remark broadcast are handled on the UI thread.
	 */
	private MyHandler mHandler = new MyHandler();

	/**
	 * Message codes the handler switches on. Each task reports a success or fail code, and the
	 * fail cases expect msg.obj to be a CharSequence to show in a toast.
	 */
	public static final int BZ_HAS_CHANGED = 0;

	public static final int PROCESSREQUEST_SUCESS = 19001;
	public static final int PROCESSREQUEST_FAIL = 19002;

	public static final int DELETFRIEND_SUCESS = 51001;
	public static final int DELETFRIEND_FAIL = 51002;

	public static final int ADDFRIEND_SUCESS = 17001;
	public static final int ADDFRIEND_FAIL = 17002;

	// 标准结果码
	public static final int RESULT_OK = -1;

	/**
	 * One task field per action type. Each is replaced only when the previous task is null or no
	 * longer RUNNING, so repeated taps do not start duplicate requests.
	 */
	private ProcesshFriendRequestAsyncTask task;

	// 操作进度条
	private Dialog dialog;
	private AddFriendsAsyncTask addTask;
	private DeletFriendsAsyncTask delTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获得intent中传递的参数
		Bundle b = this.getIntent().getBundleExtra("datas");
		// The launcher must supply the "datas" bundle, or b is null here. "user" and "msg" may
		// each be absent, depending on the view type.
		user = (User) b.getSerializable("user");
		msg = (ApplyMsg) b.getSerializable("msg");
		VIEW_TYPE = getIntent().getIntExtra("type", 0);
		isFriends = getIntent().getBooleanExtra("isFriendss", false);
		// Must come before setTitleBarTracefrm and initViewsStates. The injection sets the
		// @ContentView layout and fills the @ViewInject fields that both of them use.
		ViewUtils.inject(this);
		setTitleBarTracefrm();
		registReceivers();
		initImageLoader();
		initViewsStates();
	}

	/**
	 * Listens for the broadcast sent after a remark name is saved. It is unregistered in
	 * onDestroy, so every onCreate must be matched by that onDestroy.
	 */
	private void registReceivers() {
		IntentFilter filter = new IntentFilter(
				"com.crsc.gtonline.registbeizhunamesucess");
		registerReceiver(mBZReceiver, filter);
	}

	private MyBeiZhuChangedReceiver mBZReceiver = new MyBeiZhuChangedReceiver();

	// 用于修改备注的广播接收器
	class MyBeiZhuChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			L.i("接收到了修改备注的广播");
			String remark = intent.getStringExtra("beizhu");
			// Empty or missing remarks are dropped here, so the handler only gets real names.
			// Routing through mHandler keeps the view update on the UI thread.
			if (remark != null && !"".equals(remark)) {
				Message msg = Message.obtain();
				msg.what = BZ_HAS_CHANGED;
				msg.obj = remark;
				mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Avatars are cached in memory and on disk. A failed load falls back to the default avatar
	 * drawable.
	 */
	private void initImageLoader() {
		// 头像配置
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.self_fragment_touxicon)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	/**
	 * 初始化页面上的各种view的状态
	 */
	private void initViewsStates() {
		// View type 3 splits on isFriends just like type 0: a friend gets the "clear messages"
		// button, a stranger gets "send message" and "add friend". Type 4 turns the two buttons
		// into agree and disagree. Type 2 hides button2. Unknown types leave the layout defaults.
		switch (VIEW_TYPE) {
		case 0:// 资料 点开的人是好友
			if (isFriends) {
				mLLBeizhu.setVisibility(View.VISIBLE);
				mMoreAction.setVisibility(View.VISIBLE);
				this.mButton2
						.setBackgroundResource(R.drawable.single_person_infos_gray_bg);
				mButton2.setText(getResources().getText(
						R.string.text_singlepersoninfo_activity_body_clearmsg));
			} else {
				mLLBeizhu.setVisibility(View.GONE);
				mMoreAction.setVisibility(View.GONE);
				this.mButton2
						.setBackgroundResource(R.drawable.single_person_infos_green_bg);
				mButton2.setText(getResources().getText(
						R.string.text_singlepersoninfo_activity_body_addfriends));
			}
			break;
		case 1:// 搜索出的资料
			mLLBeizhu.setVisibility(View.GONE);
			mMoreAction.setVisibility(View.GONE);
			this.mButton1.setText(getResources().getString(
					R.string.text_singlepersoninfo_activity_body_sendmsg));
			this.mButton2.setText(getResources().getString(
					R.string.text_singlepersoninfo_activity_body_addfriends));
			this.mButton2
					.setBackgroundResource(R.drawable.single_person_infos_green_bg);
			break;
		case 2:// 好友申请
			this.mButton2.setVisibility(View.GONE);
			break;
		case 3:// 走的是扫一扫 主界面搜索
			if (isFriends) {
				mMoreAction.setVisibility(View.VISIBLE);
				this.mButton2.setVisibility(View.GONE);
			} else {
				mLLBeizhu.setVisibility(View.GONE);
				mMoreAction.setVisibility(View.GONE);
			}

			if (isFriends) {
				mButton2.setText(getResources().getText(
						R.string.text_singlepersoninfo_activity_body_clearmsg));
				this.mButton2
						.setBackgroundResource(R.drawable.single_person_infos_gray_bg);
			} else {
				this.mButton1.setText(getResources().getString(
						R.string.text_singlepersoninfo_activity_body_sendmsg));
				this.mButton2.setText(getResources().getString(
						R.string.text_singlepersoninfo_activity_body_addfriends));
				this.mButton2
						.setBackgroundResource(R.drawable.single_person_infos_green_bg);
			}
			break;
		case 4:
			mLLBeizhu.setVisibility(View.GONE);
			mMoreAction.setVisibility(View.GONE);
			this.mButton1.setText(getResources().getString(
					R.string.text_singlepersoninfo_activity_body_agree));
			this.mButton2.setText(getResources().getString(
					R.string.text_singlepersoninfo_activity_body_disagree));
			this.mButton2
					.setBackgroundResource(R.drawable.single_person_infos_red_bg);
			break;
		default:
			break;
		}
		// A user with no remark name is shown under its user name, and the remark row asks the
		// viewer to set a remark. Only the gender value "男" picks the male icon. Any other
		// non-empty value picks the female icon, and an empty or null gender leaves the icon
		// unset.
		if (user != null) {
			ImageLoader.getInstance().displayImage(user.getHeadImg(),
					this.mTXicon, options);
			if (user != null && user.getRemarkName() != null
					&& !"".equals(user.getRemarkName())) {
				mBeiZhuName.setText(user.getRemarkName());
			} else {
				mBeiZhuName.setText(user.getUserName());
				mBeiZhu.setText(getResources()
						.getString(
								R.string.text_singlepersoninfo_activity_body_setbz));
			}
			if (user != null && user.getGender() != null
					&& !"".equals(user.getGender())) {
				if (user.getGender().equals("男")) {
					mSexImg.setBackgroundResource(R.drawable.single_person_infos_man);
				} else {
					mSexImg.setBackgroundResource(R.drawable.single_person_infos_women);
				}
			}
			mNickNmae.setText(user.getUserName());
			mArea.setText(user.getArea());
			mSign.setText(user.getSignature());
		}

	}

	/**
	 * 对界面上的view进行点击事件的监听
	 * 
	 * @param v
	 */
	@OnClick({ R.id.ib_singlepersoninfos_activity_backbtn,
			R.id.iv_singlepersoninfos_activity_moreaction,
			R.id.tv_singlepersoninfos_activity_beizname,
			R.id.bt_singlepersoninfos_activity_button1,
			R.id.bt_singlepersoninfos_activity_button2 })
	public void OnViewsClicked(View v) {
		// Both button handlers dispatch again on VIEW_TYPE, so each button's action matches the
		// label initViewsStates gave it.
		switch (v.getId()) {
		case R.id.ib_singlepersoninfos_activity_backbtn:// 返回
			this.finish();
			break;
		case R.id.iv_singlepersoninfos_activity_moreaction:// 更多
			showPopupWindow(mMoreAction);
			break;
		case R.id.tv_singlepersoninfos_activity_beizname:// 注册备注名
			registRemark();
			break;
		case R.id.bt_singlepersoninfos_activity_button1:// 按钮1
			switch (VIEW_TYPE) {
			case 0:// 打开是好友 点button1这里是返回
				this.finish();
				break;
			case 1:// 搜索
			case 2:// 好友申请
			case 3:// 扫一扫，搜索进来式好友
				// Builds the chat screen extras. The title is the remark name or user name when
				// the IM username is found in a local list, otherwise the raw IM username.
				Intent intent = new Intent(this, ChatActivity.class);
				String nameForShow = "";
				if (isNameOnList(user.getImusername())) {
					nameForShow = getUserName(user.getImusername());
				} else {
					nameForShow = user.getImusername();
					L.i("nameForShow:" + nameForShow);
				}
				Bundle b = new Bundle();
				b.putSerializable("user", user);
				intent.putExtra("username", nameForShow);
				intent.putExtra("userId", user.getImusername());
				intent.putExtra("datas", b);
				startActivity(intent);

				// 通知主界面更改未读消息提示
				Intent intentMsgCount = new Intent();
				intentMsgCount.setAction("com.crsc.gtonline.immsgcounthaschanged");
				sendBroadcast(intentMsgCount);
				break;
			case 4:// 同意好友请求
				agreeFriendsRequest();
				break;
			default:
				break;
			}

			break;
		case R.id.bt_singlepersoninfos_activity_button2:// 按钮2
			// For friends, button2 asks to clear the history through a confirmation dialog. For
			// non-friends it sends an add request at once. The result is handled in
			// onActivityResult or MyHandler.
			switch (VIEW_TYPE) {
			case 0:// 打开是好友 显示的是清空聊天记录 添加好友
				if (isFriends) {// 是好友，不用添加
					delAllMsg();
				} else {// 不是好友，请求添加
					requestAddFriends();
				}
				break;
			case 1:// 搜索
				requestAddFriends();
				break;
			case 2:// 好友申请
				delAllMsg();
				break;
			case 3:// 扫一扫，搜索
				if (isFriends) {
					delAllMsg();
				} else {
					requestAddFriends();
				}
				break;
			case 4:// 拒绝好友请求
				disagreeFriendsRequest();
				break;
			default:
				break;
			}

		default:
			break;
		}
	}

	/**
	 * 请求添加好友
	 */
	private void requestAddFriends() {
		// The loading dialog is shown before the task starts. MyHandler dismisses it on whatever
		// message comes back. The current user id is read from preferences, with "-1" when none is
		// stored.
		if (addTask == null || addTask.getStatus() != AsyncTask.Status.RUNNING) {
			showDialog();
			addTask = new AddFriendsAsyncTask(this, mHandler,
					(String) SPUtils.get(this, "uid", "-1"), user.getUserId());
			addTask.execute();
		}
	}

	/**
	 * 清空聊天记录
	 */
	private void delAllMsg() {
		// Only opens the confirmation dialog. The conversation is cleared in onActivityResult once
		// the dialog returns RESULT_OK.
		String st5 = getResources().getString(
				R.string.Whether_to_empty_all_chats);
		startActivityForResult(
				new Intent(SinglePersonInfosActivity.this, AlertDialog.class)
						.putExtra("titleIsCancel", true).putExtra("msg", st5)
						.putExtra("cancel", true), REQUEST_CODE_EMPTY_HISTORY);
	}

	/**
	 * 删除好友
	 */
	private void delSigleFriend() {
		// Deletion happens in two steps: this confirmation, then delFriend from onActivityResult.
		String st5 = getResources().getString(
				R.string.text_singlepersoninfo_activity_body_delfriends);
		startActivityForResult(
				new Intent(SinglePersonInfosActivity.this, AlertDialog.class)
						.putExtra("titleIsCancel", true).putExtra("msg", st5)
						.putExtra("cancel", true), REQUEST_CODE_DEL_FRIENDS);
	}

	/**
	 * 发送删除好友请求
	 */
	private void delFriend() {
		// Unlike the other actions, this one shows no loading dialog. The task gets the user
		// object as well and returns it as msg.obj on success.
		if (delTask == null
				|| delTask.getStatus() != AsyncTask.Status.RUNNING) {
			delTask = new DeletFriendsAsyncTask(this, user.getUserId(),
					mHandler, user);
			delTask.execute();
		}
	}

	/**
	 * 跳转到备注名页面
	 */
	private void registRemark() {
		Intent intent1 = new Intent(SinglePersonInfosActivity.this,
				RegistBeiZhuNameActivity.class);
		// Passes the friend id and current remark. The new remark comes back through the
		// broadcast, not through an activity result.
		intent1.putExtra("fid", user.getUserId());
		intent1.putExtra("oldname", user.getRemarkName());
		startActivity(intent1);
	}

	/**
	 * 拒绝好友请求 的点击事件处理
	 */
	private void disagreeFriendsRequest() {
		if (this.task == null
				|| this.task.getStatus() != AsyncTask.Status.RUNNING) {
			showDialog();
			// The final argument chooses the outcome: 2 here for refusal, 1 in agreeFriendsRequest
			// for acceptance. Both share the task field, so an accept and a refuse cannot run at
			// the same time.
			this.task = new ProcesshFriendRequestAsyncTask(this, mHandler,
					msg.getMsgId(), (String) SPUtils.get(this, "uid", "-1"), 2);
			this.task.execute();
		}
	}

	/**
	 * 同意好友请求的点击事件
	 */
	private void agreeFriendsRequest() {
		if (this.task == null
				|| this.task.getStatus() != AsyncTask.Status.RUNNING) {
			showDialog();
			this.task = new ProcesshFriendRequestAsyncTask(this, mHandler,
					msg.getMsgId(), (String) SPUtils.get(this, "uid", "-1"), 1);
			this.task.execute();
		}
	}

	/**
	 * 显示更多的操作pop
	 */
	private void showPopupWindow(View view) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.pop_personinfos_moreaction, null);
		// The last argument makes the popup focusable, so it takes key and touch focus while it is
		// open.
		PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);

		// 设置备注
		LinearLayout editRemark = (LinearLayout) contentView
				.findViewById(R.id.ll_poppersoninfo_moreaction_editremark);
		editRemark.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				L.i("点击设置备注");
				registRemark();

			}
		});

		// 删除好友及聊天记录
		LinearLayout delMsg = (LinearLayout) contentView
				.findViewById(R.id.ll_poppersoninfo_moreaction_delmsg);
		delMsg.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				L.i("删除好友及聊天记录");
				delSigleFriend();

			}
		});

		// Returning false lets touches go through normal popup handling, including dismissal on an
		// outside touch.
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// 不可少 否则在下面不能关闭
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.toumingbeijing));
		// Anchors the menu just below the "more" icon that was tapped.
		popupWindow.showAsDropDown(view);
	}

	/**
	 * 把已经在本地的好友删除
	 * 
	 * @param u
	 */
	private void removeFromFriendsList(User u) {
		// Replaces u with the matching element held in the list, so remove gets that instance and
		// not the separate object handed back by the delete task. The loop does not stop early, so
		// if ids repeat, the last match is removed.
		for (User allUser : AppRunTempStates.allFriends) {
			if (allUser.getUserId().equals(u.getUserId())) {
				u = allUser;
			}
		}
		AppRunTempStates.allFriends.remove(u);
	}

	/**
	 * 判断当前浏览的用户是不是在本地的好友列表里
	 * 
	 * @param u
	 * @return 是好友返回true 否则false
	 */
	private boolean isInFriedsList(User u) {
		// Matches by user id, not by object, and treats a null friend list as "not a friend".
		if (AppRunTempStates.allFriends != null) {
			for (User allUser : AppRunTempStates.allFriends) {
				if (allUser.getUserId().equals(u.getUserId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 是否为名单之内的用户
	 * 
	 * @param imUsername
	 * @return
	 */
	public boolean isNameOnList(String imUsername) {
		// The nearby list is searched only when the friend list exists. With a null friend list
		// this returns false even when the name is a nearby person.
		if (AppRunTempStates.allFriends != null) {
			for (User allUser : AppRunTempStates.allFriends) {
				if (allUser.getImusername().equals(imUsername)) {
					return true;
				}

			}
			if (AppRunTempStates.nearbyFriends != null) {
				for (NearByPerson allUser : AppRunTempStates.nearbyFriends) {
					if (allUser.getImusername().equals(imUsername)) {
						return true;
					}

				}
			}
		}
		return false;
	}

	/**
	 * 根据环信用户名获取要显示的名字
	 * 
	 * @param username
	 * @return
	 */
	private String getUserName(String username) {
		// Starts from the IM username so that it can be returned as is when nobody matches. A
		// friend's remark name wins over the user name. Nearby people have no remark, so their
		// user name is used.
		String nickname = username;
		if (AppRunTempStates.allFriends != null) {
			for (User allUser : AppRunTempStates.allFriends) {
				if (allUser.getImusername().equals(username)) {
					if (allUser.getRemarkName() != null
							&& !"".equals(allUser.getRemarkName())
							&& allUser.getRemarkName().length() > 0) {
						nickname = allUser.getRemarkName();
					} else {
						nickname = allUser.getUserName();
					}
					return nickname;
				}
			}
			if (AppRunTempStates.nearbyFriends != null) {
				for (NearByPerson allUser : AppRunTempStates.nearbyFriends) {
					if (allUser.getImusername().equals(username)) {
						nickname = allUser.getUser_name();
						return nickname;
					}
				}
			}
		}
		return nickname;
	}

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, including remark updates, so a loading dialog never stays
			// open after any task reports back.
			dismissDialog();
			switch (msg.what) {
			case BZ_HAS_CHANGED:// 设置完备注名成功，刷新界面等操作
				String newname = (String) msg.obj;
				if (newname != null && !"".equals(newname)) {
					mBeiZhuName.setText(newname);
					// Also stores the remark on the user object, so a later registRemark passes
					// the new name as "oldname".
					user.setRemarkName(newname);
				}

				break;
			case PROCESSREQUEST_SUCESS:// 处理好友申请请求
				Intent intent = new Intent();
				// Tells other screens the request was handled, then closes this one, since the
				// request has no further actions.
				intent.setAction("com.crsc.gtonline.processfriends");
				sendBroadcast(intent);
				SinglePersonInfosActivity.this.finish();

				break;

			case PROCESSREQUEST_FAIL:// 处理好友申请请求
				T.showShort(SinglePersonInfosActivity.this, (CharSequence) msg.obj);
				break;
			case DELETFRIEND_SUCESS:// 删除好友成功
				User u = (User) msg.obj;
				if (u != null) {
					// Updates the shared in-memory friend list first. The broadcast then lets
					// other screens reload from it before this screen closes.
					if (isInFriedsList(u)) {// 如果是好友，将从好友列表中删除
						removeFromFriendsList(u);
					}
					T.showShort(SinglePersonInfosActivity.this, "删除好友成功");
					Intent flintent = new Intent();
					flintent.setAction("com.crsc.gtonline.friendsdatachanged");
					sendBroadcast(flintent);
					SinglePersonInfosActivity.this.finish();
				}

				break;
			case DELETFRIEND_FAIL:// 删除好友失败
				T.showShort(SinglePersonInfosActivity.this, (CharSequence) msg.obj);
				break;
			case ADDFRIEND_SUCESS:// 请求加好友成功
				T.showShort(SinglePersonInfosActivity.this, "请求添加好友成功");
				break;
			case ADDFRIEND_FAIL:// 请求加好友失败
				T.showShort(SinglePersonInfosActivity.this, (CharSequence) msg.obj);
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBZReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.i("requestCode:" + requestCode + "resultCode:" + resultCode);
		// A cancelled dialog returns a code other than RESULT_OK and does nothing. A confirmed
		// clear wipes the local conversation keyed by the IM username.
		if (requestCode == REQUEST_CODE_EMPTY_HISTORY) {
			// 清空会话
			if (resultCode == RESULT_OK) {
				EMChatManager.getInstance().clearConversation(
						user.getImusername());
			}
		}
		if (requestCode == REQUEST_CODE_DEL_FRIENDS) {
			// 删除好友
			if (resultCode == RESULT_OK) {
				delFriend();
			}
		}
	}

	/**
	 * 显示加载界面
	 */
	private void showDialog() {
		// Creates the dialog once, then reuses it. The isShowing check keeps a second request from
		// calling show again.
		if (dialog == null) {
			dialog = CommonUtil.createLoadingDialog(this,
					this.getString(R.string.text_login_activity_body_logining),
					true);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 关闭加载界面
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	/**
	 * 设置标题栏与顶部栏紧挨，适用于4.4以上的机型
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	private void setTitleBarTracefrm() {
		// 获得设备的类型
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			// Translucent status bar
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			// 更改标题栏的位置
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_singlepersoninfos_activity_title);
			relativeLayout.setPadding(0, getStatusBarHeight() + 5, 0, 0);
		}
	}

	/**
	 * Reads the internal status_bar_height dimension id by reflection and converts it to pixels
	 * for this device. Any failure is caught and gives 0, so the title padding drops to just the
	 * extra 5 pixels.
	 */
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

}
