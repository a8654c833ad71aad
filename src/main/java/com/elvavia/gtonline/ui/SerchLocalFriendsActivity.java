/*
 * Shows a screen that searches the friends already held in memory in AppRunTempStates.allFriends,
 * matching the trimmed input against each user's name and remark name. The search button runs the
 * filter on the main thread, fills the shared datas list and then sends a message code to
 * MyHandler, which updates the list adapter or shows a short toast. Tapping a result opens
 * SinglePersonInfosActivity with that user. The title bar is padded so it sits below a translucent
 * status bar on newer devices.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.adapter.FriendsListAdapter;
import com.elvavia.gtonline.entity.User;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地查找好友
 */
@ContentView(R.layout.activity_serchlocalfriends)
public class SerchLocalFriendsActivity extends Activity{
	
	@ViewInject(R.id.ib_serchlocalfriends_activity_backbtn)
	private ImageButton mBackBtn;	//返回上一层
	@ViewInject(R.id.et_serchlocalfriends_activity_change)
	private EditText mNickName; //输入昵称的EdittText
	@ViewInject(R.id.iv_serchlocalfriends_activity_serch)
	private ImageView mSerchBtn; //搜索按钮
	@ViewInject(R.id.lv_serchlocalfriends_activity_listview)
	private ListView mListView;
	
	/**
	 * Result list reused across searches: it is cleared and refilled in place rather than
	 * replaced, and MyHandler reads it after the search returns.
	 */
	private List<User> datas ;

	private Dialog dialog;
	
	//用于更新界面的handler
	private MyHandler mHandler = new MyHandler();
	
	private FriendsListAdapter adapter;
	/**
	 * 根据输入框无值
	 */
	public static final int INPUT_ILLIGE = 0;
	/**
	 * 没有找到
	 */
	public static final int NO_FRIEND_FOUNDED = 1;
	/**
	 * 搜索好友完成
	 */
	public static final int SERCH_HAS_COMPLETE = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection sets the layout from @ContentView and binds the fields, so it must run before
		// the padding setup and listeners use any view.
		ViewUtils.inject(this);
		setTitleBarTracefrm();
		initViewsStates();
	}
	
	
	/**
	 * 初始化状态
	 * @Title: initViewsStates 
	 * @return void 
	 */
	private void initViewsStates(){
		mNickName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The row's item is cast to User and flagged "yes" before the check below, so the
				// isFriendss extra is true for every row.
				User user = (User) mListView.getAdapter().getItem(position);
				user.setFriendFlag("yes");
				
				//跳转到个人信息界面
				Bundle b= new Bundle();
				b.putSerializable("user", user);
				
				Intent intent = new Intent(SerchLocalFriendsActivity.this,SinglePersonInfosActivity.class);
				intent.putExtra("datas", b);
				intent.putExtra("type", 2);
				
			 //判断是否是朋友，控制是否显示加入和拒绝按钮
				intent.putExtra("isFriendss","yes".equals(user.getFriendFlag())? true : false);	
				startActivity(intent);
			}
		});
		
	}
	
	
	/**
	 * 根据界面控件的Id给出反馈事件
	 * @param v
	 */
	@OnClick({R.id.ib_serchlocalfriends_activity_backbtn,R.id.iv_serchlocalfriends_activity_serch})
	public void onViewsClicked(View v){
		switch (v.getId()) {
		case R.id.ib_serchlocalfriends_activity_backbtn:
			finish();
			
			break;
		case R.id.iv_serchlocalfriends_activity_serch:
			serchLocalFriends();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 开始本地搜索
	 * @Title: serchLocalFriends 
	 * @return void 
	 */
	private void serchLocalFriends() {
		// Input is trimmed first, so text of only spaces counts as empty and only produces the
		// INPUT_ILLIGE toast.
		if(mNickName.getText().toString().trim() == null || "".equals(mNickName.getText().toString().trim()))
			mHandler.sendEmptyMessage(INPUT_ILLIGE);
		else
			serchFriendsFromLocal(mNickName.getText().toString().trim());
	}
	
	
	/**
	 * 从本地当前好友列表中，搜索可能的好友
	 * @Title: serchFriendsFromLocal 
	 * @param keyword 关键字
	 * @return void 
	 */
	private void serchFriendsFromLocal(String keyword){
		//查找之前先判断此无字条件是否符合
		if(AppRunTempStates.allFriends == null || AppRunTempStates.allFriends.size()<=0 || keyword == null){
			// An empty or missing friend list is reported the same way as a search with no
			// matches.
			mHandler.sendEmptyMessage(NO_FRIEND_FOUNDED);
			return;
		}
			
		
		// 判断是否有在列表中找到相同的好友
		if (datas == null)
			datas = new ArrayList<User>();
		else
			datas.clear();

		// A user is added at most once because of the else-if, and the match is case-sensitive.
		// For example, keyword "an" matches user name "Dan", or remark "Andy" when the name fails.
		// A user whose name is null is skipped even if the remark matches.
		for (User u : AppRunTempStates.allFriends) {
			if(u.getUserName() != null){
				if(u.getUserName().contains(keyword))
					datas.add(u);
				else if((u.getRemarkName()!= null) && u.getRemarkName().contains(keyword))
					datas.add(u);
					
			}
				
		}
		// The result is posted rather than applied here, so the adapter is updated on a later pass
		// of the main message loop.
		mHandler.sendEmptyMessage(SERCH_HAS_COMPLETE);
			
	}
	
	
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any loading dialog is closed first, whatever the message code.
			dismissDialog();
			switch (msg.what) {
			case INPUT_ILLIGE:
				T.showShort(SerchLocalFriendsActivity.this, "请输入你要查找的朋友的名称");
				break;
			case NO_FRIEND_FOUNDED:
				// The old results are cleared and the adapter notified, so the list shows empty
				// instead of the previous search.
				if(datas != null) datas.clear();
				if(adapter != null) adapter.notifyDataSetChanged();
				T.showShort(SerchLocalFriendsActivity.this, "没有查到到任何好友");
				break;
			case SERCH_HAS_COMPLETE:
				/**数据全部出来后更新数据适配器*/ 
				if(datas != null && datas.size()>0){
					// The adapter is created once, on the first non-empty result, and later
					// searches hand it the refilled list.
					if(adapter == null){
						adapter = new FriendsListAdapter(datas, SerchLocalFriendsActivity.this);
						mListView.setAdapter(adapter);
					}else {
						adapter.setDatas(datas);
					}
					
				}else {
					// An empty result is re-sent as NO_FRIEND_FOUNDED, which clears the list and
					// shows the toast.
					mHandler.sendEmptyMessage(NO_FRIEND_FOUNDED);
				}
				break;
			default:
				break;
			}
		}
	}
	
	//设置状态栏和导航栏透明
	private void setTitleBarTracefrm() {
		// On API 19 and above both bars become translucent. The title layout gets top padding of
		// the status bar height plus 5 px, so its content is not drawn under the bar.
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_serchlocalfriends_activity_title);
			relativeLayout.setPadding(0, getStatusBarHeight() + 5, 0, 0);
		}
	}

	// 获取状态栏高度
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			// The dimen resource id is read by reflection from the platform's internal R class.
			// Any failure is printed and 0 is returned, which leaves a top padding of 5 px.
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
	
	/**
	 * 显示正在加载对话框
	 * @Title: showDialog 
	 * @return void 
	 */
	private void showDialog(){
		// The dialog is built once and reused on later calls.
		if(dialog == null){
			dialog = CommonUtil.createLoadingDialog(this, getString(R.string.text_login_activity_body_logining),
					true);
		}
		dialog.show();
	}
	
	
	/**
	 * 关闭正在加载对话框
	 * @Title: dismissDialog 
	 * @return void 
	 */
	private void dismissDialog(){
		// The dialog is cancelled only when it exists and is showing, so calling this at any time
		// is harmless.
		if(dialog != null && dialog.isShowing())
			dialog.cancel();
	}
}
