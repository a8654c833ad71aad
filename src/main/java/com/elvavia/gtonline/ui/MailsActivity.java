/*
 * Shows two lists of mailboxes: a fixed set of local mailboxes built from constant arrays, and the
 * user's own mailboxes fetched in the background for the uid kept in preferences. getMailsData
 * starts that fetch from initViewsStates and from every onResume, and MyHandler receives the
 * outcome by message code. The first successful result fills selfMails, attaches MySelfMailAdapter
 * and installs the swipe-to-delete menu; later results only refresh it. Tapping a row turns an
 * address containing "@" into a mail web URL and opens it with ACTION_VIEW. A confirmed delete
 * runs DelMailAsyncTask, and success triggers a fresh fetch.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.Mails;
import com.elvavia.gtonline.settings.ConstantStrings;
import com.elvavia.gtonline.tasks.DelMailAsyncTask;
import com.elvavia.gtonline.tasks.GetAllMailsAsyncTask;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.SPUtils;
import com.elvavia.gtonline.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_mails)
public class MailsActivity extends Activity {

	@ViewInject(R.id.ib_mails_activity_backbtn)
	private ImageButton mBackBtn;
	@ViewInject(R.id.lv_mails_activity_allmails)
	private ListView mMailsList;
	@ViewInject(R.id.bt_item_stationname_add)
	private Button mAddButton;
	@ViewInject(R.id.lv_mails_activity_selfmails)
	private SwipeMenuListView mSelfMailList;

	/**
	 * Shared by every launch in this class; each use assigns a new Intent before starting it.
	 */
	private Intent intent;
	private MyAdapter adapter;
	private MySelfMailAdapter selfMailAdapter;
	private GetAllMailsAsyncTask mailTask;
	/**
	 * Read by MySelfMailAdapter, the row click listener and the delete dialog; MyHandler refills
	 * this same list object rather than replacing it, so the adapter keeps seeing current data.
	 */
	private List<Mails> selfMails = new ArrayList<Mails>();
	/**
	 * Filled once in onCreate and never changed, so MyAdapter positions map straight onto it.
	 */
	private List<Mails> locMails = new ArrayList<Mails>();
	private MyHandler mHandler = new MyHandler();
	private Dialog dialog;
	/**
	 * Codes that MyHandler switches on for the fetch and delete results.
	 */
	public static final int GETMAILS_SUCESS = 38001;
	public static final int GETMAILS_FAIL = 38002;
	/**
	 * Only read, so every fetch sends the page argument as the string "1".
	 */
	private int pageindex = 1;
	public static final int DELSELFMAIL_SUCESS = 40011;
	public static final int DELSELFMAIL_FAIL = 40012;
	private DelMailAsyncTask delTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setTitleBarTracefrm and initViewsStates, which use the injected views
		// and would otherwise meet null fields.
		ViewUtils.inject(this);
		setTitleBarTracefrm();
		initLocalDatas();
		initViewsStates();
	}

	/**
	 * 初始化本地邮箱
	 */
	private void initLocalDatas() {
		// Pairs names and URLs by index, so localMails must be at least as long as locMailsName or
		// this loop throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < ConstantStrings.locMailsName.length; i++) {
			locMails.add(new Mails("", ConstantStrings.locMailsName[i],
					ConstantStrings.localMails[i]));
		}
	}

	/**
	 * 获取所有邮箱（本地邮箱+自建邮箱）
	 */
	private void getMailsData() {
		// An AsyncTask instance runs only once, so a new one is built whenever no fetch is
		// running; when onResume follows onCreate while the first fetch is still running, the
		// second call does nothing.
		if (mailTask == null
				|| mailTask.getStatus() != AsyncTask.Status.RUNNING) {
			// The loading dialog is dismissed by MyHandler on any message code.
			showDialog();
			// The uid falls back to "-1" when none is stored; pageindex is turned into a string by
			// concatenation.
			mailTask = new GetAllMailsAsyncTask(this, mHandler,
					(String) SPUtils.get(this, "uid", "-1"), pageindex + "",
					"10");
			mailTask.execute();
		}
	}

	/**
	 * 状态初始化
	 */
	private void initViewsStates() {
		// The local list is attached at once; the self-mail adapter is attached when the first
		// successful result reaches the handler.
		adapter = new MyAdapter();
		mMailsList.setAdapter(adapter);
		getMailsData();
		mMailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 外部浏览器打开本地邮
				String mailAddress = locMails.get(position).getUrl();
				// position indexes locMails directly, which matches because MyAdapter reports
				// locMails.size() rows in the same order.
				mailAddress = getUrlStr(mailAddress);
				Uri url = Uri.parse(mailAddress);
				intent = new Intent(Intent.ACTION_VIEW, url);
				startActivity(intent);
			}
		});
		mSelfMailList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 外部浏览器打开自建邮箱
						String mailAddress = selfMails.get(position).getUrl();
						// Same lookup as the local list, but against selfMails, which
						// MySelfMailAdapter shows in order.
						mailAddress = getUrlStr(mailAddress);
						Uri url = Uri.parse(mailAddress);
						intent = new Intent(Intent.ACTION_VIEW, url);
						startActivity(intent);
					}
				});
	}

	@OnClick({ R.id.ib_mails_activity_backbtn, R.id.bt_item_stationname_add })
	public void onViewsCliecked(View v) {
		switch (v.getId()) {
		// 返回键返回主页面
		case R.id.ib_mails_activity_backbtn:
			finish();
			break;
		// 跳转到添加邮箱页面
		case R.id.bt_item_stationname_add:
			intent = new Intent(this, AddNewMailActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 拼接Url
	 * 
	 * @param mailAddress
	 * @return
	 */
	private String getUrlStr(String mailAddress) {
		if (mailAddress != null && mailAddress.contains("@")) {
			String temp = mailAddress.substring(
					mailAddress.indexOf("@") + 1, mailAddress.length());
			L.i(temp);
			mailAddress = "http://mail." + temp;
		}
		return mailAddress;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a mailbox added in AddNewMailActivity appears
		// once the fetch completes.
		getMailsData();
	}

	private void showDialog() {
		// The dialog is created once and reused by every later fetch and delete.
		if (dialog == null) {
			dialog = CommonUtil.createLoadingDialog(this,
					getString(R.string.text_login_activity_body_logining),
					true);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 消除动画
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	/**
	 * 处理透明状态栏
	 */
	private void setTitleBarTracefrm() {
		// 4.4以上
		if (Build.VERSION.SDK_INT > 18) {
			// On API 19 and higher the status and navigation bars are made translucent, so the
			// title bar gets top padding of the status bar height plus 5 px to stay below it.
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// 获取需要动态的view并且调节其高度
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_mails_activity_title);
			// 调整其value值
			relativeLayout.setPadding(0, getStatusBarHeight() + 5, 0, 0);
		}
	}

	/**
	 * 获取状态栏的高度
	 * 
	 * @return
	 */
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			// Reads the platform's internal status_bar_height dimension by reflection; any failure
			// leaves the height at 0, and the title padding then becomes 5 px.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			int x = Integer.parseInt(c.getField("status_bar_height").get(obj)
					.toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * 设置滑动菜单宽度
	 * 
	 * @param dp
	 * @return
	 */
	private int dp2px(int dp) {
		// Example: 90 dp on a density of 2.0 gives 180 px, the width of the swipe delete button.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * 本地收藏邮箱适配器
	 * 
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return locMails.size();
		}

		@Override
		public Object getItem(int position) {
			// Always null; click handlers read locMails by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each call inflates a new row and never reuses convertView; the tag set below is not
			// read anywhere in this class.
			MyHolder mHolder = new MyHolder();

			// Every position passes this test because locMails holds one entry per name in
			// locMailsName.
			if (position < ConstantStrings.locMailsName.length) {
				convertView = View.inflate(MailsActivity.this,
						R.layout.item_mails_locmail, null);
				mHolder.mIcon = (ImageView) convertView
						.findViewById(R.id.tv_item_mails_locmail_icon);
				mHolder.mName = (TextView) convertView
						.findViewById(R.id.tv_item_mails_locmail_name);
			}

			convertView.setTag(mHolder);

			if (mHolder.mIcon != null) {
				// Icons come from assets by 1-based position: position 0 loads "email_icon01.png",
				// and position 9 would load "email_icon010.png".
				ImageLoader.getInstance().displayImage(
						"assets://email_icon0" + (position + 1) + ".png",
						mHolder.mIcon);
			}
			if (mHolder.mName != null) {
				mHolder.mName.setText(locMails.get(position).getName());
			}
			return convertView;
		}

		class MyHolder {
			ImageView mIcon;
			TextView mName;
		}

	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes the loading dialog before any result is handled, whichever code arrives.
			dismissDialog();
			switch (msg.what) {
			// 获取邮箱成功
			case GETMAILS_SUCESS:
				List<Mails> temp = (List<Mails>) msg.obj;
				// Both branches leave selfMails holding exactly the fetched items, keeping the
				// same list object that the adapter reads.
				if (selfMails != null && selfMails.size() == 0) {
					selfMails.addAll(temp);
				} else if (selfMails != null && selfMails.size() > 0) {
					selfMails.clear();
					selfMails.addAll(temp);
				}
				// The adapter, menu creator and menu listener are installed only on the first
				// successful fetch; the else branch just refreshes.
				if (selfMailAdapter == null) {
					selfMailAdapter = new MySelfMailAdapter();
					mSelfMailList.setAdapter(selfMailAdapter);
					// The creator is called for each row's swipe menu and adds a single red delete
					// button.
					SwipeMenuCreator creator = new SwipeMenuCreator() {
						@Override
						public void create(SwipeMenu menu) {
							// 但Item创建相应的侧滑菜单
							SwipeMenuItem deleteItem = new SwipeMenuItem(
									getApplicationContext());
							// 红色背景
							deleteItem.setBackground(new ColorDrawable(Color
									.rgb(0xf9, 0x3f, 0x25)));
							// 菜单的宽度
							deleteItem.setWidth(dp2px(90));
							deleteItem
									.setTitle(getResources()
											.getString(
													R.string.text_sqtz_activity_head_addnearby_mkshanchu));
							deleteItem.setTitleSize(18);
							deleteItem.setTitleColor(Color.WHITE);
							menu.addMenuItem(deleteItem);
						}
					};
					// 给可删除的ListView添加创建器
					mSelfMailList.setMenuCreator(creator);
					// 处理删除或者其它动作
					mSelfMailList
							.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(
										final int mail_position, SwipeMenu menu,
										int index) {
									// 这里只有一项
									switch (index) {
									// 删除自建邮箱
									case 0:
										L.i("点击了删除");
										// The empty body makes an anonymous subclass, which allows
										// calling AlertDialog's protected constructor.
										final AlertDialog dialog = new AlertDialog(
												MailsActivity.this) {
										};
										dialog.setTitle(getResources()
												.getString(
														R.string.text_sqtz_activity_head_makesuredeletmail));

										dialog.setCancelable(true);
										// 确认按钮
										dialog.setButton(
												getResources()
														.getString(
																R.string.text_sqtz_activity_head_makesure),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface d,
															int which) {
														if (dialog != null
																&& dialog.isShowing()) {
															dialog.dismiss();
														}
														// 删除按钮
														if (delTask == null
																|| delTask
																		.getStatus() != AsyncTask.Status.RUNNING) {
															L.i("mailposition:"
																	+ mail_position
																	+ selfMails
																			.get(mail_position)
																			.getId());
															// The mailbox id comes from the row at the swiped
															// position as selfMails stands when the dialog is
															// confirmed.
															delTask = new DelMailAsyncTask(
																	MailsActivity.this,
																	mHandler,
																	selfMails
																			.get(mail_position)
																			.getId());
															delTask.execute();
															// The dialog shows while the delete runs; MyHandler
															// closes it when the result arrives.
															showDialog();
														}
													}
												});
										dialog.show();
										break;
									}
									// false : close the menu; true : not close
									// the menu
									return false;
								}
							});
				} else {
					// Later fetches reuse the installed adapter and only ask the list to redraw.
					selfMailAdapter.notifyDataSetChanged();
				}
				break;
			// 获取邮箱失败
			case GETMAILS_FAIL:
				// On failure, msg.obj is shown as the toast text.
				T.showShort(MailsActivity.this, (CharSequence) msg.obj);
				break;
			case DELSELFMAIL_SUCESS:
				dismissDialog();
				// After a successful delete the whole list is fetched again instead of removing
				// the row locally.
				getMailsData();
				break;
			case DELSELFMAIL_FAIL:
				dismissDialog();
				T.showShort(MailsActivity.this, (CharSequence) msg.obj);
				break;

			}
		}
	}

	/**
	 * 自建邮箱适配器
	 * 
	 */
	class MySelfMailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return selfMails != null ? selfMails.size() : selfMails.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MyHolder mHolder = new MyHolder();

			// Inflates a new row each time, ignoring convertView, and fills only the name.
			View view = View.inflate(MailsActivity.this,
					R.layout.item_mails_selfmail, null);

			mHolder.mName = (TextView) view
					.findViewById(R.id.tv_item_mails_locmail_name);
			mHolder.mName.setText(selfMails.get(position).getName());
			return view;
		}

		class MyHolder {
			TextView mName;
		}

	}

}
