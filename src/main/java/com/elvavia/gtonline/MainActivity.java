/*
 * Runs a four-page screen: a ViewPager of fragments with a row of bottom icons whose brightness
 * follows the selected or swiped page. Taps on the icons go through clickTab. Pages other than the
 * first need SPUtils.isLogin to be true; otherwise a message to MyHandler opens LoginActivity. A
 * Wi-Fi broadcast receiver is registered in onCreate and unregistered in onDestroy. It keeps
 * AppRunTempStates.isOnTrain in step with the connection state and the connected SSID. The icon
 * list and the fragment list share one index order, so icon i always stands for page i.
 */
package com.elvavia.gtonline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elvavia.gtonline.adapter.MyViewPagerAdapter;
import com.elvavia.gtonline.fragment.ChatFragment;
import com.elvavia.gtonline.fragment.ContactsFragment;
import com.elvavia.gtonline.fragment.SelfCenterFragment;
import com.elvavia.gtonline.fragment.ShouYeFragment;
import com.elvavia.gtonline.ui.LoginActivity;
import com.elvavia.gtonline.utils.AppCommonUtils;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.NetUtils;
import com.elvavia.gtonline.utils.SPUtils;
import com.elvavia.gtonline.view.MyBottomIcon;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {
	/**
	 * Order here must match mTabs (home, chat, contacts, self), because clickTab and
	 * onPageScrolled use one index for both the icon and the page.
	 */
	private List<MyBottomIcon> mTableMenu = new ArrayList<MyBottomIcon>();
	private MyBottomIcon mShouYe;
	private MyBottomIcon mChat;
	private MyBottomIcon mSelf;
	private MyBottomIcon mContact;
	private ViewPager mPagers;
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private MyViewPagerAdapter pagerAdapter;
	private ShouYeFragment mShouyeFragment;
	private SelfCenterFragment mSelfFragment;
	private ChatFragment mChatFragment;
	private ContactsFragment mContactsFragment;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage may start activities.
     */
    private MyHandler mHandler = new MyHandler();
    /**
     * Registered in onCreate and unregistered in onDestroy; unregistering a receiver that was
     * never registered throws IllegalArgumentException, so both calls must stay paired.
     */
    private WifiReceiver receiver = new WifiReceiver();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// initViews must come before addActionListners, because the listeners are attached to the
		// views it looks up.
		initViews();
		registBrocadReciver();
		addActionListners();
	}
/**
 * 注册无线网络状态广播，用于判断是否连接在列车无线网络上
 */
	private void registBrocadReciver() {
		IntentFilter filters = new IntentFilter();
		filters.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filters.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filters.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(receiver,filters);
		
	}
	private void initViews() {
		mPagers = (ViewPager) findViewById(R.id.vp_main_activity_content);
		// A limit of 2 keeps pages within two positions alive. From page 1 or 2, all four
		// fragments stay created; from page 0, page 3 may be destroyed.
		mPagers.setOffscreenPageLimit(2);
		mShouYe = (MyBottomIcon) findViewById(R.id.main_bottom_menu_shouye);
		mChat = (MyBottomIcon) findViewById(R.id.main_bottom_menu_haoyou);
		mSelf = (MyBottomIcon) findViewById(R.id.main_bottom_menu_self);
		mContact = (MyBottomIcon) findViewById(R.id.main_bottom_menu_contanct);
		// The pager starts on page 0, so only the first icon is lit at launch.
		mShouYe.setIconAlpha(1.0f);
		mTableMenu.add(mShouYe);
		mTableMenu.add(mChat);
		mTableMenu.add(mContact);
		mTableMenu.add(mSelf);
		// Must run after mPagers is assigned, since the adapter is set on it.
		initDatas();
	}

	private void initDatas() {
		mShouyeFragment = new ShouYeFragment();
		mChatFragment = new ChatFragment();
		mContactsFragment = new ContactsFragment();
		mSelfFragment = new SelfCenterFragment();
		mTabs.add(mShouyeFragment);
		mTabs.add(mChatFragment);
		mTabs.add(mContactsFragment);
		mTabs.add(mSelfFragment);
		pagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), mTabs);
		mPagers.setAdapter(pagerAdapter);
	}

	private void addActionListners() {
		View.OnClickListener ls = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					clickTab(v);
			}
		};
		mShouYe.setOnClickListener(ls);
		mChat.setOnClickListener(ls);
		mContact.setOnClickListener(ls);
		mSelf.setOnClickListener(ls);
		// 滑动监听
		ViewPager.OnPageChangeListener pcl = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the left page and positionOffset is the fraction scrolled toward the
				// next one. For example, position 1 and offset 0.25 give the chat icon alpha 0.75
				// and the contacts icon 0.25. On the last page the offset is 0, so get(position +
				// 1) is never reached out of range.
				if (positionOffset > 0) {
					// 左边tab APla变暗
					MyBottomIcon left = mTableMenu.get(position);
					// 右边tab APla变亮
					MyBottomIcon right = mTableMenu.get(position + 1);
					left.setIconAlpha(1 - positionOffset);
					right.setIconAlpha(positionOffset);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		};
		mPagers.setOnPageChangeListener(pcl);
	}

	/**
	 * 点击tab
	 * 
	 */
	private void clickTab(View v) {
		// All icons are cleared first. If a tab is refused because the user is not logged in,
		// the current page's icon is lit again.
		resetOtherTabs();
		switch (v.getId()) {
		case R.id.main_bottom_menu_shouye:
			mTableMenu.get(0).setIconAlpha(1.0f);
			mPagers.setCurrentItem(0, false);
			break;
		case R.id.main_bottom_menu_haoyou:
			if(SPUtils.isLogin(MainActivity.this)){
				mTableMenu.get(1).setIconAlpha(1.0f);
				mPagers.setCurrentItem(1, false);
			}else{
				 // resetOtherTabs has just cleared every icon, so a refused tap lights the current
				 // page's icon again instead of leaving none lit.
				 mTableMenu.get(mPagers.getCurrentItem()).setIconAlpha(1.0f);
				 // The login screen is opened through a queued message, so it starts after this
				 // click handler returns.
				 Message msg = mHandler.obtainMessage();
				 mHandler.sendMessage(msg);
			}
			break;
		case R.id.main_bottom_menu_contanct:
			if(SPUtils.isLogin(MainActivity.this)){
				mTableMenu.get(2).setIconAlpha(1.0f);
				mPagers.setCurrentItem(2, false);
			}else{
				 mTableMenu.get(mPagers.getCurrentItem()).setIconAlpha(1.0f);
				 Message msg = mHandler.obtainMessage();
				 mHandler.sendMessage(msg);
			}
			break;
		case R.id.main_bottom_menu_self:
			if(SPUtils.isLogin(MainActivity.this)){
				mTableMenu.get(3).setIconAlpha(1.0f);
				mPagers.setCurrentItem(3, false);
			}else{
				 mTableMenu.get(mPagers.getCurrentItem()).setIconAlpha(1.0f);
				 Message msg = mHandler.obtainMessage();
				 mHandler.sendMessage(msg);
			}
			break;
		}
	}
	/**
	 * 重置所有TabIndicator的颜色
	 */
	private void resetOtherTabs() {
		for (int i = 0; i < mTableMenu.size(); i++) {
			// 0x0 is alpha 0, which fully dims the icon.
			mTableMenu.get(i).setIconAlpha(0x0);
		}
	}
	/**
	 * 设置titlebar
	 */
	private void setTitleBarTracefrm() {
		// API 19及以上
        if (Build.VERSION.SDK_INT > 18) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_activity_main_total);
            relativeLayout.setPadding(0, getActionBarHeight() + getStatusBarHeight(), 0, 0);
        }
	}

	/**
	 * 获取状态栏高度
	 */
    public int getStatusBarHeight() {
		// Stays 0 if any reflection step fails; the exception is only printed.
		int result = 0;
		try {
			// Reads the status bar dimension's resource id from the platform's internal R class by
			// reflection, then resolves it to pixels.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			result = getResources().getDimensionPixelSize(x);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取标题栏高度
	 */
    public int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // If the theme has no actionBarSize, the height stays 0.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    class  MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each queued message starts one LoginActivity.
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
        }
    }
    class WifiReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)){
			}else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// DISCONNECTED clears the flag. CONNECTED sets it only when
				// AppCommonUtils.isOnTrain accepts the SSID. Any other state, or a connected SSID
				// it rejects, leaves the flag as it was.
				if(info.getState().equals(NetworkInfo.State.DISCONNECTED)){
					AppRunTempStates.isOnTrain = false;
				}else{

					if(info.getState().equals(NetworkInfo.State.CONNECTED)){
						String connedSsid = NetUtils.getConnectedSSid(context);
						if(AppCommonUtils.isOnTrain(connedSsid)){
							AppRunTempStates.isOnTrain = true;
						}
					}
				}
			}else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
				    int wifiState = intent.getIntExtra(
							WifiManager.EXTRA_WIFI_STATE,
							WifiManager.WIFI_STATE_DISABLED);
			}
		}
    	
    }	
}
