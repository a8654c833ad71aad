/*
 * Lists the stations a user follows on the current train line, followed by one extra row holding
 * an add button. The button opens a multi-choice dialog over all stations of the line, pre-checked
 * from the followed list. Confirming turns the checked flags into a new followed list and rebinds
 * through setDatas. prepareData4show builds the names and flags in the same order as the line's
 * station list, and that index alignment is what maps dialog choices back to stations. Followed
 * entries store only station codes, so each name is looked up again in the line's station list
 * when a row is bound.
 */
package com.elvavia.gtonline.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.LineInfos;
import com.elvavia.gtonline.entity.TrainStation;
import com.elvavia.gtonline.entity.TrainStation4Guanzhu;
import com.elvavia.gtonline.view.CustomMultiChoiceDialog;

import java.util.ArrayList;
import java.util.List;

public class MyOffLineAttentionStationsAdapter extends BaseAdapter{
	
	private Context context;			//上下文
	private List<TrainStation4Guanzhu> selectedList;	//被选中的站点信息（已选好的）
	private LineInfos mLine;			//当前车次相关信息
	/**
	 * Kept because the confirm listener reads the checked state from the builder, not from the
	 * dialog.
	 */
	private CustomMultiChoiceDialog.Builder multiChoiceDialogBuilder ;
	private CustomMultiChoiceDialog dialog;
	
	private String[] stations;		//所有待选的站名
	private boolean[] checkedItems;	//所有待选的站，谁被选中了
	
	/**
	 * Receives message 0 each time the add button opens the dialog.
	 */
	private Handler mHandler;
	
	public MyOffLineAttentionStationsAdapter(Context context,List<TrainStation4Guanzhu> selectedList,Handler mHandler,LineInfos mLine){
		
		this.context = context;
		this.selectedList = selectedList;
		this.mHandler = mHandler;
		this.mLine = mLine;
		
		// The line must be non-null here, since prepareData4show reads its station list at once.
		prepareData4show(selectedList);
	}
	
	public void setDatas(List<TrainStation4Guanzhu> selectedList,LineInfos mLine){
		
		this.selectedList = selectedList;
		this.mLine = mLine;
		// Dropping the dialog makes the next showDialog build a new one from the arrays rebuilt
		// just below, so the dialog shows the new checks rather than those it was built with.
		this.dialog = null;
		
		prepareData4show(selectedList);
		
		this.notifyDataSetChanged();
	}
	
	public void clearDatas(){
		
		// Empties the same list object the adapter was given, so the caller's list is emptied too;
		// the station arrays and any built dialog are left as they were.
		this.selectedList.clear();
		
		this.notifyDataSetChanged();
		
	}
	
	private void prepareData4show(List<TrainStation4Guanzhu> selectedList) {

		// If the line has no station list, both arrays keep their earlier values, which are null
		// on the first call.
		if( mLine.getTrainStationList() != null){
			stations = new String[mLine.getTrainStationList().size()];
			checkedItems = new boolean[mLine.getTrainStationList().size()];
			for(int i=0;i<stations.length;i++){
				//名字赋值
				stations[i] = mLine.getTrainStationList().get(i).getStationName();
				//CheckBox的checked属性值赋值
				String no = mLine.getTrainStationList().get(i).getStationInterNo();
				// Example: stations with codes A, B, C and a followed list [C] give checkedItems
				// {false, false, true}.
				checkedItems[i] = isChecked(no,selectedList);

			}
		}
		
	}

	/**
	 * 判断当前测试的站点是不是之前已经被选择过了
	 */
	private boolean isChecked(String no, List<TrainStation4Guanzhu> selectedList) {
		
		if(selectedList != null){
			
			for(int i=0;i<selectedList.size();i++){
				
				// A linear scan by station code; the first match returns true, so duplicates in
				// the followed list change nothing.
				if(no.equals(selectedList.get(i).getStationInterNo()))
					return true;
			}
			return false;
			
		}
		return false;
	}

	public List<TrainStation4Guanzhu> getDatas(){
		
		return this.selectedList;
		
	}
	
	public LineInfos getLine(){
		return this.mLine;
	}
	
	@Override
	public int getCount() {
		
		// Followed stations plus one add row: 3 followed stations give 4 rows, and position 3 is
		// the button; a null list still gives the single button row.
		return selectedList != null ? selectedList.size()+1 : 1;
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

		MyHolder mHolder = null;
		TrainStation4Guanzhu station = null;
		// convertView is not reused: a fresh view of the needed layout is inflated for every row,
		// so a view of the other row kind is never bound by mistake.
		if(selectedList != null && position<selectedList.size()){
		//只显示站点名称
			station = selectedList.get(position);
			mHolder = new MyHolder();
			convertView = View.inflate(context, R.layout.item_stationname, null);
			mHolder.station = (TextView) convertView.findViewById(R.id.tv_item_stationname_name);
			convertView.setTag(mHolder);
		}else{
			//只显示添加站点的按钮
			mHolder = new MyHolder();
			convertView = View.inflate(context, R.layout.item_addstation, null);
			// The add row's holder is not stored as a tag, and its station field stays null, so
			// the name step below skips it.
			mHolder.addstation = (ImageView) convertView.findViewById(R.id.iv_item_stationname_add);
		}
		
		//为添加按钮添加点击事件
		if(mHolder != null && mHolder.addstation != null){
			// The dialog is shown first, and message 0 is then sent to the host.
			mHolder.addstation.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDialog();
					mHandler.sendEmptyMessage(0);
				}
			});
		}
		if(mHolder.station != null && station != null){
			// The holder stores the code only, so the displayed name comes from the line's station
			// list.
			mHolder.station.setText(getStationName(station.getStationInterNo()));
		}
		
		
		
		return convertView;
		
		
	}

	/**
	 * 关注站点名字
	 */
	private CharSequence getStationName(String stationInterNo) {
	
		// Returns an empty string for a null code, for a line without a station list, or for a
		// code the line does not contain.
		if(stationInterNo == null)
			return "";
		else{
			
			if(mLine.getTrainStationList() != null){
				
				
				for(int i=0;i<mLine.getTrainStationList().size();i++){
					
					if( mLine.getTrainStationList().get(i).getStationInterNo().equals(stationInterNo))
						return mLine.getTrainStationList().get(i).getStationName();
				}
				return "";
				
				
			}
			
		}
		return "";
	}

	class MyHolder{
		
		ImageView addstation;
		TextView station;
		
		
	}

	private void showDialog(){
		
		// The builder and dialog are created with the arrays as they are at that moment; later
		// calls show the same dialog again until setDatas gives new arrays.
		if(dialog == null){
			multiChoiceDialogBuilder = new CustomMultiChoiceDialog.Builder(context);
			dialog = multiChoiceDialogBuilder
					.setTitle(context.getResources().getString(R.string.text_ontrainlocation_activity_body_addstation))
					// 多选弹出框，checkedItems 为各站的预选状态
					.setMultiChoiceItems(stations, checkedItems,
							null,true)
					.setPositiveButton("确定", new PositiveClickListener())
					.setNegativeButton("取消", null).create();
		}
		
		// Showing only when it is not already visible keeps repeated taps from calling show on an
		// open dialog.
		if(!dialog.isShowing())
			dialog.show();
		
	}
	
    class PositiveClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// The flags are taken from the builder and converted into a new followed list;
			// setDatas then rebuilds the arrays from that list and drops the dialog, so the next
			// open reflects the confirmed choice.
			checkedItems = multiChoiceDialogBuilder.getCheckedItems();
			
			List<TrainStation4Guanzhu> temp = getGuanzhuDatas(checkedItems);

			setDatas(temp, MyOffLineAttentionStationsAdapter.this.mLine);
			
		}

    }
    
    /**
     * 待选项中选中的项与对应的数据条目的对应关系，得到RefreshView对应的数据
     */
    private List<TrainStation4Guanzhu> getGuanzhuDatas(boolean[] checkedItems) {

		List<TrainStation4Guanzhu> t = null;
		// Returns null when the flags or the station list are missing or their lengths differ;
		// setDatas with null then leaves only the add row.
		if(checkedItems != null && mLine.getTrainStationList() != null 
				&& (checkedItems.length == mLine.getTrainStationList().size())){
			
			t = new ArrayList<TrainStation4Guanzhu>();
			
			for(int i=0;i<checkedItems.length;i++){
				
				if(checkedItems[i]){
					
					// Each new entry carries only the station code, so flags {true, false, true}
					// over stations A, B, C give entries [A, C] in line order.
					TrainStation4Guanzhu t4 = new TrainStation4Guanzhu();
					
					t4.setStationInterNo(mLine.getTrainStationList().get(i).getStationInterNo());
					
					t.add(t4);
					
				}
				
			}
			
		}
		
		return t;
	}

    private List<TrainStation4Guanzhu> getGuanzhuDatas(List<TrainStation> selectedStations){
    	
    	// Null input gives null; otherwise one entry per station in the same order, each built
    	// with setTrainCode from that station's code.
    	if(selectedStations != null){
    		
    		List<TrainStation4Guanzhu> list = new ArrayList<TrainStation4Guanzhu>();
    		
    		for(int i=0;i<selectedStations.size();i++){
    			
    			TrainStation4Guanzhu t4 = new TrainStation4Guanzhu();
    			
    			t4.setTrainCode(selectedStations.get(i).getStationInterNo());
    			
    			list.add(t4);
    		}
    		return list;
    		
    	}
    	return null;
    }
   
   /**
    * 待选项中选中的项与对应的数据条目的对应关系，得到RefreshView对应的数据
    */
   private List<TrainStation> getSelectedStations(boolean[] checkedItems) {

		List<TrainStation> tempList = null;
		// Applies the same length rule as getGuanzhuDatas and returns the line's own station
		// objects whose flags are set, in line order.
		if (mLine.getTrainStationList() != null && checkedItems != null
				&& (mLine.getTrainStationList().size() == checkedItems.length)) {
			tempList = new ArrayList<TrainStation>();
			
			for(int i=0;i<checkedItems.length;i++){
	    		 
	    		 if(checkedItems[i])
	    			 tempList.add(mLine.getTrainStationList().get(i));
	    	}
			
		}

		return tempList;
	}
   
}
