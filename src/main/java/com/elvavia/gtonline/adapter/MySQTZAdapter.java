/*
 * Binds a list of ApplyMsg friend-request entries to list rows that show the sender's name, a
 * status line and an avatar loaded through Universal Image Loader. Rows are recycled through a
 * MyHolder stored as the view's tag, so getView inflates a layout only when the list passes no
 * convertView. The text colour comes from isRead, and the status text comes from isReply and
 * isAgree. setDatas swaps the whole list and redraws it.
 */
package com.elvavia.gtonline.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.ApplyMsg;
import com.elvavia.gtonline.tasks.ProcesshFriendRequestAsyncTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MySQTZAdapter extends BaseAdapter{
	private Handler mHandler;
	private List<ApplyMsg> datas;
	private Context context;
	private DisplayImageOptions options;
	private Message msgObj;
	private ProcesshFriendRequestAsyncTask task;
	/**
	 * The display options are built once here, so every row shares one configuration.
	 */
	public MySQTZAdapter(Context context,Handler mHandler,List<ApplyMsg> datas){
		this.context=context;
		this.mHandler=mHandler;
		this.datas=datas;
		initImageLoader();
	}
	
	private void initImageLoader(){
		// If an avatar fails to load, the default head icon is shown. Loaded bitmaps are cached in
		// memory and on disk at ARGB_8888, which is 4 bytes per pixel.
		options=new DisplayImageOptions.Builder().showImageOnFail(R.drawable.self_fragment_touxicon)
		.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}
	

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be created before any data arrives.
		return datas!=null?datas.size():0;
	}

	@Override
	public Object getItem(int position) {
		return datas!=null?datas.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This reads datas without a null check; it relies on getCount having reported rows, which
		// means datas is non-null.
		final ApplyMsg msg=datas.get(position);
		MyHolder mHolder=null;
		if(convertView==null){
			mHolder=new MyHolder();
			convertView=View.inflate(context, R.layout.item_sqtz, null);
			mHolder.mName=(TextView)convertView.findViewById(R.id.tv_sqtz_item_mname);
			mHolder.mDes=(TextView)convertView.findViewById(R.id.tv_sqtz_item_des);
			mHolder.mIcon=(ImageView)convertView.findViewById(R.id.civ_sqtz_item_icon);
			convertView.setTag(mHolder);
		}else{
			mHolder=(MyHolder)convertView.getTag();
		}

		// Only an isRead of exactly "0" turns both texts black. Any other value, including null,
		// gives gray.
		if("0".equals(msg.getIsRead())){
			mHolder.mName.setTextColor(context.getResources().getColor(R.color.black));
			mHolder.mDes.setTextColor(context.getResources().getColor(R.color.black));
		}else{
			mHolder.mName.setTextColor(context.getResources().getColor(R.color.gray_normal));
			mHolder.mDes.setTextColor(context.getResources().getColor(R.color.gray_normal));
		}
		
		// For replies, isAgree values "0", "1" and "2" each select their own string. Any other
		// value leaves whatever text the recycled row already held.
		if(msg.isReply()){
			mHolder.mDes.setVisibility(View.VISIBLE);
			if("0".equals(msg.getIsAgree())){
				mHolder.mDes.setText(context.getResources().getString(R.string.text_sqtz_activity_head_addnearby_towaityz));
			}else if("1".equals(msg.getIsAgree())){
				mHolder.mDes.setText(context.getResources().getString(R.string.text_sqtz_activity_head_addnearby_acceptrequest));
			}else if("2".equals(msg.getIsAgree())){
				mHolder.mDes.setText(context.getResources().getString(R.string.text_sqtz_activity_head_addnearby_rejectrequest));
			}
		}else{ 
			// Entries that are not replies always show the fixed literal below.
			mHolder.mDes.setVisibility(View.VISIBLE);
			mHolder.mDes.setText("申请添加你为好友");
		}
		//设置数据
		mHolder.mName.setText(msg.getUserBack().getUserName());
		// The name and the avatar URL both come from getUserBack(), so every entry must carry a
		// non-null user object.
		ImageLoader.getInstance().displayImage(msg.getUserBack().getHeadImg(), mHolder.mIcon, options);
		return convertView;
	}

	class MyHolder{
		TextView mName;
		TextView mDes;
		ImageView mIcon;
	}
	
	/**
	 * The caller's list is kept by reference, not copied.
	 */
	public void setDatas(List<ApplyMsg> datas){
		this.datas=datas;
		notifyDataSetChanged();
	}
	
	public List<ApplyMsg> getDatas(){
		return datas;
	}
}
