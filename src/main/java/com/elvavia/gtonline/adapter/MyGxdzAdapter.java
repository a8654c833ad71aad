/*
 * Lists GxdzEntry text items, one TextView per row, recycling rows through a MyHolder tag and
 * alternating row backgrounds between two panel drawables.
 */
package com.elvavia.gtonline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.GxdzEntry;

import java.util.ArrayList;

/**
 * @Description 段子列表对应的适配器
 */

public class MyGxdzAdapter extends BaseAdapter
{

	/**
	 * May be null, which yields zero rows; setDatas swaps the list and triggers a redraw.
	 */
	private ArrayList<GxdzEntry> datas;
	private Context context;

	public MyGxdzAdapter(Context context, ArrayList<GxdzEntry> datas)
	{
		this.context = context;
		this.datas = datas;
	}

	public void setDatas(ArrayList<GxdzEntry> datas)
	{
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MyHolder mHolder;
		// Fetched before inflation; getView is only called for positions below getCount, so datas
		// is non-null here.
		GxdzEntry entry = datas.get(position);
		if (convertView == null)
		{
			mHolder = new MyHolder();
			convertView = View
					.inflate(context, R.layout.item_gxdz_duanzi, null);
			mHolder.duanzi = (TextView) convertView
					.findViewById(R.id.tv_item_gxdz_content);
			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (MyHolder) convertView.getTag();
		}
		// 奇偶行使用不同背景
		if (position % 2 == 0)
		{
			// Even positions (0, 2, ...) get bg01 and odd ones bg02; the background is set on
			// every bind because a recycled row may come from the other parity.
			mHolder.duanzi
					.setBackgroundResource(R.drawable.gxdz_activity_panel_bg01);
			mHolder.duanzi.setText(entry.getContent());
		}
		else
		{
			mHolder.duanzi
					.setBackgroundResource(R.drawable.gxdz_activity_panel_bg02);
			mHolder.duanzi.setText(entry.getContent());
		}
		return convertView;
	}

	/**
	 * Holds the row's text view in its tag so recycled rows skip findViewById.
	 */
	class MyHolder
	{
		private TextView duanzi;

	}
}
