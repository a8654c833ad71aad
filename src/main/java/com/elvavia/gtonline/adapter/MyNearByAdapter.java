/*
 * Shows nearby people with an avatar, a display name and two buttons. One button opens a single
 * chat with that person and the other starts an AddFriendsAsyncTask, which talks back to the host
 * through the Handler the host supplied. setDatas swaps the list and redraws, and a null list
 * counts as zero rows. Avatars use shared display options that cache in memory and on disk and
 * fall back to a default drawable when loading fails.
 */
package com.elvavia.gtonline.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.NearByPerson;
import com.elvavia.gtonline.fragment.NearByItemFragment;
import com.elvavia.gtonline.tasks.AddFriendsAsyncTask;
import com.elvavia.gtonline.ui.im.ChatActivity;
import com.elvavia.gtonline.utils.SPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyNearByAdapter extends BaseAdapter {

	private List<NearByPerson> datas;
	private Context context;

	private Handler mHandler;

	/**
	 * Only one add-friend task is kept for the whole adapter, so a tap on any row while it is
	 * running starts no second request and sends no second dialog message.
	 */
	private AddFriendsAsyncTask addTask;

	private DisplayImageOptions options;

	public MyNearByAdapter(List<NearByPerson> datas, Context context,
			Handler mHandler) {
		super();
		this.datas = datas;
		this.context = context;
		this.mHandler = mHandler;

		initImageLoader();
	}

	private void initImageLoader() {

		// Built once per adapter and passed to every avatar request; ARGB_8888 keeps full colour
		// with alpha at 4 bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.self_fragment_touxicon)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

	}

	public void setDatas(List<NearByPerson> datas) {
		this.datas = datas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields 0 rows, so getView is never asked for a row of it.
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas != null ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder mHolder = null;
		// Final so the click listeners created below can capture it; both listeners are set again
		// on each bind, so a recycled row's buttons act on the person now shown.
		final NearByPerson u = datas.get(position);
		if (convertView == null) {
			mHolder = new MyHolder();
			convertView = View.inflate(context, R.layout.item_nearbypersons,
					null);
			mHolder.mIcon = (ImageView) convertView
					.findViewById(R.id.iv_nearby_item_icon);
			mHolder.mName = (TextView) convertView
					.findViewById(R.id.tv_nearby_item_name);
			mHolder.mChat = (Button) convertView
					.findViewById(R.id.bt_nearby_item_chat);
			mHolder.mAddFriend = (Button) convertView
					.findViewById(R.id.bt_nearby_item_addfriend);
			convertView.setTag(mHolder);
		} else {
			mHolder = (MyHolder) convertView.getTag();
		}

		// 好友显示备注名（没有备注则显示用户名）并标记为好友，非好友只显示用户名
		if ("yes".equals(u.getFriendFlag())) {
			// 是好友
			if (u.getRemarkName() == null || "".equals(u.getRemarkName())
					|| u.getRemarkName().length() <= 0) {
				// A friend with a null or empty remark falls back to the user name, so user name
				// "abc" shows "abc(好友)".
				mHolder.mName.setText(u.getUser_name() + "(好友)");
			} else {
				mHolder.mName.setText(u.getRemarkName() + "(好友)");
			}
		} else {
			mHolder.mName.setText(u.getUser_name());
		}
		ImageLoader.getInstance().displayImage(u.getHeadImg(), mHolder.mIcon,
				options);
		mHolder.mChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chatWithThisGuy(u);
			}
		});
		mHolder.mAddFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 shows the host's loading dialog; the task answers the host with 17001/17002.
				if (addTask == null
						|| addTask.getStatus() != AsyncTask.Status.RUNNING) {
					mHandler.sendEmptyMessage(NearByItemFragment.SHOW_DIALOG);
					// The current user's id is read from preferences with "-1" passed as the
					// default, and the tapped person's id is the target.
					addTask = new AddFriendsAsyncTask(context, mHandler,
							(String) SPUtils.get(context, "uid", "-1"),
							u.getId());
					addTask.execute();
				}
			}
		});

		return convertView;

	}

	// 打开和该人的聊天界面
	private void chatWithThisGuy(NearByPerson u) {

		// userId carries the person's IM user name, and username carries the name used for
		// display; chatType is set to 1.
		Intent intent = new Intent(context, ChatActivity.class);
		// it is single chat
		intent.putExtra("userId", u.getImusername());
		intent.putExtra("username", u.getUser_name());
		intent.putExtra("chatType", 1);
		context.startActivity(intent);
	}

	class MyHolder {

		ImageView mIcon;
		TextView mName;
		Button mChat;
		Button mAddFriend;

	}

}
