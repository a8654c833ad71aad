/*
 * Shows each NewsTypes entry as a single text row holding its name. The row position is used as
 * the id.
 */
package com.elvavia.gtonline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.NewsTypes;

import java.util.List;

/**
 * 新闻分类导航条目
 */
public class NavigationAdapter extends BaseAdapter {

	private List<NewsTypes> list;
	private Context context;

	public NavigationAdapter(List<NewsTypes> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is not reused. The layout's root
		// must be a TextView, or the cast fails.
		TextView name = (TextView) View.inflate(context, R.layout.item_navigation, null);
		name.setText(list.get(position).getName());
		return name;
	}
}
