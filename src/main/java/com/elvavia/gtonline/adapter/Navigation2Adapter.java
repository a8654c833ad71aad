/*
 * Shows each AppType as a single text row holding its type name. The row position is used as the
 * id.
 */
package com.elvavia.gtonline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.AppType;

import java.util.List;

/**
 * 应用类别导航条目
 */
public class Navigation2Adapter extends BaseAdapter {

	private List<AppType> types;
	private Context context;

	public Navigation2Adapter(List<AppType> types, Context context) {
		this.types = types;
		this.context = context;
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is not reused. The layout's root
		// must be a TextView, or the cast fails.
		TextView name = (TextView) View.inflate(context, R.layout.item_navigation2, null);
		name.setText(types.get(position).getTypeName());
		return name;
	}

}
