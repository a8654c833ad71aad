/*
 * Shows a web page in a ProgressWebView: the "url" extra is loaded with JavaScript on and a plain
 * WebViewClient, and the optional "title" extra fills the header.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.view.ProgressWebView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 网页显示：打开extra "url"的页面，extra "title"为标题
 */
@ContentView(R.layout.activity_shownews)
public class ShowNewsActivity extends Activity {

	@ViewInject(R.id.tv_shownews_activity_title)
	private TextView mTitle;
	@ViewInject(R.id.wv_shownews_activity_content)
	private ProgressWebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		String title = getIntent().getStringExtra("title");
		// Without a title extra, the header keeps the layout's own text.
		if (title != null) {
			mTitle.setText(title);
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A WebViewClient keeps link navigation inside this WebView instead of handing it to an
		// external browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@OnClick(R.id.ib_shownews_activity_backbtn)
	public void onBack(View v) {
		finish();
	}

}
