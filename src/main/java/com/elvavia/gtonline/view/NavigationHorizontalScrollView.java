package com.elvavia.gtonline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向滑动的分类导航栏：条目由适配器给出，左右箭头在还能向该方向滑动时显示，点击条目回调其位置
 */
public class NavigationHorizontalScrollView extends HorizontalScrollView {

	public interface OnNavigationItemClickListener {
		void click(int position);
	}

	private final LinearLayout mItems;
	private ImageView mPre;
	private ImageView mNext;
	private OnNavigationItemClickListener mListener;

	public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.HORIZONTAL);
		addView(mItems);
	}

	/**
	 * 左右箭头，点击时向该方向滑动
	 */
	public void setImageView(ImageView pre, ImageView next) {
		mPre = pre;
		mNext = next;
		pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				smoothScrollBy(-getWidth() / 2, 0);
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				smoothScrollBy(getWidth() / 2, 0);
			}
		});
		updateArrows();
	}

	public void setOnNavigationItemClickListener(OnNavigationItemClickListener listener) {
		mListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		mItems.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View item = adapter.getView(i, null, mItems);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int j = 0; j < mItems.getChildCount(); j++) {
						mItems.getChildAt(j).setSelected(j == position);
					}
					if (mListener != null) {
						mListener.click(position);
					}
				}
			});
			item.setSelected(i == 0);
			mItems.addView(item);
		}
		post(new Runnable() {
			@Override
			public void run() {
				updateArrows();
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateArrows();
	}

	private void updateArrows() {
		if (mPre == null) {
			return;
		}
		mPre.setVisibility(canScrollHorizontally(-1) ? View.VISIBLE : View.INVISIBLE);
		mNext.setVisibility(canScrollHorizontally(1) ? View.VISIBLE : View.INVISIBLE);
	}

}
