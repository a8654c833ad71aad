/*
 * Lists a train's stops as timetable rows. Each row shows the stop name, arrival, departure and a
 * stay cell, recycled through a holder tag and coloured by the stop's past flag.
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

public class TrainStationTimeLineAdapter extends BaseAdapter{
	private List<TrainStation> datas;
	private Context context;
	public TrainStationTimeLineAdapter(List<TrainStation> datas,Context context){
		this.datas=datas;
		this.context=context;
	}
	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is not called and s is always set.
		return datas!=null?datas.size():0;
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
		TrainStation s=null;
		if(datas!=null){
			s=datas.get(position);
		}
		MyHolder mHolder=null;
		if(convertView==null){
			mHolder=new MyHolder();
			convertView=View.inflate(context, R.layout.item_stationtimeline, null);
			mHolder.mStName=(TextView)convertView.findViewById(R.id.tv_stationtimeline_item_stationname);
			mHolder.mArriveTime=(TextView)convertView.findViewById(R.id.tv_stationtimeline_item_arrivetime);
			mHolder.mLeaveTime=(TextView)convertView.findViewById(R.id.tv_stationtimeline_item_leavetime);
			mHolder.mStayTime=(TextView)convertView.findViewById(R.id.tv_stationtimeline_item_staytime);
			convertView.setTag(mHolder);
		}else{
			mHolder=(MyHolder)convertView.getTag();
		}
		//有效时/过去时颜色修改
		if(s!=null){
			// A past value of "0" turns all four cells gray; any other value, including null, uses
			// the main colour. Each bind sets the colour, so recycled rows never keep another
			// stop's colour.
			if("0".equals(s.getPast())){
				mHolder.mArriveTime.setTextColor(context.getResources().getColor(R.color.gray));
				mHolder.mStName.setTextColor(context.getResources().getColor(R.color.gray));
				mHolder.mLeaveTime.setTextColor(context.getResources().getColor(R.color.gray));
				mHolder.mStayTime.setTextColor(context.getResources().getColor(R.color.gray));
			}else{
				mHolder.mArriveTime.setTextColor(context.getResources().getColor(R.color.maincolor));
				mHolder.mStName.setTextColor(context.getResources().getColor(R.color.maincolor));
				mHolder.mLeaveTime.setTextColor(context.getResources().getColor(R.color.maincolor));
				mHolder.mStayTime.setTextColor(context.getResources().getColor(R.color.maincolor));
			}
		}
		
		//数据
		if(s!=null){
			mHolder.mStName.setText(s.getStationName());
			mHolder.mArriveTime.setText(s.getArriveTime());
			// Departure shows the stop's drive time, the same field MyTrainLineAdapter uses for a
			// first stop's departure.
			mHolder.mLeaveTime.setText(s.getDriveTime());
			mHolder.mStayTime.setText(getBetweenTime(s.getArriveTime(),s.getDriveTime()));
		}
		
		return convertView;
	}
	private CharSequence getBetweenTime(String arriveTime, String driveTime) {
		return "";
	}
	class MyHolder{
		TextView mStName;
		TextView mArriveTime;
		TextView mLeaveTime;
		TextView mStayTime;
	}
}
