/*
 * Shows today's weather and the next two days for a city. getWeather shows the loading dialog and
 * runs GetWeaterInfosAsyncTask, which leaves its data in AppRunTempStates.weather. MyHandler
 * closes the dialog and either draws that shared object with showWeather or shows an error. The
 * change-city button opens SerchCityForWeatherActivity, whose result code decides whether to fetch
 * the picked city or just redraw data that screen has already loaded.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.Weather;
import com.elvavia.gtonline.tasks.GetWeaterInfosAsyncTask;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 天气：extra "cityname"的今天和后两天；切换城市由SerchCityForWeatherActivity返回
 */
@ContentView(R.layout.activity_weathershow)
public class WeatherShowActivity extends Activity {
	public static final int GETWETHERINFOS_SUCESS = 10011;
	public static final int GETWETHERINFOS_FAIL = 10012;

	@ViewInject(R.id.tv_weathershow_activity_city)
	private TextView mCity;
	@ViewInject(R.id.tv_weathershow_activity_todaytemp)
	private TextView mTodayTemp;
	@ViewInject(R.id.tv_weathershow_activity_todayweather)
	private TextView mTodayWeather;
	@ViewInject(R.id.tv_weathershow_activity_todaytime)
	private TextView mTodayTime;
	@ViewInject(R.id.tv_weathershow_activity_day2)
	private TextView mDay2;
	@ViewInject(R.id.tv_weathershow_activity_day3)
	private TextView mDay3;

	private MyHandler mHandler = new MyHandler();
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		getWeather(getIntent().getStringExtra("cityname"));
	}

	private void getWeather(String cityname) {
		// The dialog is created once and reused for every fetch, including fetches after a city
		// change.
		if (dialog == null)
			dialog = CommonUtil.createLoadingDialog(this, getString(R.string.text_login_activity_body_logining));
		dialog.show();
		new GetWeaterInfosAsyncTask(this, mHandler, cityname).execute();
	}

	private void showWeather() {
		// Reads the shared object, so a fetch must already have filled it; every view is rewritten
		// on each call, so nothing from the previous city remains.
		Weather w = AppRunTempStates.weather;
		mCity.setText(w.getCityName());
		mTodayTemp.setText(w.getTodayTemp());
		mTodayWeather.setText(w.getTodayWeather() + "  " + w.getTodayWind());
		mTodayTime.setText(w.getTodayTime() + "  " + w.getUpdateTime() + getString(R.string.text_weathershow_activity_update));
		mDay2.setText(w.getWeek2() + "  " + w.getWeather2() + "  " + w.getWendu2() + "  " + w.getFl2());
		mDay3.setText(w.getWeek3() + "  " + w.getWeather3() + "  " + w.getWendu3() + "  " + w.getFl3());
	}

	@OnClick({ R.id.ib_weathershow_activity_back, R.id.bt_weathershow_activity_changecity })
	public void onViewsClicked(View v) {
		switch (v.getId()) {
		case R.id.ib_weathershow_activity_back:
			finish();
			break;
		case R.id.bt_weathershow_activity_changecity:
			startActivityForResult(new Intent(this, SerchCityForWeatherActivity.class), 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0: a city picked from the grid; 1: a typed city already fetched; 3: back
		switch (resultCode) {
		case 0:
			// RESULT_CANCELED is also 0, so leaving the search screen without a result lands here
			// with null data, which this check skips.
			if (data != null)
				getWeather(data.getStringExtra("cityname"));
			break;
		case 1:
			showWeather();
			break;
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// getWeather always creates the dialog before any task can post here, so it is
			// non-null.
			dialog.cancel();
			if (msg.what == GETWETHERINFOS_SUCESS) {
				showWeather();
			} else {
				// Any what other than the success code is treated as a failure.
				T.showShort(WeatherShowActivity.this, msg.obj != null ? (CharSequence) msg.obj : getString(R.string.t_weathershow_activity_body_getweatherfail));
			}
		}
	}
}
