/*
 * Call screen driven by broadcasts. onCreate registers a receiver for dial-state, answer,
 * call-time and hang-up actions and starts ConnectionService. For outgoing calls it posts mDial
 * one second later, which broadcasts the dial request with the number and call type. The receiver
 * updates the state and timer text. A hang-up, from the service or from the button, shows the
 * ended state and closes the screen a second later through mFinish, and onDestroy drops all
 * pending runnables and the receiver.
 */
package com.elvavia.gtonline.ui.yzx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.service.ConnectionService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzx.api.UCSCall;

/**
 * 通话界面：extra "call_phone" 号码，"call_type" 呼叫类型（0 直拨）；经云之讯服务拨出，显示通话状态与时长。
 * 来电时（extra "inCall"）显示 "phoneNumber"，不拨出
 */
@ContentView(R.layout.activity_audio_converse)
public class AudioConverseActivity extends Activity {

	@ViewInject(R.id.tv_audio_converse_phone)
	private TextView mPhone;
	@ViewInject(R.id.tv_audio_converse_state)
	private TextView mState;
	@ViewInject(R.id.tv_audio_converse_time)
	private TextView mTime;

	/**
	 * Main-thread handler that holds the delayed dial and finish runnables; onDestroy clears them.
	 */
	private Handler mHandler = new Handler();

	// 服务在onCreate中注册拨号广播，稍后再拨
	private Runnable mDial = new Runnable() {
		@Override
		public void run() {
			sendBroadcast(new Intent("com.yzx.dial")
					.putExtra("type", getIntent().getIntExtra("call_type", 0))
					.putExtra("call_phone", getIntent().getStringExtra("call_phone")));
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.yzx.dial.state".equals(action)) {
				int state = intent.getIntExtra("state", 0);
				if (state == 300247) {
					mState.setText(R.string.text_audio_converse_alerting);
				} else {
					// Every state except the one checked above is shown as a failure, with the raw
					// number in the text.
					mState.setText(getString(R.string.text_audio_converse_failed, state));
				}
			} else if ("com.yzx.answer".equals(action)) {
				mState.setText(R.string.text_audio_converse_answered);
			} else if ("com.yzx.call_time".equals(action)) {
				mTime.setText(intent.getStringExtra("timer"));
			} else if ("com.yzx.dial.hangup".equals(action)) {
				showHangUp();
			}
		}
	};

	private Runnable mFinish = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	// 显示通话结束，稍后关闭界面
	private void showHangUp() {
		mState.setText(R.string.text_audio_converse_hangup);
		mHandler.postDelayed(mFinish, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		boolean inCall = getIntent().getBooleanExtra("inCall", false);
		// An incoming call shows the caller from "phoneNumber"; an outgoing call shows the dialled
		// "call_phone".
		mPhone.setText(getIntent().getStringExtra(inCall ? "phoneNumber" : "call_phone"));
		IntentFilter ift = new IntentFilter();
		ift.addAction("com.yzx.dial.state");
		ift.addAction("com.yzx.answer");
		ift.addAction("com.yzx.call_time");
		ift.addAction("com.yzx.dial.hangup");
		// From API 33 the export flag is available, and RECEIVER_NOT_EXPORTED keeps other apps
		// from delivering these actions to this receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, ift, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, ift);
		}
		startService(new Intent(this, ConnectionService.class));
		if (!inCall) {
			mHandler.postDelayed(mDial, 1000);
		}
	}

	@OnClick(R.id.btn_audio_converse_hangup)
	public void onHangUp(View v) {
		// Removing mDial first means a hang-up within the first second never sends the dial
		// broadcast.
		mHandler.removeCallbacks(mDial);
		UCSCall.hangUp("");
		showHangUp();
	}

	@Override
	protected void onDestroy() {
		// Clears both a pending mDial and a pending mFinish, so neither runs after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		// Pairs with the unconditional registration in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
