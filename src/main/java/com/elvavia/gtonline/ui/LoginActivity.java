/*
 * Logs in with a phone number and an SMS code. The send-code button starts SendMsgCodeAsyncTask
 * and the login button starts LoginAsyncTask, and both report to the shared MyHandler. That
 * handler closes the loading dialog and shows error messages. When a code has been sent, it starts
 * a countdown that blocks resending through the static AppRunTempStates.isSendCodeCanClick flag
 * until the timer posts TIMER_DISCOUNTSUC.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.settings.ConstantStrings;
import com.elvavia.gtonline.tasks.LoginAsyncTask;
import com.elvavia.gtonline.tasks.SendMsgCodeAsyncTask;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 手机号加短信验证码登录，成功后回到进入前的界面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends Activity {

	/** 手机号 */
	@ViewInject(R.id.et_login_activity_phonenum)
	private EditText mPhoneNum;
	/** 验证码 */
	@ViewInject(R.id.et_login_activity_yzcode)
	private EditText mYzCode;
	/** 获取验证码，发送后倒计时 */
	@ViewInject(R.id.btn_login_activity_sendcode)
	private Button mSendCode;

	private Dialog dialog;
	/**
	 * One handler serves both tasks and the countdown, so all their what codes must be distinct.
	 */
	private MyHandler mHandler = new MyHandler();
	private SendMsgCodeAsyncTask codeTask;
	private LoginAsyncTask loginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}

	@OnClick({ R.id.ib_login_activity_backbtn, R.id.btn_login_activity_sendcode, R.id.btn_login_activity_login })
	public void onViewsClicked(View v) {
		switch (v.getId()) {
		case R.id.ib_login_activity_backbtn:
			finish();
			break;
		case R.id.btn_login_activity_sendcode:
			// 倒计时未结束时不能再次获取
			if (AppRunTempStates.isSendCodeCanClick && checkPhone()
					&& (codeTask == null || codeTask.getStatus() != AsyncTask.Status.RUNNING)) {
				showDialog();
				// A new task object is made for each request, because an AsyncTask runs only once;
				// the status check above stops a second request while one is still running.
				codeTask = new SendMsgCodeAsyncTask(this, mHandler, mPhoneNum.getText().toString().trim());
				codeTask.execute();
			}
			break;
		case R.id.btn_login_activity_login:
			if (checkPhone() && checkYzCode() && (loginTask == null || loginTask.getStatus() != AsyncTask.Status.RUNNING)) {
				showDialog();
				loginTask = new LoginAsyncTask(this, mHandler, mPhoneNum.getText().toString().trim(),
						mYzCode.getText().toString().trim());
				loginTask.execute();
			}
			break;
		}
	}

	private boolean checkPhone() {
		// Only the trimmed length is compared with USERNAME_LENGTH; the characters themselves are
		// not checked.
		if (mPhoneNum.getText().toString().trim().length() != ConstantStrings.USERNAME_LENGTH) {
			T.showShort(this, R.string.text_login_activity_body_wrongphone);
			return false;
		}
		return true;
	}

	private boolean checkYzCode() {
		if (mYzCode.getText().toString().trim().length() != ConstantStrings.YZCODE_LENGTH) {
			T.showShort(this, R.string.text_login_activity_body_wrongyzcode);
			return false;
		}
		return true;
	}

	/**
	 * 验证码发送后倒计时，结束时发TIMER_DISCOUNTSUC
	 */
	private void startTimeCount() {
		// The flag is static state, so the resend lockout lasts after this screen is closed and
		// reopened, until onFinish resets it through the handler.
		AppRunTempStates.isSendCodeCanClick = false;
		new CountDownTimer(ConstantStrings.SENDCODE_TIMECOUNT * 1000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Adding 500 ms rounds to the nearest second, because ticks arrive slightly under
				// whole seconds; for example, 59980 ms shows 60 rather than 59.
				mSendCode.setText(getString(R.string.text_login_activity_body_timecount, (millisUntilFinished + 500) / 1000));
			}

			@Override
			public void onFinish() {
				mHandler.sendEmptyMessage(ConstantStrings.TIMER_DISCOUNTSUC);
			}
		}.start();
	}

	private void showDialog() {
		if (dialog == null) {
			dialog = CommonUtil.createLoadingDialog(this, getString(R.string.text_login_activity_body_logining), true);
		}
		dialog.show();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the loading dialog first, including the timer's message;
			// dismissDialog does nothing when no dialog is showing.
			dismissDialog();
			switch (msg.what) {
			case SendMsgCodeAsyncTask.SENDMSGCODE_SUCESS:
				T.showShort(LoginActivity.this, R.string.text_login_activity_body_codesent);
				startTimeCount();
				break;
			case LoginAsyncTask.LOGIN_SUCESS:
				finish();
				break;
			case SendMsgCodeAsyncTask.SENDMSGCODE_FAIL:
			case LoginAsyncTask.LOGIN_FAIL:
				// For SendMsgCodeAsyncTask, obj is the server's msg, and it is null when the
				// response was missing or could not be parsed.
				T.showShort(LoginActivity.this, (CharSequence) msg.obj);
				break;
			case ConstantStrings.TIMER_DISCOUNTSUC:
				AppRunTempStates.isSendCodeCanClick = true;
				mSendCode.setText(R.string.text_login_activity_body_sendcode);
				break;
			}
		}
	}
}
