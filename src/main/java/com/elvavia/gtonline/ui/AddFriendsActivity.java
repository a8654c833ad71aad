/*
 * Searches for a user by typed text and submits a friend request for the found user. A search
 * starts from the search icon or from the keyboard's search or Enter key, and it runs only when
 * the trimmed input is non-empty and no search task is RUNNING. MyHandler receives every task
 * result, closes the loading dialog first, then opens the profile screen on a found user or shows
 * a toast. mUser, set by a successful search, is the target of the later add request, so an add
 * needs a prior successful search. The title bar is padded for a translucent status bar on API 19
 * and later.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.User;
import com.elvavia.gtonline.tasks.AddFriendsAsyncTask;
import com.elvavia.gtonline.tasks.SearchFriendsAsyncTask;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.SPUtils;
import com.elvavia.gtonline.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;

@ContentView(R.layout.activity_addfriends)
public class AddFriendsActivity extends Activity {

	/**
	 * These codes must match what AddFriendsAsyncTask and SearchFriendsAsyncTask send to mHandler.
	 */
	public static final int ADDFRIEND_SUCESS = 17001;
	public static final int ADDFRIEND_FAIL = 17002;
	public static final int SEARCHFRIEND_SUCESS = 16001;
	public static final int SEARCHFRIEND_FAIL = 16002;
	@ViewInject(R.id.ib_addfriends_activity_backbtn)
	private ImageButton backBtn;
	@ViewInject(R.id.tv_addfriends_activity_newfname)
	private TextView mNewFName;
	@ViewInject(R.id.iv_addfriends_serchfri)
	private ImageView mSerch;
	@ViewInject(R.id.et_addfriends_search)
	private EditText serchEdit;
	@ViewInject(R.id.ll_addfriends_activity_newuser)
	private LinearLayout newFriends;
	@ViewInject(R.id.layout_clear_search_text)
	private LinearLayout llClear;
	@ViewInject(R.id.btn_clear_search_text)
	private Button clearSearch;
	@ViewInject(R.id.bt_addfriends_activity_submit)
	private Button mSubmit2add;
	
	private MyHandler mHandler = new MyHandler();

	/**
	 * Holds the last user found by search; read when the add button is pressed.
	 */
	private User mUser;
	private SearchFriendsAsyncTask searchTask;
	private AddFriendsAsyncTask addTask;
	
	// 请求服务器，查找用户对话框
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setTitleBarTracefrm();
		initViewsStates();
	}

	private void initViewsStates() {
		TextWatcher tw = new TextWatcher() {
			/**
			 * This method is called to notify you that, within <code>s</code>,
			 * the <code>count</code> characters beginning at <code>start</code>
			 * have just replaced old text that had length <code>before</code> .
			 * It is an error to attempt to make changes to <code>s</code> from
			 * this callback.
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			/**
			 * This method is called to notify you that, within <code>s</code>,
			 * the <code>count</code> characters beginning at <code>start</code>
			 * are about to be replaced by new text with length
			 * <code>after</code> . It is an error to attempt to make changes to
			 * <code>s</code> from this callback.
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			/**
			 * This method is called to notify you that, somewhere within
			 * <code>s</code>, the text has been changed. It is legitimate to
			 * make further changes to <code>s</code> from this callback, but
			 * make sure not to get into an infinite loop of your own making.
			 */
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear button while there is text; clearing the field also hides the
				// found-user panel, so a stale result is not shown for new input.
				int textLength = serchEdit.getText().length();
				if (textLength > 0) {
					llClear.setVisibility(View.VISIBLE);
				} else {
					llClear.setVisibility(View.GONE);
					disShowUserViews();
				}
			}
		};
		serchEdit.addTextChangedListener(tw);
		
		OnEditorActionListener ea = new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				/*
				 * 按下搜索键或回车键时发起查找
				 */
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Same guard as the search-icon click: skip while a search is RUNNING, and
					// skip blank input.
					if (searchTask == null || searchTask.getStatus() != android.os.AsyncTask.Status.RUNNING) {
						if (checkInput()) {
							searchTask = new SearchFriendsAsyncTask(AddFriendsActivity.this, mHandler, serchEdit.getText().toString().trim());
							searchTask.execute();
							showDialog();
						}
					}
				}
				// Returning false leaves the key event unconsumed, so the default editor handling
				// still runs.
				return false;
			}
		};
		serchEdit.setOnEditorActionListener(ea);
		
	}

	@OnClick({R.id.ib_addfriends_activity_backbtn, R.id.iv_addfriends_serchfri,R.id.btn_clear_search_text,R.id.bt_addfriends_activity_submit})
	public void OnViewsClicked(View view) {
		switch (view.getId()) {
		case R.id.ib_addfriends_activity_backbtn:
			finish();
			break;
		case R.id.iv_addfriends_serchfri:
			// A new task is needed for each search because a finished AsyncTask cannot be
			// re-executed.
			if (searchTask == null || searchTask.getStatus() != android.os.AsyncTask.Status.RUNNING) {
				if (checkInput()) {
					searchTask = new SearchFriendsAsyncTask(this, mHandler, serchEdit.getText().toString().trim());
					searchTask.execute();
					showDialog();
				}
			}
			break;
		case R.id.btn_clear_search_text:
			// Setting empty text already fires afterTextChanged, which hides the same views; the
			// two calls below repeat that.
			serchEdit.setText("");
			llClear.setVisibility(View.GONE);
			disShowUserViews();
			break;
		case R.id.bt_addfriends_activity_submit:
			// 提交好友申请,请求服务器，等待返回值
			if(addTask == null || addTask.getStatus() != android.os.AsyncTask.Status.RUNNING){
				addTask = new AddFriendsAsyncTask(AddFriendsActivity.this, mHandler, (String)SPUtils.get(AddFriendsActivity.this, "uid", ""), mUser.getUserId());
				addTask.execute();
				showDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handler 接收返回消息的Handler
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Runs for every message, including unknown codes, so the dialog never stays open
			// after a task reports.
			dismissDialog();
			switch (msg.what) {
			case SEARCHFRIEND_SUCESS:
				mUser = (User) msg.obj;
				Bundle b = new Bundle();
				b.putSerializable("user", mUser);
				Intent intent = new Intent(AddFriendsActivity.this, SinglePersonInfosActivity.class);
				intent.putExtra("datas", b);
				intent.putExtra("type", 1);
				// A friend flag of exactly "yes" marks the found user as already a friend for the
				// profile screen; type 1 is passed as-is.
				intent.putExtra("isFriendss", "yes".equals(mUser.getFriendFlag()) ? true : false);
				startActivity(intent);
				break;
			case ADDFRIEND_SUCESS:
				// Disables and greys the add button after success, so the same request cannot be
				// sent again from this screen.
				mSubmit2add.setClickable(false);
				mSubmit2add.setBackgroundResource(R.color.gray_normal);
				T.showShort(AddFriendsActivity.this, (CharSequence)msg.obj);
				break;	
			case ADDFRIEND_FAIL:	
			case SEARCHFRIEND_FAIL:
				T.showShort(AddFriendsActivity.this, (CharSequence)msg.obj);
				break;		
			default:
				break;
			}
		}
	};

	/**
	 * 显示出用户相关信息（搜索到用户的返回信息）
	 * 
	 * @param mUser2
	 */
	private void showUserViews(User mUser2) {
		// Makes the user panel visible and fills in the user's name.
		newFriends.setVisibility(View.VISIBLE);
		mSubmit2add.setBackgroundResource(R.drawable.submit_btn_selector);
		mNewFName.setText(mUser2.getUserName());
	}

	/**
	 * 不显示用户相关信息（在首次进入当前界面和重新编辑搜索内容的时候的信息）
	 */
	private void disShowUserViews() {
		newFriends.setVisibility(View.GONE);
	}

	private boolean checkInput() {
		// Whitespace-only input such as "   " trims to "" and is rejected, so no search starts.
		String text = serchEdit.getText().toString().trim();
		if ("".equals(text))
			return false;
		return true;
	}
	
	private void showDialog(){
		if (dialog == null)
			dialog = CommonUtil.createLoadingDialog(this, getString(R.string.text_login_activity_body_logining), true);
		// Prevents showing the dialog twice when a request starts while it is already open.
		if (!dialog.isShowing())
			dialog.show();
	}
	
	private void dismissDialog(){
		if (dialog != null && dialog.isShowing())
			dialog.cancel();
	}
	
	/* 沉浸式状态栏 */
	private void setTitleBarTracefrm() {
		// API 19 and later support translucent status and navigation flags.
		if (android.os.Build.VERSION.SDK_INT > 18) {
			Window window = this.getWindow();
			// Translucent status bar
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout view = (RelativeLayout) findViewById(R.id.rl_addfriends_activity_title);
			// Moves the title content below the overlapping status bar, plus 5 pixels.
			view.setPadding(0, getStatusBarHeight() + 5, 0, 0);
		}
	}

	public int getStatusBarHeight() {
		int result = 0;
		try {
			// Reflection on an internal resource class; any failure returns 0, so the padding
			// falls back to 5.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			result = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return result;
	}
}
