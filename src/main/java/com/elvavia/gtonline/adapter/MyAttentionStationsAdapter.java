/*
 * Shows the stations a user follows on the current train, plus a trailing row whose button opens a
 * multi-choice dialog of all that train's stations. The train's station list is read from the
 * shared AppRunTempStates.train. prepareData4show turns it into two parallel arrays, station names
 * and checked flags, marking a station checked when its stationInterNo appears in the selected
 * list. Confirming the dialog reads the builder's flags, rebuilds the selection via
 * getGuanzhuDatas and feeds it back through setDatas, which recomputes the arrays and refreshes
 * the list.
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
import com.elvavia.gtonline.entity.TrainStation;
import com.elvavia.gtonline.entity.TrainStation4Guanzhu;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.view.CustomMultiChoiceDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 车次途径站点的listview适配器
 */
public class MyAttentionStationsAdapter extends BaseAdapter
{

	/**
	 * Followed stations, matched to the train's list only by stationInterNo; null means only the
	 * add row is shown.
	 */
	private List<TrainStation4Guanzhu> selectedList;
	private Context context;
	/**
	 * Receives an empty message 0 each time the add button is clicked.
	 */
	private Handler mHandler;
	/**
	 * Created on the first click from the stations and checkedItems arrays present then; later
	 * calls to prepareData4show assign new arrays but do not rebuild it.
	 */
	private CustomMultiChoiceDialog dialog;
	/**
	 * Parallel to the train's station list: index i holds station i's name here and its followed
	 * flag in checkedItems; both keep their old values (or null) when that list is null.
	 */
	private String[] stations;
	private CustomMultiChoiceDialog.Builder multiChoiceDialogBuilder;
	private boolean[] checkedItems;

	public MyAttentionStationsAdapter(Context context,
			List<TrainStation4Guanzhu> selectedList, Handler h)
	{

		this.context = context;
		this.selectedList = selectedList;
		this.mHandler = h;
		prepareData4show(selectedList);
	}

	public void setDatas(List<TrainStation4Guanzhu> selectedList)
	{
		this.selectedList = selectedList;
		prepareData4show(selectedList);
		notifyDataSetChanged();
	}

	/**
	 * Example: train stations A, B, C with interNos 1, 2, 3 and a selection holding 3 give
	 * stations [A,B,C] and checkedItems [false,false,true].
	 */
	private void prepareData4show(List<TrainStation4Guanzhu> selectedList)
	{
		if (AppRunTempStates.train.getTrainStationList() != null)
		{
			stations = new String[AppRunTempStates.train.getTrainStationList()
					.size()];
			checkedItems = new boolean[AppRunTempStates.train
					.getTrainStationList().size()];
			for (int i = 0; i < stations.length; i++)
			{
				stations[i] = AppRunTempStates.train.getTrainStationList()
						.get(i).getStationName();
				String no = AppRunTempStates.train.getTrainStationList().get(i)
						.getStationInterNo();
				checkedItems[i] = isChecked(no, selectedList);
			}
		}
	}

	/**
	 * Linear scan comparing by stationInterNo; a null selection means nothing is checked.
	 */
	private boolean isChecked(String stationInterNo,
			List<TrainStation4Guanzhu> selectedList)
	{
		if (selectedList != null)
		{
			for (int i = 0; i < selectedList.size(); i++)
			{
				if (stationInterNo.equals(selectedList.get(i)
						.getStationInterNo()))
				{
					return true;
				}
			}
			return false;
		}
		else
		{
			return false;
		}
	}

	public List<TrainStation4Guanzhu> getDatas()
	{
		return this.selectedList;
	}

	@Override
	public int getCount()
	{
		// One extra row for the add button: 3 followed stations give 4 rows, positions 0-2
		// stations and 3 the button; a null list still gives that one row.
		return selectedList != null ? selectedList.size() + 1 : 1;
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
		TrainStation4Guanzhu t = null;
		// Each call inflates a fresh view, ignoring convertView, using the station layout for
		// positions inside the list and the add layout otherwise.
		if (selectedList != null && position < selectedList.size())
		{
			t = selectedList.get(position);
			mHolder = new MyHolder();
			convertView = View.inflate(context, R.layout.item_stationname, null);
			mHolder.station = (TextView) convertView
					.findViewById(R.id.tv_item_stationname_name);

			convertView.setTag(mHolder);
		}
		else
		{
			// 最后一项为添加站点按钮
			mHolder = new MyHolder();
			convertView = View.inflate(context, R.layout.item_addstation, null);
			mHolder.addstation = (ImageView) convertView
					.findViewById(R.id.iv_item_stationname_add);
		}
		// Only the add row has addstation set; its click shows the dialog and then sends message 0
		// at once, without waiting for the user to confirm.
		if (mHolder != null && mHolder.addstation != null)
		{
			mHolder.addstation.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDialog();
					mHandler.sendEmptyMessage(0);
				}
			});
		}
		// Station rows show the name looked up in the train's list, so a followed station missing
		// from that list shows an empty label.
		if (mHolder.station != null && t != null)
		{
			mHolder.station
					.setText(getStationName(t.getStationInterNo()));
		}
		return convertView;
	}

	/**
	 * Returns the first matching station's name, or "" when none matches or the list is null.
	 */
	private CharSequence getStationName(String stationInterNo)
	{

		if (AppRunTempStates.train.getTrainStationList() != null)
		{
			for (int i = 0; i <  AppRunTempStates.train
					.getTrainStationList().size(); i++)
			{

				if (stationInterNo.equals( AppRunTempStates.train
						.getTrainStationList().get(i).getStationInterNo()))
				{
					return  AppRunTempStates.train
							.getTrainStationList().get(i).getStationName();
				}
			}
			return "";
		}
		else
		{
			return "";
		}
	}

	class MyHolder
	{
		TextView station;
		ImageView addstation;
		
	}

	/**
	 * Calling again while the dialog is visible does nothing; the builder is kept because
	 * PositiveClickListener reads the checked flags from it.
	 */
	private void showDialog()
	{
		if (dialog == null)
		{
			multiChoiceDialogBuilder = new CustomMultiChoiceDialog.Builder(
					context);
			dialog = multiChoiceDialogBuilder
					.setTitle(
							context.getResources()
									.getString(
											R.string.text_ontrainlocation_activity_body_addstation))
					.setMultiChoiceItems(stations, checkedItems, null, true)
					.setPositiveButton("确定", new PositiveClickListener())
					.setNegativeButton("取消", null).create();
		}
		if (!dialog.isShowing())
		{
			dialog.show();
		}
	}

	class PositiveClickListener implements android.content.DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface arg0, int arg1)
		{
			// Takes the builder's flags, then setDatas rebuilds the selection, the arrays and the
			// rows; if the flag count no longer matches the train's station list, the selection
			// becomes null and only the add row remains.
			checkedItems = multiChoiceDialogBuilder.getCheckedItems();
			setDatas(getGuanzhuDatas(checkedItems));
		}

	}
	/**
	 * Returns null when either input is null or the lengths differ; otherwise one new entry per
	 * checked index carrying only that station's interNo, e.g. [true,false,true] gives entries for
	 * stations 0 and 2.
	 */
	private List<TrainStation4Guanzhu> getGuanzhuDatas(boolean[] checkeds)
	{
		List<TrainStation4Guanzhu> t = null;
		if (checkeds != null
				&& AppRunTempStates.train.getTrainStationList() != null)
		{
			if (checkeds.length == AppRunTempStates.train
					.getTrainStationList().size())
			{
				t=new ArrayList<TrainStation4Guanzhu>();
				for (int i = 0; i < checkeds.length; i++)
				{
					if (checkeds[i])
					{
						TrainStation4Guanzhu t4=new TrainStation4Guanzhu();
						t4.setStationInterNo(
								AppRunTempStates.train
										.getTrainStationList().get(i)
										.getStationInterNo());
						t.add(t4);
					}
				}
			}
		}
		return t;

	}

	@SuppressWarnings("unused")
	private List<TrainStation4Guanzhu> getGuanzhuDatas(List<TrainStation> datas)
	{
		if (datas != null)
		{
			List<TrainStation4Guanzhu> tl = new ArrayList<TrainStation4Guanzhu>();
			for (int i = 0; i < datas.size(); i++)
			{
				TrainStation4Guanzhu t = new TrainStation4Guanzhu();
				t.setTrainCode(datas.get(i).getStationInterNo());
				tl.add(t);
			}
			return tl;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Same filtering as getGuanzhuDatas but returns the train's own TrainStation objects for
	 * checked indices; null on null input or a length mismatch.
	 */
	private List<TrainStation> getSelectedStations(boolean[] checks)
	{
		List<TrainStation> tempList = null;
		if (AppRunTempStates.train.getTrainStationList() != null && checks != null)
		{
			if (AppRunTempStates.train.getTrainStationList().size() == checks.length)
			{
				tempList = new ArrayList<TrainStation>();
				for (int i = 0; i < checks.length; i++)
				{
					if (checks[i])
					{
						TrainStation t = AppRunTempStates.train.getTrainStationList().get(i);
						tempList.add(t);
					}
				}
			}
		}
		return tempList;
	}

}
