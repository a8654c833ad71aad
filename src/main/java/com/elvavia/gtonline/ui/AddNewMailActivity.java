/*
 * Collects a contact name and a mail address, checks them, and submits them through
 * AddNewMailAsyncTask. The screen closes when the submission succeeds. A failed check and the
 * task's result both arrive as Messages at MyHandler on the UI thread. The handler shows the text
 * carried in msg.obj, or finishes the activity on ADDNEWMAIL_SUCESS. A loading dialog is shown
 * before the task starts and is cancelled by the handler on either result code. On API levels
 * above 18 the title bar is padded so it sits below a translucent status bar.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.tasks.AddNewMailAsyncTask;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.SPUtils;
import com.elvavia.gtonline.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;

/**
 * 添加通讯录 数据
 */
@ContentView(R.layout.activity_addmails)
public class AddNewMailActivity extends Activity {

	@ViewInject(R.id.ib_addmails_activity_backbtn)
	private ImageButton mBackBtn;
	@ViewInject(R.id.et_addmails_activity_mailname)
	private EditText mMailName;
	@ViewInject(R.id.et_addmails_activity_mailaddress)
	private EditText mMailAddress;
	@ViewInject(R.id.bt_addmails_activity_add)
	private Button mSubmit;

	/**
	 * These are the Message.what codes MyHandler acts on. The two 39xxx codes are the ones it
	 * treats as the task's success and failure.
	 */
	public static final int INPUT_ILLIAGE = 0;
	public static final int ADDNEWMAIL_SUCESS = 39001;
	public static final int ADDNEWMAIL_FAIL = 39002;
	private AddNewMailAsyncTask addTask;

	private Dialog dialog;
	/**
	 * The handler is created when the activity is constructed, so it is bound to that thread's
	 * looper. The task is given this handler so it can report back.
	 */
	private MyHandler mHandler = new MyHandler();
	/**
	 * checkInput reuses this field and obtains a fresh Message on each call before sending it.
	 */
	private Message msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injects the views and sets the content view from @ContentView. It must run before
		// setTitleBarTracefrm, which looks up the title layout.
		ViewUtils.inject(this);
		setTitleBarTracefrm();
	}

	@OnClick({ R.id.ib_addmails_activity_backbtn, R.id.bt_addmails_activity_add })
	public void onViewsClicked(View v) {
		switch (v.getId()) {
		case R.id.ib_addmails_activity_backbtn:// 返回
			finish();
			break;
		case R.id.bt_addmails_activity_add:// 添加
			// Nothing is submitted unless all three checks pass. A failed check has already queued
			// its own notice.
			if (checkInput()) {
				addNewMail();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查填写的数据是否合法
	 */
	private boolean checkInput() {
		boolean result = false;
		msg = Message.obtain();
		msg.what = INPUT_ILLIAGE;
		// The checks run in order and stop at the first failure, so an empty name is reported even
		// when the address is also empty. Whitespace-only input counts as empty because of trim.
		if ("".equals(mMailName.getText().toString().trim())) {
			msg.obj = getResources().getText(R.string.t_addmails_activity_body_nameillagle);
			mHandler.sendMessage(msg);
		} else if ("".equals(mMailAddress.getText().toString().trim())) {
			msg.obj = getResources().getText(R.string.t_addmails_activity_body_addressillagle);
			mHandler.sendMessage(msg);
		} else if (!CommonUtil.isMailCurrect(mMailAddress.getText().toString().trim())) {
			msg.obj = getResources().getText(R.string.t_addmails_activity_body_buhefa);
			mHandler.sendMessage(msg);
		} else {
			result = true;
		}
		return result;
	}

	// 添加通讯录
	private void addNewMail() {
		// A tap while a submission is still running is ignored, so at most one task runs at a
		// time. A task that has finished is replaced by a new one.
		if (addTask == null || addTask.getStatus() != AsyncTask.Status.RUNNING) {
			showDialog();
			// The user id is read through SPUtils under the key "uid", with "-1" passed as the
			// default.
			addTask = new AddNewMailAsyncTask(this, mHandler, (String) SPUtils.get(this, "uid", "-1"), mMailName.getText()
					.toString().trim(), mMailAddress.getText().toString().trim());
			addTask.execute();
		}
	}

	@OnClick({ R.id.ib_addmails_activity_backbtn })
	public void OnViewsClicked(View v) {
		switch (v.getId()) {
		case R.id.ib_addmails_activity_backbtn:
			finish();
			break;

		default:
			break;
		}
	}

	private void showDialog() {
		if (dialog == null) {
			dialog = CommonUtil.createLoadingDialog(this, getString(R.string.text_login_activity_body_logining), true);
		}
		// The dialog is built once and reused. The isShowing check avoids calling show on a dialog
		// that is already visible.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		}
	}

	/**
	 * 设置标题栏沉浸式状态栏
	 */
	private void setTitleBarTracefrm() {
		// The translucent status and navigation flags are set only above API 18. The title is then
		// pushed down by the status bar height plus 5 pixels so it is not drawn under the bar.
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_addmails_activity_title);
			int sbh = getStatusBarHeight();
			relativeLayout.setPadding(0, sbh + 5, 0, 0);
		}
	}

	/**
	 * 获取状态栏高度
	 */
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			// Looks up the status_bar_height id by name in the platform's internal dimen class.
			// Any failure, such as a missing class, a missing field or a parse error, is caught
			// and leaves the result at 0.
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

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INPUT_ILLIAGE:// 输入不合法
				T.showShort(AddNewMailActivity.this, (CharSequence) msg.obj);
				break;
			case ADDNEWMAIL_SUCESS:// 添加数据成功
				// The dialog is cancelled before the activity closes.
				dismissDialog();
				finish();
				break;
			case ADDNEWMAIL_FAIL:// 添加数据失败
				dismissDialog();
				T.showShort(AddNewMailActivity.this, (CharSequence) msg.obj);
				break;
			default:
				break;
			}
		}
	}
}
