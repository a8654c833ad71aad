/*
 * Shows one TrainStation name per row, recycling rows through a holder stored in the view's tag;
 * setDatas replaces the list by reference and redraws.
 */
package com.elvavia.gtonline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.TrainStation;

import java.util.ArrayList;

public class SameCityStationAdapter extends BaseAdapter{
	private ArrayList<TrainStation> datas;
	private Context context;
	public SameCityStationAdapter(ArrayList<TrainStation> datas,Context context){
		this.datas=datas;
		this.context=context;
	}
	public void setDatas(ArrayList<TrainStation> datas) {
		this.datas=datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView only runs while datas is non-null.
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
		// t stays null only for a null list, which getCount already rules out before setText reads
		// it.
		TrainStation t=null;
		if(datas!=null){
			t=datas.get(position);
		}
		MyHolder mHolder=null;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.item_trainstation_name, null);
			mHolder=new MyHolder();
			mHolder.mStationName=(TextView)convertView.findViewById(R.id.tv_trainstaiotn_name_name);
			convertView.setTag(mHolder);
		}else{
			mHolder=(MyHolder)convertView.getTag();
		}
		//数据
		mHolder.mStationName.setText(t.getStationName());
		return convertView;
	}

	class MyHolder{
		TextView mStationName;
	}
}
