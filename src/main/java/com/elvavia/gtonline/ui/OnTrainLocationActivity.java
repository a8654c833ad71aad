/*
 * Hosts train location pages in a NoScrollViewPager under a two-tab header. When
 * AppRunTempStates.isOnTrain is set, a current-train-number page sits at index 0 and the
 * train-info page at index 1, and both tabs switch between them; otherwise only the train-info
 * page exists and the left tab is hidden. Swiping stays disabled and is opened only briefly around
 * each page change made in code. The back button and back key first ask TrainInfosFragment to
 * reset its page unless its view state is 0 or 2, and only then leave. The class also offers a
 * lazily built loading dialog and a public method that switches to the current-train page.
 */
package com.elvavia.gtonline.ui;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.adapter.MyViewPagerAdapter;
import com.elvavia.gtonline.fragment.CurrentTrainNumFragment;
import com.elvavia.gtonline.fragment.TrainInfosFragment;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.view.NoScrollViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_ontrainlocation)
public class OnTrainLocationActivity extends FragmentActivity {

	@ViewInject(R.id.ib_ontrainlocation_activity_backbtn)
	private ImageButton mBackBtn;
	@ViewInject(R.id.tv_ontrainlocation_currenttrainnum)
	private TextView mCurrentLocationTitle;
	@ViewInject(R.id.rl_ontrainlocation_currenttrainnum)
	private RelativeLayout mCurrentLoctionLL;
	@ViewInject(R.id.tv_ontrainlocation_traininfo)
	private TextView mTrainInfoTitle;
	@ViewInject(R.id.rl_ontrainlocation_traininfo)
	private RelativeLayout mTrainInfoLL;
	/**
	 * Bound to the same view id as mTrainInfoTitle, so both fields reference one TextView.
	 */
	@ViewInject(R.id.tv_ontrainlocation_traininfo)
	private TextView mRightTitle;
	@ViewInject(R.id.nsv_ontrainlocation_activity_viewpager)
	private NoScrollViewPager mPagers;

	/**
	 * Pages in adapter order; the train-info page is at index 1 only when the current-train page
	 * was added first.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();

	/**
	 * Stays null when not on a train; onKeyDown treats that as having only the train-info page.
	 */
	private Fragment mCurrentNumFrg;

	private TrainInfosFragment mTrainInfoFrg;

	private MyViewPagerAdapter adapter;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// 系统版本>=4.4，即API>=19可以通过修改根布局间接的实现状态栏的透明
		setTitleBarTracefrm();
		initViewStates();
	}

	private void initViewStates() {
		// Hidden by default and shown only in the on-train branch.
		mCurrentLoctionLL.setVisibility(View.GONE);
		if (AppRunTempStates.isOnTrain) {
			mCurrentNumFrg = new CurrentTrainNumFragment();
			mTabs.add(mCurrentNumFrg);
			mCurrentLoctionLL.setVisibility(View.VISIBLE);
			mTrainInfoLL.setBackgroundResource(R.drawable.ontrain_location_tab_right);
			mRightTitle.setTextColor(getResources().getColor(R.color.maincolor));
		} else {
			mTrainInfoLL.setBackgroundResource(R.drawable.ontrain_location_tab_right_single);
			mRightTitle.setTextColor(getResources().getColor(R.color.white));
		}
		mTrainInfoFrg = new TrainInfosFragment();
		mTabs.add(mTrainInfoFrg);
		adapter = new MyViewPagerAdapter(getSupportFragmentManager(), mTabs);
		mPagers.setAdapter(adapter);
		// 禁止切换
		mPagers.setScanScroll(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!AppRunTempStates.isOnTrain) {
			OnViewsClicked(mTrainInfoLL);
		}
	}

	/**
	 * 切换到当前车次页面
	 */
	public void change2CurrentTrain() {
		OnViewsClicked(mCurrentLoctionLL);
	}

	@OnClick({ R.id.ib_ontrainlocation_activity_backbtn, R.id.rl_ontrainlocation_currenttrainnum, R.id.rl_ontrainlocation_traininfo })
	public void OnViewsClicked(View v) {
		switch (v.getId()) {
		case R.id.ib_ontrainlocation_activity_backbtn:
			// View states 0 and 2 leave the screen; any other state resets the fragment's page
			// instead.
			if (mTrainInfoFrg.getViewStates() == 0
					|| mTrainInfoFrg.getViewStates() == 2) {
				finish();
			} else {
				mTrainInfoFrg.resetPageView();
			}
			break;

		case R.id.rl_ontrainlocation_currenttrainnum:
			L.i("切换到当前车次");
			// When not on a train both tab clicks do nothing, so the single page stays shown.
			if (AppRunTempStates.isOnTrain) {
				changTabMenuState(v);
				// Swiping is enabled only for the setCurrentItem call and disabled right after;
				// false selects the page without a scroll animation.
				mPagers.setScanScroll(true);
				mPagers.setCurrentItem(0, false);
				mPagers.setScanScroll(false);
			}
			break;
		case R.id.rl_ontrainlocation_traininfo:
			if (AppRunTempStates.isOnTrain) {
				changTabMenuState(v);
				L.i("切换到车次信息");
				mPagers.setScanScroll(true);
				mPagers.setCurrentItem(1, false);
				mPagers.setScanScroll(false);
			}
			break;
		}
	}

	private void changTabMenuState(View v) {
		// Both tabs return to their unselected colors and backgrounds before the clicked one is
		// highlighted.
		resetTabs();
		switch (v.getId()) {
		case R.id.rl_ontrainlocation_currenttrainnum:
			mCurrentLocationTitle.setTextColor(getResources().getColor(R.color.white));
			mCurrentLoctionLL.setBackgroundResource(R.drawable.ontrain_location_tab_left_hover);
			break;
		case R.id.rl_ontrainlocation_traininfo:
			mTrainInfoTitle.setTextColor(getResources().getColor(R.color.white));
			mTrainInfoLL.setBackgroundResource(R.drawable.ontrain_location_tab_right_hover);
			break;

		default:
			break;
		}
	}

	private void resetTabs() {
		mCurrentLocationTitle.setTextColor(getResources().getColor(R.color.maincolor));
		mCurrentLoctionLL.setBackgroundResource(R.drawable.ontrain_location_tab_left);
		mTrainInfoTitle.setTextColor(getResources().getColor(R.color.maincolor));
		mTrainInfoLL.setBackgroundResource(R.drawable.ontrain_location_tab_right);
	}

	private void setTitleBarTracefrm() {
		// 系统版本>=4.4，即API>=19可以通过修改根布局间接的实现状态栏的透明
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout title = (RelativeLayout) findViewById(R.id.rl_ontrainlocation_activity_title);
			// Unlike the music screen, no extra pixels are added; a failed lookup leaves no
			// padding.
			title.setPadding(0, getStatusBarHeight(), 0, 0);

		}

	}

	/**
	 * Looks up status_bar_height in the platform's internal dimen class by reflection; any
	 * exception is printed and 0 is returned.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Class<?> class1 = o.getClass();
			int temp = Integer.parseInt(class1.getField("status_bar_height").get(o).toString());
			result = getResources().getDimensionPixelSize(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		// Returns 0 when the theme does not resolve actionBarSize.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		return actionBarHeight;

	}

	public void showDialog() {
		// Built once on first use and reused; dismissDialog cancels it only while it is showing.
		if (dialog == null) {
			dialog = CommonUtil.createLoadingDialog(this, getString(R.string.text_login_activity_body_logining), true);
		}
		dialog.show();
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Applies on the train-info page, or whenever no current-train page exists; a back key
		// while the fragment is in a state other than 0 or 2 resets that page and returns true,
		// consuming the key.
		if (mPagers.getCurrentItem() == 1 || mCurrentNumFrg == null) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& (mTrainInfoFrg.getViewStates() != 0 && mTrainInfoFrg.getViewStates() != 2)) {
				mTrainInfoFrg.resetPageView();
				return flag;
			}
		}
		return super.onKeyDown(keyCode, event);

	}
}
