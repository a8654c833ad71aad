/*
 * Lets the user edit one text value for the id given in the "fid" extra, prefilled from the
 * "oldname" extra, and submits it through RegistUserBeizhuAsyncTask. A TextWatcher enables the
 * submit view only while the box is non-empty. checkInput rejects blank or unchanged text.
 * registNickName starts at most one running task and shows a loading dialog while it runs.
 * Outcomes arrive as messages to MyHandler on the main thread; it closes the dialog and then
 * either passes failure text to T.showShort or broadcasts the new value and finishes.
 */
package com.elvavia.gtonline.ui;

import java.lang.reflect.Field;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.tasks.RegistUserBeizhuAsyncTask;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.utils.L;

/**
 * 修改备注名
 */
@ContentView(R.layout.activity_registbeizhuname)
public class RegistBeiZhuNameActivity extends Activity {

	/** 修改备注名失败 */
	public static final int REGISTUSERBEIZHUINFO_FAIL = 65002;

	/** 修改备注名成功 */
	public static final int REGISTUSERBEIZHUINFO_SUCESS = 65001;

	/** 新昵称与旧昵称相同 */
	private static final int THE_SAME_NICKNAME = 0;

	/**
	 * Read from the "fid" extra, passed unchanged to the task, and put back into the success
	 * broadcast.
	 */
	private String fid;

	/** 旧的昵称 */
	private String oldName;

	/** 返回按钮 */
	@ViewInject(R.id.ib_registbeizhuname_activity_backbtn)
	private ImageButton mBackBtn;

	/** 昵称编辑区 */
	@ViewInject(R.id.et_registbeizhuname_activity_change)
	private EditText mNickName;

	/** 提交按钮 */
	@ViewInject(R.id.tv_registbeizhuname_activity_registnickname)
	private TextView mSubmit;

	/** 判断昵称修改任务是否可以执行 */
	private boolean isCanClicked;

	/** 修改的昵称 */
	private String reNickName;

	/** 提示加载框 */
	private Dialog dialog;

	/**
	 * Created during field initialization, which happens on the main thread, so handleMessage runs
	 * there; both the task and checkInput post to it.
	 */
	private MyHandler mHandler = new MyHandler();

	/** 修改昵称的任务 */
	private RegistUserBeizhuAsyncTask reTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fid = getIntent().getStringExtra("fid");
		oldName = getIntent().getStringExtra("oldname");
		// This must run before the two calls below, because it sets the content view and fills the
		// @ViewInject fields they use.
		ViewUtils.inject(this);
		setTitleBarTracefrm();
		initViewsStates();
	}

	/**
	 * 初始化控件状态
	 */
	private void initViewsStates() {
		// 1.为昵称区域填充旧昵称
		if (oldName != null && !"".equals(oldName)) {
			// The text is set before the watcher is attached below, so this prefill does not fire
			// it; isCanClicked stays false until the user edits the box.
			mNickName.setText(oldName);
		}

		// 2.判断注册按钮是否可以点击
		mSubmit.setClickable(false);
		TextWatcher watcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit. Any non-empty text, even only spaces, makes submit white and
				// clickable; empty text greys it and disables it.
				if (mNickName.getText() != null && mNickName.length() > 0) {
					mSubmit.setTextColor(getResources().getColor(R.color.white));
					isCanClicked = true;
					mSubmit.setClickable(true);
				} else {
					mSubmit.setTextColor(getResources().getColor(R.color.gray_nomal));
					isCanClicked = false;
					mSubmit.setClickable(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		};
		mNickName.addTextChangedListener(watcher);
	}

	@OnClick({ R.id.ib_registbeizhuname_activity_backbtn, R.id.tv_registbeizhuname_activity_registnickname })
	public void onViewsClicked(View v) {
		switch (v.getId()) {

		case R.id.ib_registbeizhuname_activity_backbtn:
			finish();
			break;

		case R.id.tv_registbeizhuname_activity_registnickname:
			L.i("修改备注名");
			// Both conditions must hold. checkInput rejects blank or unchanged text, and
			// isCanClicked is set only by the watcher.
			if (checkInput() && isCanClicked) {
				registNickName();
			}
			break;
		}
	}

	/**
	 * 修改备注名
	 */
	private void registNickName() {
		reNickName = mNickName.getText().toString().trim();
		// Taps while a task is RUNNING are ignored, and the dialog appears only when a new task
		// starts. A finished task is replaced by a fresh instance, because an AsyncTask can
		// execute only once.
		if (reTask == null || reTask.getStatus() != AsyncTask.Status.RUNNING) {
			showDialog();
			reTask = new RegistUserBeizhuAsyncTask(RegistBeiZhuNameActivity.this, fid, reNickName, mHandler);
			reTask.execute();
		}
	}

	/**
	 * 判断昵称改动是否合法
	 */
	private boolean checkInput() {
		boolean result = false;

		// 1.检查昵称不能为空
		if (mNickName.getText() != null && mNickName.getText().toString().trim().length() > 0) {
			// The comparison uses trimmed text, so "abc " equals an oldName of "abc"; a match
			// posts THE_SAME_NICKNAME instead of submitting. A null oldName never matches.
			if (mNickName.getText().toString().trim().equals(oldName)) {
				mHandler.sendEmptyMessage(THE_SAME_NICKNAME);
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 设置透明状态栏并调整标题栏边距
	 */
	private void setTitleBarTracefrm() {
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_registbeizhuname_activity_title);
			// setPadding takes pixels, so the title moves down by the status bar height plus 5 px,
			// or by just 5 px if the lookup returned 0.
			relativeLayout.setPadding(0, getStatusBarHeight() + 5, 0, 0);
		}
	}

	/**
	 * 获取状态栏高度
	 */
	public int getStatusBarHeight() {
		try {
			// Uses reflection to load the platform's internal dimen class and read the resource id
			// of status_bar_height, then resolves that id to pixels. Any exception falls through
			// to return 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			return getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return 0;
	}

	/**
	 * 显示提示框
	 */
	private void showDialog() {
		if (dialog == null) {
			dialog = CommonUtil.createLoadingDialog(this, getString(R.string.text_login_activity_body_logining), true);
		}
		dialog.show();
	}

	/**
	 * 隐藏提示框
	 */
	private void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the dialog first, including THE_SAME_NICKNAME when no dialog
			// was shown; the isShowing check covers that case.
			dismissDialog();
			switch (msg.what) {
			case THE_SAME_NICKNAME:
				T.showShort(RegistBeiZhuNameActivity.this, R.string.text_selfcenter_frgment_body_cfnickname);
				break;

			case REGISTUSERBEIZHUINFO_FAIL:
				// A failure message must carry a CharSequence in obj, or this cast throws.
				T.showShort(RegistBeiZhuNameActivity.this, (CharSequence) msg.obj);
				break;

			case REGISTUSERBEIZHUINFO_SUCESS:
				Intent intent = new Intent("com.crsc.gtonline.registbeizhunamesucess");
				// Reads the trimmed box text again instead of using reNickName.
				intent.putExtra("beizhu", mNickName.getText().toString().trim());
				intent.putExtra("fid", fid);
				sendBroadcast(intent);
				finish();
				break;
			}
		}
	}
}
