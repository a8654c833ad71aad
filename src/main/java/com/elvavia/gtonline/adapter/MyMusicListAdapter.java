/*
 * Feeds a list view with one row per Music entry, showing its 1-based position, song name and
 * singer. Each row is inflated once and its two text views are cached in a holder kept as the
 * view's tag, so a recycled row skips the lookups.
 */
package com.elvavia.gtonline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.Music;

import java.util.List;

public class MyMusicListAdapter extends BaseAdapter {
	private List<Music> musics;
	/**
	 * Holds only the entry for the latest getView call and is overwritten each time a row is
	 * bound.
	 */
	private Music music;
	private Context context;

	public MyMusicListAdapter(List<Music> musics, Context context) {
		super();
		this.musics = musics;
		this.context = context;
	}

	@Override
	public int getCount() {
		return musics.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		music = musics.get(position);
		MyHolder mHolder = null;
		if (convertView == null) {
			mHolder = new MyHolder();
			convertView = View.inflate(context, R.layout.item_musiclistitem,
					null);
			mHolder.mName1 = (TextView) convertView
					.findViewById(R.id.tv_item_musiclist_name1);
			mHolder.mGS1 = (TextView) convertView
					.findViewById(R.id.tv_item_musiclist_gs1);
			convertView.setTag(mHolder);
		} else {
			mHolder = (MyHolder) convertView.getTag();
		}

		// Numbering comes from the row position, so position 0 with song "Rain" shows "1.Rain-",
		// and the singer goes in the second view.
		mHolder.mName1.setText((position+1)+"."+music.getMusicName()+"-");
		mHolder.mGS1.setText(music.getSinger());

		return convertView;
	}

	class MyHolder {
		TextView mName1;
		TextView mGS1;
	}

}
