/*
 * Lists LineInfos entries. Each row shows a thumbnail, the first and last stop names with
 * departure and arrival times, the train number, and month and day values. Rows are recycled
 * through a holder tag. setData swaps the list and redraws it.
 */
package com.elvavia.gtonline.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.LineInfos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TrainLineListAdapter extends BaseAdapter{
	private List<LineInfos> datas;
	private Context context;
	DisplayImageOptions options;
	public TrainLineListAdapter(List<LineInfos> datas,Context context){
		this.datas=datas;
		this.context=context;
		initImagLoader();
	}
	private void initImagLoader() {
		// If the thumbnail fails, the default station icon is shown. resetViewBeforeLoading clears
		// a recycled icon, so the previous line's image does not show while the new one loads.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.station_icon_default).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).resetViewBeforeLoading(true).build();
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView never runs with tli left null.
		return datas!=null?datas.size():0;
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
		LineInfos tli=null;
		if(datas!=null){
			tli=datas.get(position);
		}
		MyHolder mHolder=null;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.item_trainlist_lineview, null);
			mHolder=new MyHolder();
			mHolder.mIcon=(ImageView)convertView.findViewById(R.id.iv_trainlistlineview_item_icon);
			mHolder.mStartStation=(TextView)convertView.findViewById(R.id.tv_trainlistlineview_item_startstation);
			mHolder.mEndStation=(TextView)convertView.findViewById(R.id.tv_trainlistlineview_item_endstation);
			mHolder.mStartTime=(TextView)convertView.findViewById(R.id.tv_trainlistlineview_item_starttime);
			mHolder.mEndTime=(TextView)convertView.findViewById(R.id.tv_trainlistlineview_item_endtime);
			mHolder.mTrainNo=(TextView)convertView.findViewById(R.id.tv_trainlistlineview_item_trainno);
			mHolder.mMonth=(TextView)convertView.findViewById(R.id.tv_trainlistlineview_item_month);
			mHolder.mDay=(TextView)convertView.findViewById(R.id.tv_trainlistlineview_item_day);
			convertView.setTag(mHolder);
		}else{
			mHolder=(MyHolder)convertView.getTag();
		}
		//数据填充
		ImageLoader.getInstance().displayImage(tli.getDeparturethumb(), mHolder.mIcon, options);
		
		// The first and last stops are index 0 and size-1; for 5 stops, that means indexes 0 and
		// 4. Every line needs at least one stop. With exactly one stop, both labels show it.
		mHolder.mStartStation.setText(tli.getTrainStationList().get(0).getStationName());
		mHolder.mEndStation.setText(tli.getTrainStationList().get(tli.getTrainStationList().size()-1).getStationName());
		// The start time is the first stop's drive time, and the end time is the last stop's
		// arrival time.
		mHolder.mStartTime.setText(tli.getTrainStationList().get(0).getDriveTime());
		mHolder.mEndTime.setText(tli.getTrainStationList().get(tli.getTrainStationList().size()-1).getArriveTime());
		mHolder.mTrainNo.setText(tli.getTrainno());
		mHolder.mMonth.setText(tli.getAttentionMonth());
		mHolder.mDay.setText(tli.getAttentionDay());
		return convertView;
	}

	class MyHolder{
		ImageView mIcon;
		TextView mStartStation;
		TextView mEndStation;
		TextView mStartTime;
		TextView mEndTime;
		TextView mTrainNo;
		TextView mMonth;
		TextView mDay;
	}
	public void setData(List<LineInfos> gzLines) {
		// The list is kept by reference; notifyDataSetChanged makes the list re-query getCount and
		// rebind the visible rows.
		this.datas=gzLines;
		notifyDataSetChanged();
	}
}
