/*
 * Activity shown as a dialog: it hides the window title bar and fills its message from extras. It
 * finishes with RESULT_OK only through the OK button, so the caller tells a confirm apart from
 * cancel or back by the result code.
 */
package com.elvavia.gtonline.ui.im;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.base.BaseActivity;

/**
 * 对话框样式的确认页面：显示"msg"，"titleIsCancel"为true时不显示标题，"cancel"为true时显示取消按钮；
 * 点确定返回RESULT_OK
 */
public class AlertDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog);
		TextView title = (TextView) findViewById(R.id.tv_alertdialog_title);
		TextView msg = (TextView) findViewById(R.id.tv_alertdialog_msg);
		Button cancel = (Button) findViewById(R.id.bt_alertdialog_cancel);
		if (getIntent().getBooleanExtra("titleIsCancel", false)) {
			title.setVisibility(View.GONE);
		}
		msg.setText(getIntent().getStringExtra("msg"));
		if (getIntent().getBooleanExtra("cancel", false)) {
			cancel.setVisibility(View.VISIBLE);
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED.
				finish();
			}
		});
		findViewById(R.id.bt_alertdialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
