/*
 * Shows a train's stops as a list, with one row per TrainStation giving the station name, arrival
 * time, departure time and stop time. getView inflates a row layout only when no recycled view is
 * passed in, and keeps its four TextViews in a MyHolder attached as the view's tag so later binds
 * skip the lookups. Blank or zero times show as "--". Each row is coloured by the station's past
 * flag, and setDatas swaps the list and asks the list view to redraw.
 */
package com.elvavia.gtonline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.TrainStation;

import java.util.List;

public class TrainTimeLineAdapter extends BaseAdapter {
	private Context context;
	private List<TrainStation> datas;
	
	public TrainTimeLineAdapter(List<TrainStation> datas, Context context) {
		super();
		this.datas = datas;
		this.context = context;
	}
	/**
	 * Replaces the whole list rather than copying it; notifyDataSetChanged makes the attached list
	 * view call getCount and getView again.
	 */
	public void setDatas(List<TrainStation> datas){
		this.datas = datas;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is not asked for any position.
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
		TrainStation ts = null;
		if(datas != null){
			// The position comes from the list view and stays below getCount, so it is within the
			// list bounds.
			ts = datas.get(position);
		}
		MyHolder mHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_stationtimeline, null);
			mHolder = new MyHolder();
			mHolder.mStationName = (TextView) convertView.findViewById(R.id.tv_stationtimeline_item_stationname);
			mHolder.mArrive = (TextView) convertView.findViewById(R.id.tv_stationtimeline_item_arrivetime);
			mHolder.mStart = (TextView) convertView.findViewById(R.id.tv_stationtimeline_item_leavetime);
			mHolder.mStay = (TextView) convertView.findViewById(R.id.tv_stationtimeline_item_staytime);
			convertView.setTag(mHolder);
		} else {
			mHolder = (MyHolder) convertView.getTag();
		}
		// With no station the view is returned unchanged, so a recycled row keeps its old text and
		// colours.
		if(ts != null){
			mHolder.mStationName.setText(ts.getStationName());
			if("".equals(ts.getArriveTime())){
				mHolder.mArrive.setText("--");
			}else{
				mHolder.mArrive.setText(ts.getArriveTime());	
			}
			mHolder.mStart.setText(ts.getDriveTime());
			// A stop time of "" or "0" both show "--"; any other value, such as "5", is shown as
			// is.
			if("".equals(ts.getStopTime())||"0".equals(ts.getStopTime())){
				mHolder.mStay.setText("--");
			}else{
				mHolder.mStay.setText(ts.getStopTime());
			}
			// Both branches set all four colours, because a recycled row would otherwise keep the
			// previous row's colour; a null past flag fails the "0" test and gets gray.
			if("0".equals(ts.getPast())){
				mHolder.mStationName.setTextColor(context.getResources().getColor(R.color.maincolor));
				mHolder.mArrive.setTextColor(context.getResources().getColor(R.color.maincolor));
				mHolder.mStart.setTextColor(context.getResources().getColor(R.color.maincolor));
				mHolder.mStay.setTextColor(context.getResources().getColor(R.color.maincolor));
			}else{
				mHolder.mStationName.setTextColor(context.getResources().getColor(R.color.train_location_textgray));
				mHolder.mArrive.setTextColor(context.getResources().getColor(R.color.train_location_textgray));
				mHolder.mStart.setTextColor(context.getResources().getColor(R.color.train_location_textgray));
				mHolder.mStay.setTextColor(context.getResources().getColor(R.color.train_location_textgray));
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's four views after one findViewById each, and is stored as the row's tag.
	 */
	class MyHolder {
		TextView mStationName;
		TextView mArrive;
		TextView mStart;
		TextView mStay;
	}

}
