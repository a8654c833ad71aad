/*
 * Serves a fixed list of fragments to a ViewPager by position. The list passed in is kept as
 * given, so its order is the page order and its size is the page count.
 */
package com.elvavia.gtonline.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mTabs;

	public MyViewPagerAdapter(FragmentManager fm, List<Fragment> tabs) {
		super(fm);
		this.mTabs = tabs;
	}

	@Override
	public Fragment getItem(int position) {
		return mTabs.get(position);
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

}
