/*
 * Feeds News items to a LinearLayoutBaseAdapter, producing one row per item that shows its title
 * and time; the same list is also passed up to the superclass.
 */
package com.elvavia.gtonline.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.News;

import java.util.List;

public class MyShouYeNewsAdapter extends LinearLayoutBaseAdapter{
	private Context context;
	private List<News> list;
	public MyShouYeNewsAdapter(Context context,
			List<? extends Object> list) {
		super(context, list);
		this.context=context;
		// This is an unchecked cast to List<News>; a list holding other types fails only when
		// getView reads an element.
		this.list=(List<News>) list;
	}

	@Override
	public View getView(int position) {
		News n=list.get(position);
		// Nothing is recycled: each call inflates a new row, and the holder is only a local
		// grouping of the two views.
		MyHolder mHolder=new MyHolder();
		View v=View.inflate(context, R.layout.item_newsitem1, null);
		mHolder.mTitle=(TextView) v.findViewById(R.id.tv_item_news_title);
		mHolder.mTime=(TextView) v.findViewById(R.id.tv_item_news_time);
		//数据
		mHolder.mTitle.setText(n.getTitle());
		mHolder.mTime.setText(n.getTime());
		return v;
	}

	class MyHolder{
		TextView mTitle;
		TextView mTime;
	}
}
