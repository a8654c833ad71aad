/*
 * Binds a list of music categories. Each row shows the category's cover image, loaded through
 * Universal Image Loader, and up to the first three songs of the category as numbered name and
 * singer pairs. A holder caching the seven child views is stored as the row's tag when the row is
 * first inflated, and it is read back when the list hands over a recycled view. Because rows are
 * recycled, each branch below sets the visibility of all six text views, so pairs left over from a
 * previously shown category never stay visible.
 */
package com.elvavia.gtonline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.MusicType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyMusicTypeAdapter extends BaseAdapter {
	private List<MusicType> types;
	/**
	 * Holds only the category bound by the latest getView call and is replaced on every call.
	 */
	private MusicType type;
	private Context context;

	public MyMusicTypeAdapter(List<MusicType> types, Context context) {
		super();
		this.types = types;
		this.context = context;
	}

	@Override
	public int getCount() {
		return types.size();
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
		type = types.get(position);
		MyHolder mHolder = null;
		if (convertView == null) {
			mHolder = new MyHolder();
			convertView = View.inflate(context, R.layout.item_musictypeitem,
					null);
			mHolder.cover = (ImageView) convertView
					.findViewById(R.id.iv_item_musictype_cover);
			mHolder.mName1 = (TextView) convertView
					.findViewById(R.id.tv_item_musictype_name1);
			mHolder.mName2 = (TextView) convertView
					.findViewById(R.id.tv_item_musictype_name2);
			mHolder.mName3 = (TextView) convertView
					.findViewById(R.id.tv_item_musictype_name3);
			mHolder.mGS1 = (TextView) convertView
					.findViewById(R.id.tv_item_musictype_gs1);
			mHolder.mGS2 = (TextView) convertView
					.findViewById(R.id.tv_item_musictype_gs2);
			mHolder.mGS3 = (TextView) convertView
					.findViewById(R.id.tv_item_musictype_gs3);
			convertView.setTag(mHolder);
		} else {
			mHolder = (MyHolder) convertView.getTag();
		}

		// The cover is requested every time the row is bound, so a recycled row's image view is
		// pointed at the current category's URL.
		ImageLoader.getInstance().displayImage(type.getImgUrl(), mHolder.cover);
		// With no songs all six text views are hidden; INVISIBLE keeps their space, so the row
		// height stays the same.
		if(type.getList()==null||type.getList().size()==0){
			mHolder.mName1.setVisibility(View.INVISIBLE);
			mHolder.mName2.setVisibility(View.INVISIBLE);
			mHolder.mName3.setVisibility(View.INVISIBLE);
			mHolder.mGS1.setVisibility(View.INVISIBLE);
			mHolder.mGS2.setVisibility(View.INVISIBLE);
			mHolder.mGS3.setVisibility(View.INVISIBLE);
		}else if(type.getList()!=null&&type.getList().size()==1){
			mHolder.mName1.setVisibility(View.VISIBLE);
			mHolder.mGS1.setVisibility(View.VISIBLE);
			mHolder.mName2.setVisibility(View.INVISIBLE);
			mHolder.mName3.setVisibility(View.INVISIBLE);
			mHolder.mGS2.setVisibility(View.INVISIBLE);
			mHolder.mGS3.setVisibility(View.INVISIBLE);
			// The slot number is fixed text, so a first song "Rain" becomes "1.Rain-" and its
			// singer goes in the matching view.
			mHolder.mName1.setText("1."+type.getList().get(0).getMusicName() + "-");
			mHolder.mGS1.setText(type.getList().get(0).getSinger());
		}else if(type.getList()!=null&&type.getList().size()==2){
			mHolder.mName1.setVisibility(View.VISIBLE);
			mHolder.mGS1.setVisibility(View.VISIBLE);
			mHolder.mName2.setVisibility(View.VISIBLE);
			mHolder.mGS2.setVisibility(View.VISIBLE);
			mHolder.mName3.setVisibility(View.INVISIBLE);
			mHolder.mGS3.setVisibility(View.INVISIBLE);
			mHolder.mName1.setText("1."+type.getList().get(0).getMusicName() + "-");
			mHolder.mGS1.setText(type.getList().get(0).getSinger());
			mHolder.mName2.setText("2."+type.getList().get(1).getMusicName() + "-");
			mHolder.mGS2.setText(type.getList().get(1).getSinger());
		}else if(type.getList()!=null&&type.getList().size()>=3){
			mHolder.mName1.setVisibility(View.VISIBLE);
			mHolder.mName2.setVisibility(View.VISIBLE);
			mHolder.mName3.setVisibility(View.VISIBLE);
			mHolder.mGS1.setVisibility(View.VISIBLE);
			mHolder.mGS2.setVisibility(View.VISIBLE);
			mHolder.mGS3.setVisibility(View.VISIBLE);
			mHolder.mName1.setText("1."+type.getList().get(0).getMusicName() + "-");
			mHolder.mGS1.setText(type.getList().get(0).getSinger());
			mHolder.mName2.setText("2."+type.getList().get(1).getMusicName() + "-");
			mHolder.mGS2.setText(type.getList().get(1).getSinger());
			mHolder.mName3.setText("3."+type.getList().get(2).getMusicName() + "-");
			mHolder.mGS3.setText(type.getList().get(2).getSinger());
		}
		return convertView;
	}

	/**
	 * Caches the cover and three name/singer pairs; slot n of the names matches slot n of the
	 * singers.
	 */
	class MyHolder {
		ImageView cover;
		TextView mName1;
		TextView mName2;
		TextView mName3;
		TextView mGS1;
		TextView mGS2;
		TextView mGS3;
	}

}
