/*
 * Lets the user pick an area in two steps: a province list, then that province's city list. Both
 * lists are shown in one ListView through one ProvinceDataAdapter whose data is swapped. isProvice
 * records which list is on screen and decides what a row tap, the back key, the back icon or the
 * title does. Provinces are cached in AppRunTempStates.provices and fetched by
 * GetProviceInfosAsyncTask only when that cache is empty. Cities come from
 * GetCitysInfosByProAsyncTask, and a tapped city is submitted as the "area" field by
 * RegistUserInfosAsyncTask. Every result reaches MyHandler, which first dismisses the loading
 * dialog and then switches on the code.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.adapter.ProvinceDataAdapter;
import com.elvavia.gtonline.entity.CityEntry;
import com.elvavia.gtonline.entity.ProvinceEntry;
import com.elvavia.gtonline.tasks.GetCitysInfosByProAsyncTask;
import com.elvavia.gtonline.tasks.GetProviceInfosAsyncTask;
import com.elvavia.gtonline.tasks.RegistUserInfosAsyncTask;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择
 */
@ContentView(R.layout.activity_chosearea)
public class ChoseAreaActivity extends Activity {
	
	@ViewInject(R.id.iv_chosearea_activity_backbtn)
	private ImageView mBackBtn;
	@ViewInject(R.id.tv_chosearea_activity_title)
	private TextView mTitle;
	@ViewInject(R.id.lv_chosearea_activity_datalist)
	private ListView mList; 
	
	private List<String> proviceNameData;
	private List<String> cityDatas;
	private ProvinceDataAdapter adapter;
	/**
	 * This flag is true while provinces are listed and false while cities are. Only change2Provice
	 * and change2City set it, and both are called from the handler.
	 */
	private boolean isProvice = true;
	private Dialog dialog;
	private MyHandler  mHandler = new MyHandler();
	/**
	 * These are the message codes for the three tasks. GETALLPROVINCE_SUCESS is also sent locally
	 * to redraw the province list from the cache.
	 */
	public static final int REGISTUSERINFO_SUCESS = 40001;
	public static final int REGISTUSERINFO_FAIL = 40002;
	
	public static final int GETALLPROVINCE_SUCESS = 58001;
	public static final int GETALLPROVINCE_FAIL = 58002;
	
	public static final int GETCITYSINFOS_SUCESS = 59001;
	public static final int GETCITYSINFOS_FAIL = 59002;
	private GetProviceInfosAsyncTask proviceDataTask;
	private GetCitysInfosByProAsyncTask cityDataTask;
	private RegistUserInfosAsyncTask registTask;
	/**
	 * Holds the city name from the last submission. The handler reads it back to put it in the
	 * success broadcast.
	 */
	private String locCityName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setTitleBarTracefrm();
		initViewsStates();
	}
	
	@OnClick({R.id.iv_chosearea_activity_backbtn,R.id.tv_chosearea_activity_title})
	public void onViewsClicked(View v){
		switch(v.getId()){
			case R.id.iv_chosearea_activity_backbtn:
			case R.id.tv_chosearea_activity_title:
				// Back from the city list returns to provinces through the handler instead of
				// closing, so the list, the title and the flag change together.
				if(isProvice){//当前界面显示的是省份，点击返回结束此界面显示
					finish();
				}else{//当前界面显示的是城市，点击返回，显示省份列表数据
					mHandler.sendEmptyMessage(GETALLPROVINCE_SUCESS);
				}
				break;
		}
	}
	
	/**
	 * 初始化界面控件数据
	 */
	private void initViewsStates() {
		// A null or empty cache triggers a fetch. Otherwise the cached provinces are shown without
		// starting a task.
		if(AppRunTempStates.provices==null||(AppRunTempStates.provices!=null&&AppRunTempStates.provices.size()==0)){
			getAllProvincesData();
		}else{
			mHandler.sendEmptyMessage(GETALLPROVINCE_SUCESS);
		}
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position maps straight to the data behind the list. In province mode it indexes
				// AppRunTempStates.provices, whose order getPdatas keeps; in city mode it indexes
				// cityDatas. For example, row 2 loads the cities of provices.get(2) or submits
				// cityDatas.get(2).
				if(isProvice){//点击 省份位置 显示这个省份的城市
					getCityDatas(AppRunTempStates.provices.get(position).getCode());
				}else{//点击 显示城市列表 选定编辑地区，返回
					//提交数据，然后返回
					registUserArea(cityDatas.get(position));
				}
			}
		});
	}

	/**
	 * 提交填写的地区信息
	 */
	private void registUserArea(String cityName) {
		if(cityName!=null){
			// Only one submission runs at a time. locCityName is set just before the task starts,
			// so the handler reports the city that was actually sent.
			if(registTask==null||registTask.getStatus()!=AsyncTask.Status.RUNNING){
				locCityName = cityName;
				showDialog();
				registTask = new RegistUserInfosAsyncTask(this, "area", cityName, mHandler);
				registTask.execute();
			}
		}
	}

	/**
	 * 获取选中省份对应的城市信息
	 */
	private void getCityDatas(String proCode) {
		if(proCode!=null){
			// Null or empty province codes are ignored. A new fetch is skipped while one is
			// running, so a second tap during loading does nothing.
			if(!"".equals(proCode)){
				if(cityDataTask==null||cityDataTask.getStatus()!=AsyncTask.Status.RUNNING){
					showDialog();
					cityDataTask = new GetCitysInfosByProAsyncTask(this, mHandler,proCode);
					cityDataTask.execute();
				}
			}
		}
	}

	private void change2Provice() {
		isProvice = true;
		// Switching mode also changes the title so that it names the list being shown.
		mTitle.setText(getResources().getString(R.string.text_selfinfos_activity_body_registprovice));
	}

	private void change2City() {
		isProvice = false;
		mTitle.setText(getResources().getString(R.string.text_selfinfos_activity_body_registarea));
	}
	/**
	 * 获取所有省份 或直辖市数据
	 */
	private void getAllProvincesData() {
		if(proviceDataTask==null||proviceDataTask.getStatus()!=AsyncTask.Status.RUNNING){
			showDialog();
			proviceDataTask = new GetProviceInfosAsyncTask(this, mHandler);
			proviceDataTask.execute();
		}
	}
	
	private void getCitysDataByProvice(String provice) {
	}
	
	/**
	 * 填充城市数据到 城市cityDatas
	 */
	private List<String> fillCityDatas(List<CityEntry> cities){
		// The old list is cleared even when cities is null. A null result then leaves cityDatas
		// empty, or null if it was never filled, instead of holding the previous province's
		// cities.
		if(cityDatas!=null){
			cityDatas.clear();
		}
		if(cities!=null){
			// A new list is built each time, keeping the names in input order. For example, three
			// CityEntry objects give three names in the same order.
			cityDatas = new ArrayList<String>();
			for (CityEntry c : cities) {
				cityDatas.add(c.getName());
			}
		}
		return cityDatas;
	}
	
	/**
	 * 获取所有的省份名称 填充到proviceNameData中 
	 * @return 返回省份名称集合
	 */
	private List<String> getPdatas() {
		// If the cache is null, the previous proviceNameData is returned unchanged, and that is
		// null on the first call.
		if(AppRunTempStates.provices!=null){
			proviceNameData = new ArrayList<String>();
			for (ProvinceEntry p : AppRunTempStates.provices) {
				proviceNameData.add(p.getName());
			}
		}
		return proviceNameData;
	}

	/**
	 * 设置标题栏沉浸式状态栏
	 */
	private void setTitleBarTracefrm() {
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_activity_chosearea_title);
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
			// Any failure leaves the height at 0, so the title keeps only the extra 5 pixels.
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
	
	/**
	 * 显示加载对话框
	 */
	private void showDialog() {
		if(dialog==null){
			dialog = CommonUtil
					.createLoadingDialog(this, getString(R.string.text_login_activity_body_logining),true);
		}
		// The dialog is built once and reused. show is called without checking isShowing.
		dialog.show();
	}
	
	private void dismissDialog(){
		if(dialog!=null){
			if(dialog.isShowing()){
				dialog.cancel();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// In city mode the back key is consumed (true is returned) and the province list is shown
		// again. In province mode, and for any other key, the default handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(!isProvice){
				mHandler.sendEmptyMessage(GETALLPROVINCE_SUCESS);
				result = true;
			}else{
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	class MyHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This runs for every code, including the local GETALLPROVINCE_SUCESS messages sent
			// when no dialog is showing; in that case it has no effect.
			dismissDialog();
			switch(msg.what){
				case REGISTUSERINFO_SUCESS://注册个人信息成功
					// On success the chosen city goes out in the "nickname" extra, and msg.obj,
					// cast to String, in the "filed" extra. The screen then closes.
					Intent intent = new Intent("com.crsc.gtonline.registnicknamesucess");
					intent.putExtra("nickname",locCityName);
					intent.putExtra("filed",(String) msg.obj );
					sendBroadcast(intent);
					finish();
					break;
				case REGISTUSERINFO_FAIL://注册个人信息失败
					T.showShort(ChoseAreaActivity.this, (CharSequence) msg.obj);
					break;
					
				case GETALLPROVINCE_SUCESS://获取所有省份信息成功
					change2Provice();
					// The adapter is created once from getPdatas, which also fills
					// proviceNameData. Later returns to provinces reuse that list rather than
					// rebuilding it from the cache.
					if(adapter==null){
						adapter = new ProvinceDataAdapter(getPdatas(), ChoseAreaActivity.this);
						mList.setAdapter(adapter);
					}else{
						adapter.setDatas(proviceNameData);
					}
					break;
				case GETALLPROVINCE_FAIL://获取所有省份失败
					T.showShort(ChoseAreaActivity.this, (CharSequence) msg.obj);
					break;
				case GETCITYSINFOS_SUCESS://获取对应省份的城市信息成功
					change2City();
					// The unchecked cast expects msg.obj to be a List of CityEntry from the city
					// task.
					fillCityDatas((List<CityEntry>) msg.obj);
					if(adapter!=null){
						adapter.setDatas(cityDatas);
					}
					break;
				case GETCITYSINFOS_FAIL://获取对应省份的城市信息失败
					T.showShort(ChoseAreaActivity.this, (CharSequence) msg.obj);
					break;
			}
		}
	}
}
