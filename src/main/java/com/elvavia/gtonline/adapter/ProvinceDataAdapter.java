/*
 * Lists plain province or city names. setDatas swaps in the whole list and tells the attached view
 * to redraw.
 */
package com.elvavia.gtonline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavia.gtonline.R;

import java.util.List;

/**
 * 省份或城市名称列表
 */
public class ProvinceDataAdapter extends BaseAdapter {
	private List<String> datas;
	private Context context;

	public ProvinceDataAdapter(List<String> datas, Context context) {
		super();
		this.datas = datas;
		this.context = context;
	}

	public void setDatas(List<String> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be created before any names are loaded.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered. The name is then set every
		// time, so a reused row does not keep an old name.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_provincedata, null);
		}
		((TextView) convertView.findViewById(R.id.tv_item_provincedata_name)).setText(datas.get(position));
		return convertView;
	}
}
