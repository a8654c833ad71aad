/*
 * Lists downloadable apps with a cover, name, download count, size and description. The download
 * button opens the entry's location URL through an ACTION_VIEW intent and then reports the
 * download through SendDownloadCountAsyncTask. Each row reuses a holder of six views that is
 * stored as the view's tag.
 */
package com.elvavia.gtonline.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.AppEntry;
import com.elvavia.gtonline.tasks.SendDownloadCountAsyncTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyRefreshView2Adapter extends BaseAdapter {

	List<AppEntry> items;
	Context context;

	/**
	 * At most one report task runs at a time; a tap while one is running reports nothing for that
	 * tap.
	 */
	private SendDownloadCountAsyncTask sendTask;

	public MyRefreshView2Adapter(Context context, List<AppEntry> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		MyHolder mHolder = null;
		if (convertView == null) {
			mHolder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_appsitem, null);
			mHolder.name = (TextView) convertView
					.findViewById(R.id.tv_item_appdownload_name);
			mHolder.cover = (ImageView) convertView
					.findViewById(R.id.iv_item_appdownload_cover);
			mHolder.count = (TextView) convertView
					.findViewById(R.id.tv_item_appdownload_count);
			mHolder.size = (TextView) convertView
					.findViewById(R.id.tv_item_appdownload_size);
			mHolder.description = (TextView) convertView
					.findViewById(R.id.tv_item_appdownload_description);
			mHolder.download = (Button) convertView
					.findViewById(R.id.bt_item_appdownload_download);
			convertView.setTag(mHolder);
		} else {
			mHolder = (MyHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(
				items.get(position).getImg().getW1080(), mHolder.cover);
		mHolder.name.setText(items.get(position).getName());
		// The count is shown with the 次 suffix, so 25 displays as "25次".
		mHolder.count.setText(items.get(position).getCount() + "次");
		mHolder.description.setText(items.get(position).getDescription());
		mHolder.size.setText(items.get(position).getFile_size());

		// The listener is replaced on every bind and reads items at click time by the captured
		// position, so it acts on whatever entry sits at that index when tapped.
		mHolder.download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String appAddress = items.get(position).getLocation();

				Uri url = Uri.parse(appAddress);
				intent = new Intent(Intent.ACTION_VIEW, url);
				// The activity is started before the count is sent; if no activity can handle the
				// URL, startActivity throws ActivityNotFoundException and the report step is not
				// reached.
				context.startActivity(intent);
				sendMsg2Server(items.get(position).getId());
			}
		});

		return convertView;
	}

	/***
	 * 记录下载次数
	 */
	private void sendMsg2Server(String id) {
		if (sendTask == null
				|| sendTask.getStatus() != AsyncTask.Status.RUNNING) {
			// The task is built with null as its second argument and the entry id as the app to
			// count.
			sendTask = new SendDownloadCountAsyncTask(context, null, id);
			sendTask.execute();
		}
	}

	/**
	 * Caches the six row views once per inflated row; the fields are private but still readable by
	 * the enclosing adapter.
	 */
	class MyHolder {

		private TextView name;
		private ImageView cover;
		private TextView count;
		private TextView size;
		private TextView description;
		private Button download;

	}

}
