/*
 * Shows a charges explanation page in a WebView with JavaScript on. The address depends on whether
 * the user is on the train: it uses the train base or the web base, plus the same path. The page
 * loads when the view is created and again each time lazyLoad finds the fragment visible and
 * prepared.
 */
package com.elvavia.gtonline.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.base.LazyFragment;
import com.elvavia.gtonline.settings.ConstantStrings;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PhoneCostNoticeFragment extends LazyFragment{
	
	@ViewInject(R.id.wv_phone_cost_intro) private WebView mPage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root params are not applied.
		View v = inflater.inflate(R.layout.fragment_phonecost_notice, null);
		ViewUtils.inject(this, v);
		initViewsStates();
		isPrepared = true;
		return v;
	}
	
	private void initViewsStates() {
		mPage.getSettings().setJavaScriptEnabled(true);
		mPage.getSettings().setSupportMultipleWindows(true);
		mPage.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mPage.getSettings().setUseWideViewPort(true);
		loadPages();
	}
	
	/**
	 * Rebuilt on every load, so a change in AppRunTempStates.isOnTrain picks the other base on the
	 * next load.
	 */
	private String url = "";

	private void loadPages() {
		if (AppRunTempStates.isOnTrain) {
			url = ConstantStrings.cast_intro_trainurl_base+"trainland/explain/zifei";
		} else {
			url = ConstantStrings.cast_intro_weburl_base+"trainland/explain/zifei";
		}
		mPage.loadUrl(url);
	}

	private boolean isPrepared;
	@Override
	protected void lazyLoad() {
		// Skips loading until the view is injected and the fragment is visible.
		if(!isVisible || !isPrepared){
			return;
		}
		loadPages();
	}
}
