/*
 * Renders the ordered stops of one LineInfos as a vertical timeline and marks the first stop, the
 * last stop, passed stops and each stop's follow state. Tapping the follow icon starts an async
 * task that follows or unfollows that stop and reports through the caller's Handler. Tapping the
 * time/name text opens a popup with links to a station-info screen and a city page. The station
 * list is taken from the LineInfos in the constructor and again in setDatas, which then asks the
 * list to redraw.
 */
package com.elvavia.gtonline.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.LineInfos;
import com.elvavia.gtonline.entity.TrainStation;
import com.elvavia.gtonline.tasks.CancelAttentionStationsAsyncTask;
import com.elvavia.gtonline.tasks.SetAttentionStationsAsyncTask;
import com.elvavia.gtonline.ui.ShowNewsActivity;
import com.elvavia.gtonline.ui.StationInfosActivity;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.SPUtils;

import java.util.List;

public class MyTrainLineAdapter extends BaseAdapter{
	private Context context;
	private LineInfos line;
	private List<TrainStation> datas;
	private SetAttentionStationsAsyncTask setTask;
	private CancelAttentionStationsAsyncTask cacelTask;
	private Handler mHandler;
	/**
	 * line must be non-null, because getStationsList dereferences it right away.
	 */
	public MyTrainLineAdapter(Context context,LineInfos line,Handler mHandler){
		this.context=context;
		this.line=line;
		this.mHandler=mHandler;
		getStationsList();
	}
	public void setDatas(LineInfos line){
		this.line=line;
		// The list is refreshed before notifyDataSetChanged, so getCount already sees the new size
		// when the list redraws.
		getStationsList();
		notifyDataSetChanged();
	}
	private void getStationsList() {
		// datas points at the line's own list; no copy is made.
		datas=line.getTrainStationList();
	}
	@Override
	public int getCount() {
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
		final TrainStation t=datas.get(position);
		// The follow state is computed once per bind and captured, together with t, by the click
		// listener below. A tap therefore acts on the state at bind time, not on what a task later
		// changes.
		final boolean b=isAttentioned(t);
		MyHolder mHolder=null;
		if(convertView==null){
			mHolder=new MyHolder();
			convertView=View.inflate(context, R.layout.item_trainline_station, null);
			mHolder.mStationCount=(TextView) convertView.findViewById(R.id.tv_item_trainline_count);
			mHolder.mCircle=(ImageView) convertView.findViewById(R.id.iv_item_trainline_circle);
			mHolder.mConnector=(TextView) convertView.findViewById(R.id.tv_item_trainline_connector);
			mHolder.mStationNameandTime=(TextView) convertView.findViewById(R.id.tv_item_trainline_timeandname);
			mHolder.mAttention=(ImageView) convertView.findViewById(R.id.iv_item_trainline_attention);
			mHolder.mLine=(ImageView)convertView.findViewById(R.id.iv_item_trainline_lines);
			convertView.setTag(mHolder);
		}else{
			mHolder=(MyHolder)convertView.getTag();
		}
		
		//数据展示
		if(position==0){
 			mHolder.mStationCount.setText(context.getResources().getString(R.string.text_traininfos_fragment_body_firststations));
			mHolder.mStationNameandTime.setText(t.getDriveTime()+" "+t.getStationName());
			mHolder.mLine.setVisibility(View.VISIBLE);
		}else if(position==datas.size()-1){
			mHolder.mStationCount.setText(context.getResources().getString(R.string.text_traininfos_fragment_body_lasttations));
			mHolder.mStationNameandTime.setText(t.getArriveTime()+" "+t.getStationName());
			mHolder.mLine.setVisibility(View.INVISIBLE);
		}else{
			// Evaluation runs left to right, so the integers are added before the string is
			// joined; position 2 becomes "3", not "21".
			mHolder.mStationCount.setText(position+1+"");
			mHolder.mStationNameandTime.setText(t.getArriveTime()+" "+t.getStationName());
			mHolder.mLine.setVisibility(View.VISIBLE);
		}
		
		//判断是否已经关注
		if(t!=null){
			if(b){
				mHolder.mAttention.setBackgroundResource(R.drawable.item_trainline_stations_guanzhu01);
			}else{
				mHolder.mAttention.setBackgroundResource(R.drawable.item_trainline_stations_guanzhu02);
			}
		}
		//设置监听
		mHolder.mAttention.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(b){
					cancelAttentionStation(t);
				}else{
					setAttentionStation(t);
				}
			}
		});
		
		//已过站的站台
		if("1".equals(t.getPast())){
			mHolder.mCircle.setBackgroundResource(R.drawable.item_trainline_station_dot01);
			mHolder.mConnector.setTextColor(context.getResources().getColor(R.color.gray_nomal));
			mHolder.mStationNameandTime.setBackgroundResource(R.drawable.item_trainline_station_time_bg01);
			mHolder.mAttention.setBackgroundResource(R.drawable.item_trainline_stations_guanzhu02);
			mHolder.mAttention.setClickable(false);
		}else{
			mHolder.mCircle.setBackgroundResource(R.drawable.item_trainline_station_dot);
			mHolder.mConnector.setTextColor(context.getResources().getColor(R.color.maincolor));
			mHolder.mStationNameandTime.setBackgroundResource(R.drawable.item_trainline_station_time_bg02);
			// Clickability is restored here, since a recycled row may have been disabled by a
			// passed stop.
			mHolder.mAttention.setClickable(true);
		}
		
		mHolder.mStationNameandTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupWindow(v,t);
			}
		});
		return convertView;
	}
	
	/**
	 * Returns true only when focus equals "yes". "no", null, any other value or a null station all
	 * give false.
	 */
	private boolean isAttentioned(TrainStation t) {
		if(t!=null){
			if(t.getFocus()!=null){
				if("yes".equals(t.getFocus())){
					return true;
				}else if("no".equals(t.getFocus())){
					return false;
				}
			}
		}
		return false;
	}
	/**
	 * A new follow task starts only when none exists or the last one is not RUNNING, so taps made
	 * while a request runs are dropped. The uid is read from SPUtils and defaults to "-1"; the
	 * train number and the station's internal number identify the stop.
	 */
	private void setAttentionStation(TrainStation t) {
		if(setTask==null||setTask.getStatus()!=AsyncTask.Status.RUNNING){
			setTask=new SetAttentionStationsAsyncTask(context, mHandler, (String)SPUtils.get(context, "uid", "-1"), line.getTrainno(), t.getStationInterNo());
			setTask.execute();
		}
	}
	/**
	 * This mirrors setAttentionStation with a separate task field, so a follow and an unfollow can
	 * run at the same time.
	 */
	private void cancelAttentionStation(TrainStation t) {
		if(cacelTask==null||cacelTask.getStatus()!=AsyncTask.Status.RUNNING){
			cacelTask=new CancelAttentionStationsAsyncTask(context, mHandler, (String)SPUtils.get(context, "uid", "-1"), line.getTrainno(), t.getStationInterNo());
			cacelTask.execute();
		}
	}
	class MyHolder{
		TextView mStationCount;
		ImageView mCircle;
		TextView mConnector;
		TextView mStationNameandTime;
		ImageView mAttention;
		ImageView mLine;
	}
	
	/**
	 * Builds a new popup on every call and anchors it below the tapped view.
	 */
	private void showPopupWindow(View view,final TrainStation t){
		// 利用layoutInflater获得View  
        LayoutInflater inflater = LayoutInflater.from(context);  
        View view2 = inflater.inflate(R.layout.pop_station_detail, null);  
        // The last constructor argument already makes the popup focusable; the two setters below
        // restate it.
        final PopupWindow popupWindow = new PopupWindow(view2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true); 
        popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        popupWindow.setTouchable(true); // 设置PopupWindow可触摸
        //车站站点
        LinearLayout mTrainStation=(LinearLayout)view2.findViewById(R.id.ll_popstationdetail_trainstation);
        mTrainStation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.i("点击了火车站");
				// Opens the station screen, passing the stop's name and internal number as the
				// extras "station_name" and "station_num".
				Intent intent=new Intent(context, StationInfosActivity.class);
				intent.putExtra("station_name", t.getStationName());
				intent.putExtra("station_num", t.getStationInterNo());
				context.startActivity(intent);
			}
		});
        LinearLayout mTrainCity=(LinearLayout)view2.findViewById(R.id.ll_popstationdetail_city);
        mTrainCity.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the city page in ShowNewsActivity, passing the station's city URL and
				// using the station name as the title.
				Intent intent=new Intent(context, ShowNewsActivity.class);
				intent.putExtra("url", t.getCityUrl());
				intent.putExtra("title", t.getStationName());
				context.startActivity(intent);
			}
		});
        // Returning false passes every touch on to the popup's own views instead of consuming it.
        popupWindow.setTouchInterceptor(new OnTouchListener() {    
              @Override
              public boolean onTouch(View v, MotionEvent event) {          
             // 这里如果返回true的话，touch事件将被拦截              
                  return false;  
                }  
        });  
        
        // The background must be set before showAsDropDown; a focusable PopupWindow with a
        // background dismisses on an outside touch or on back.
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.toumingbeijing));  
        // 设置好参数之后再show  
        popupWindow.showAsDropDown(view);    
	}
}
