/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, not served by any registry): a ListView whose rows
 * show their menu items beside them after a swipe to the left; a tap on an item calls the listener with the
 * row's position and the item's index, and the menu closes unless the listener returns true.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;
import android.database.DataSetObserver;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mCreator;
	private OnMenuItemClickListener mListener;
	private int mOpenPosition = -1;
	private float mDownX;
	private int mDownPosition;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOpenPosition = -1;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			float slop = 40 * getResources().getDisplayMetrics().density;
			// The menu opens or closes only when the finger lifts after a sideways move of over 40
			// dp: left opens, right closes. There is no animation, whereas the library's rows
			// follow the finger and slide open.
			if (Math.abs(dx) > slop && mDownPosition != INVALID_POSITION) {
				mOpenPosition = dx < 0 ? mDownPosition : -1;
				((MenuAdapter) getAdapter()).notifyChanged();
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter mAdapter;
		private final android.database.DataSetObservable mObservers = new android.database.DataSetObservable();

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					mObservers.notifyChanged();
				}

				@Override
				public void onInvalidated() {
					mObservers.notifyInvalidated();
				}
			});
		}

		void notifyChanged() {
			mObservers.notifyChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			View content = mAdapter.getView(position, row == null ? null : row.getChildAt(0), parent);
			if (row == null || row.getChildAt(0) != content) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				if (content.getParent() != null) {
					((ViewGroup) content.getParent()).removeView(content);
				}
				row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			while (row.getChildCount() > 1) {
				row.removeViewAt(1);
			}
			if (position == mOpenPosition && mCreator != null) {
				final SwipeMenu menu = new SwipeMenu();
				mCreator.create(menu);
				for (int i = 0; i < menu.items.size(); i++) {
					SwipeMenuItem item = menu.items.get(i);
					TextView view = new TextView(getContext());
					view.setText(item.title);
					view.setTextColor(item.titleColor);
					view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
					view.setGravity(Gravity.CENTER);
					view.setBackground(item.background);
					final int index = i;
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mListener == null || !mListener.onMenuItemClick(position, menu, index)) {
								mOpenPosition = -1;
								notifyChanged();
							}
						}
					});
					row.addView(view, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
				}
			}
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mObservers.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mObservers.unregisterObserver(observer);
		}
	}
}
