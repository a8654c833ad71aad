/*
 * Calls lazyLoad whenever the page becomes visible and tracks visibility in isVisible. Subclasses
 * put their loading work in lazyLoad.
 */
package com.elvavia.gtonline.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment：页面对用户可见时调用lazyLoad()
 */
public abstract class LazyFragment extends Fragment {

	/** 当前页是否可见 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		// lazyLoad runs on every visible hint, not only the first one, so it must tolerate being
		// called repeatedly.
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	/**
	 * 第一页的可见提示早于视图创建，视图就绪后再加载一次
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getUserVisibleHint()) {
			isVisible = true;
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();

}
