/*
 * Edits one profile value, chosen by the "field" extra. "userName" and "signature" use the text
 * box, and "gender" uses two selectable rows with checkmarks. The starting value comes from
 * "oldname", and in gender mode the same field later holds the current selection. Submitting
 * passes the field and the value to RegistUserInfosAsyncTask, with at most one task running and a
 * loading dialog shown. MyHandler gets the outcome on the main thread, closes the dialog, and then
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.tasks.RegistUserInfosAsyncTask;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改昵称、签名或性别
 */
@ContentView(R.layout.activity_registnickname)
public class RegistNickNameActivity extends Activity {

	/** 注册昵称失败 */
	public static final int REGISTUSERINFO_FAIL = 40002;

	/** 注册昵称成功 */
	public static final int REGISTUSERINFO_SUCESS = 40001;

	/** 新昵称与旧昵称相同 */
	private static final int THE_SAME_NICKNAME = 0;

	/** 修改的是昵称、签名还是性别 */
	private String field;

	/** 旧的昵称 */
	private String oldName;

	/** 返回按钮 */
	@ViewInject(R.id.ib_registnickname_activity_backbtn)
	private ImageButton mBackBtn;

	/** 提交按钮 */
	@ViewInject(R.id.tv_registnickname_activity_registnickname)
	private TextView mSubmit;

	/** 修改昵称的标题 */
	@ViewInject(R.id.tv_registnickname_activity_title)
	private TextView mTitle;

	/** 昵称编辑区 */
	@ViewInject(R.id.et_registnickname_activity_change)
	private EditText mNickName;

	/** 男性item */
	@ViewInject(R.id.ll_registnickname_activity_nanitem)
	private LinearLayout mNanItem;

	/** 男性对勾 */
	@ViewInject(R.id.iv_registnickname_activity_duigounan)
	private ImageView mNanDG;

	/** 女性item */
	@ViewInject(R.id.ll_registnickname_activity_nvitem)
	private LinearLayout mNvItem;

	/** 女性对勾 */
	@ViewInject(R.id.iv_registnickname_activity_duigounv)
	private ImageView mNvDG;

	/** 判断昵称修改任务是否可以执行 */
	private boolean isCanClicked;

	/** 修改的昵称 */
	private String reNickName;

	/** 性别选择区 */
	@ViewInject(R.id.ll_registnickname_sexgender)
	private LinearLayout mGenderArea;

	/** 编辑框 */
	@ViewInject(R.id.ll_registnickname_edittext)
	private LinearLayout mEditArea;

	/** 提示加载框 */
	private Dialog dialog;

	/**
	 * Created during field initialization on the main thread, so handleMessage runs there; both
	 * the task and checkInput post to it.
	 */
	private MyHandler mHandler = new MyHandler();

	/** 修改昵称的任务 */
	private RegistUserInfosAsyncTask reTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		field = getIntent().getStringExtra("field");
		oldName = getIntent().getStringExtra("oldname");
		// This must run before the calls below, because it sets the content view and injects every
		// view they touch.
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
			// The text is set before the watcher is attached below, so the prefill does not enable
			// submit in the text modes.
			mNickName.setText(oldName);
		}

		// 2.判断注册按钮是否可以点击
		mSubmit.setClickable(false);
		// Any other or missing field value leaves both areas and the title as the layout defines
		// them. A later submit tap then does nothing, because no branch in onViewsClicked matches.
		if (field != null && "userName".equals(field)) {
			mEditArea.setVisibility(View.VISIBLE);
			mGenderArea.setVisibility(View.GONE);
			mTitle.setText(getResources().getString(R.string.text_selfinfos_activity_body_regnickname));
		} else if (field != null && "signature".equals(field)) {
			mEditArea.setVisibility(View.VISIBLE);
			mGenderArea.setVisibility(View.GONE);
			mTitle.setText(getResources().getString(R.string.text_selfinfos_activity_body_reggxqm));
		} else if (field != null && "gender".equals(field)) {
			// Gender mode needs no typing, so submit is enabled here directly; that path never
			// consults isCanClicked.
			mSubmit.setClickable(true);
			mSubmit.setTextColor(getResources().getColor(R.color.white));
			mEditArea.setVisibility(View.GONE);
			mGenderArea.setVisibility(View.VISIBLE);
			mTitle.setText(getResources().getString(R.string.text_selfinfos_activity_body_reggender));
			// Here oldName holds the gender text; for example, "男" shows the male checkmark.
			changeGenderViewsState(oldName);
		}
		TextWatcher watcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires only on edits, and a gender tap does not change the text. Non-empty text,
				// even spaces, enables submit; empty text disables it.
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

	/**
	 * 根据旧的性别刷新控件状态
	 */
	private void changeGenderViewsState(String name) {
		// Matching uses contains, so "男性" still selects male. A null value, or one containing
		// neither character, leaves both checkmarks as they were.
		if (name != null && name.contains("男")) {
			mNvDG.setVisibility(View.GONE);
			mNanDG.setVisibility(View.VISIBLE);
		} else if (name != null && name.contains("女")) {
			mNvDG.setVisibility(View.VISIBLE);
			mNanDG.setVisibility(View.GONE);
		}
	}

	@OnClick({ R.id.ib_registnickname_activity_backbtn, R.id.tv_registnickname_activity_registnickname,
			R.id.ll_registnickname_activity_nanitem, R.id.ll_registnickname_activity_nvitem })
	public void onViewsClicked(View v) {
		switch (v.getId()) {

		case R.id.ib_registnickname_activity_backbtn:
			finish();
			break;

		case R.id.tv_registnickname_activity_registnickname:
			// The text modes must pass checkInput and isCanClicked. Gender submits whatever is
			// selected, with no unchanged-value check.
			if ("userName".equals(field) || "signature".equals(field)) {
				if (checkInput() && isCanClicked) {
					registNickName();
				}
			} else if ("gender".equals(field)) {
				registNickName();
			}
			break;

		case R.id.ll_registnickname_activity_nanitem:
			// Overwrites oldName with the selection, which is where registNickName and the success
			// broadcast read it.
			oldName = "男";
			changeGenderViewsState(oldName);
			break;

		case R.id.ll_registnickname_activity_nvitem:
			oldName = "女";
			changeGenderViewsState(oldName);
			break;
		}
	}

	/**
	 * 修改昵称、签名或性别
	 */
	private void registNickName() {
		if ("userName".equals(field) || "signature".equals(field)) {
			reNickName = mNickName.getText().toString().trim();
		} else if ("gender".equals(field)) {
			// The submitted gender is the last tapped row, or the original "oldname" extra if the
			// user tapped neither row.
			reNickName = oldName;
		}
		// Taps during a RUNNING task are ignored. A finished task is replaced, since an AsyncTask
		// can execute only once.
		if (reTask == null || reTask.getStatus() != AsyncTask.Status.RUNNING) {
			showDialog();
			reTask = new RegistUserInfosAsyncTask(RegistNickNameActivity.this, field, reNickName, mHandler);
			reTask.execute();
		}
	}

	/**
	 * 判断昵称改动是否合法
	 */
	private boolean checkInput() {
		boolean result = false;

		// 1.检查昵称不能为空
		if (mNickName.getText() != null && mNickName.getText().length() > 0) {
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

			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_registnickname_activity_title);
			// The padding is in pixels: status bar height plus 5, or 5 alone if the lookup
			// returned 0.
			relativeLayout.setPadding(0, getStatusBarHeight() + 5, 0, 0);
		}
	}

	/**
	 * 获取状态栏高度
	 */
	public int getStatusBarHeight() {
		try {
			// Reflection on the platform's internal dimen class yields the status_bar_height
			// resource id, which is then resolved to pixels. Any exception leads to return 0.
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
			// The dialog is closed for every message, even THE_SAME_NICKNAME when none was shown;
			// the isShowing check covers that.
			dismissDialog();
			switch (msg.what) {
			case THE_SAME_NICKNAME:
				T.showShort(RegistNickNameActivity.this, R.string.text_selfcenter_frgment_body_cfnickname);
				break;

			case REGISTUSERINFO_FAIL:
				// obj must be a CharSequence here, or the cast throws.
				T.showShort(RegistNickNameActivity.this, (CharSequence) msg.obj);
				break;

			case REGISTUSERINFO_SUCESS:
				Intent intent = new Intent("com.crsc.gtonline.registnicknamesucess");
				// Gender mode broadcasts the selection held in oldName; the text modes read the
				// trimmed box text again.
				if ("gender".equals(field)) {
					intent.putExtra("nickname", oldName);
				} else {
					intent.putExtra("nickname", mNickName.getText().toString().trim());
				}
				// The extra key is spelled "filed". A success message must carry a String in obj,
				// or this cast throws.
				intent.putExtra("filed", (String) msg.obj);
				sendBroadcast(intent);
				finish();
				break;
			}
		}
	}
}
