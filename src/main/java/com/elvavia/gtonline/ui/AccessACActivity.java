/*
 * Lets the user type an address and open it in an embedded web view with JavaScript enabled. On
 * submit, a non-empty address gets a download listener that hands http(s) downloads to another app
 * and an error client that shows the load failure in a dialog, and then the page is loaded.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.utils.T;
import com.elvavia.gtonline.view.ProgressWebView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_access_ac)
public class AccessACActivity extends Activity {

	@ViewInject(R.id.bt_accessac_activity_submit)
	private Button mSubmit;
	@ViewInject(R.id.et_accessac_activity_url)
	private EditText mEdit;
	@ViewInject(R.id.wv_accessac_activity_website)
	private ProgressWebView mWebKit;
	@ViewInject(R.id.ib_accessac_activity_backbtn)
	private Button mBackBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Prefills the address field with a default login page.
		mEdit.setText("http://192.168.20.251/login?LOGIN");
		initViewStates();
	}

	private void initViewStates() {
		mWebKit.getSettings().setJavaScriptEnabled(true);
		mWebKit.getSettings().setSupportMultipleWindows(true); 
		// 0 is SCROLLBARS_INSIDE_OVERLAY.
		mWebKit.setScrollBarStyle(0);
		mWebKit.getSettings().setUseWideViewPort(true); 
	}
	
	/**
	 * The address field and web view ids are registered but fall through to default and do
	 * nothing.
	 */
	@OnClick({R.id.et_accessac_activity_url, R.id.bt_accessac_activity_submit, R.id.wv_accessac_activity_website, R.id.ib_accessac_activity_backbtn})
	public void OnViewClicked(View view){
		switch (view.getId()) {
		case R.id.ib_accessac_activity_backbtn:
			finish();
			break;
		case R.id.bt_accessac_activity_submit:
			String url = mEdit.getText().toString().trim();
			if(checkUrl(url)){
				// The listener and client are replaced on every submit, so each load uses fresh
				// instances.
				mWebKit.setDownloadListener(new DownloadListener() {
					
					@Override
					public void onDownloadStart(String url, String userAgent,
							String contentDisposition, String mimetype,
							long contentLength) {
						// Other schemes, or a null url, are ignored, so no intent is fired for
						// them.
						if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
						    startActivity(new Intent(Intent.ACTION_VIEW,
						    Uri.parse(url)));
						}	
					}
				});
				mWebKit.setWebViewClient(new WebViewClient() {	
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						// Reports the WebView error code and description in a modal dialog, then
						// runs the superclass handling.
						new AlertDialog.Builder(AccessACActivity.this).setTitle("加载网页失败")
						.setMessage("加载网页失败:" + "错误编码：" + errorCode + 
									"错误描述：" + description)
						.setPositiveButton("确定", null).show();
						super.onReceivedError(view, errorCode, description, failingUrl);
					}
				});
				mWebKit.loadUrl(url);
			}else{
				T.showShort(this, "路径不合法，请检查路径");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns true for any non-null, non-empty string, e.g. "abc"; the text passed in is already
	 * trimmed.
	 */
	private boolean checkUrl(String url){
		if(url == null || "".equals(null) || url.length() <= 0){
			return false;
		}else{
			return true;
		}
	}
}
