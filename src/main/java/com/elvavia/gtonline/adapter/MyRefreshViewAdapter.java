/*
 * Binds a list of News items to list rows that show title and time. Each row view is recycled
 * through a holder kept in the view's tag.
 */
package com.elvavia.gtonline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.News;

import java.util.List;

/**
 * 新闻列表
 */
public class MyRefreshViewAdapter extends BaseAdapter {

	private Context context;
	private List<News> items;

	public MyRefreshViewAdapter(Context context, List<News> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder mHolder;
		// A new row is inflated once and its two text views are cached in a MyHolder. A recycled
		// row reuses that holder instead of searching the view tree again.
		if (convertView == null) {
			mHolder = new MyHolder();
			convertView = View.inflate(context, R.layout.item_newsitem1, null);
			mHolder.mTitle = (TextView) convertView.findViewById(R.id.tv_item_news_title);
			mHolder.mTime = (TextView) convertView.findViewById(R.id.tv_item_news_time);
			convertView.setTag(mHolder);
		} else {
			mHolder = (MyHolder) convertView.getTag();
		}
		// Both texts are set on every call, because a recycled row still shows the previous item's
		// values.
		mHolder.mTitle.setText(items.get(position).getTitle());
		mHolder.mTime.setText(items.get(position).getTime());
		return convertView;
	}

	class MyHolder {
		TextView mTitle;
		TextView mTime;
	}
}
