package com.elvavia.gtonline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的容器，内容为一个列表：列表在顶部时下拉超过一定距离松手，显示"正在刷新"并通知监听器，
 * 直到onHeaderRefreshComplete。上拉加载更多由页面关闭（setEnablePullLoadMoreDataStatus(false)），这里不提供
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener mHeaderListener;
	private TextView mHeader;
	private float mDownY;
	private boolean mPulling;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new TextView(context);
		mHeader.setText("正在刷新…");
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, 20, 0, 20);
		mHeader.setVisibility(GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setEnablePullLoadMoreDataStatus(boolean enable) {
	}

	public void onHeaderRefreshComplete() {
		mHeader.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
	}

	public void onFooterRefreshComplete(int size) {
	}

	/** 列表已在顶部 */
	private boolean atTop() {
		View content = getChildAt(getChildCount() - 1);
		if (!(content instanceof AdapterView)) {
			return false;
		}
		AdapterView<?> list = (AdapterView<?>) content;
		return list.getFirstVisiblePosition() == 0 && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= 0);
	}

	/** 按下记下位置，列表在顶部时向下拉动即进入下拉状态 */
	private void track(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > 10 && atTop()) {
			mPulling = true;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		if (mPulling && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			mPulling = false;
			if (ev.getY() - mDownY > 60 * getResources().getDisplayMetrics().density && mHeaderListener != null) {
				mHeader.setVisibility(VISIBLE);
				mHeaderListener.onHeaderRefresh(this);
			}
		}
		return true;
	}
}
