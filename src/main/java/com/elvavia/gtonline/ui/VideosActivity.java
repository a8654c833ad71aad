/*
 * Lists videos by category. onCreate shows a loading dialog and fetches the categories; on success
 * the handler fills the horizontal category strip and fetches the first category's list, and
 * tapping a category fetches that one. The tasks leave their data in shared AppRunTempStates:
 * videosTypes, and videos keyed by type code. The handler reads that data back, using the typeid
 * field to know which list is current. Tapping a video fetches its detail and opens its URL with
 * an ACTION_VIEW intent, and one loading dialog is reused across all three kinds of request.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.Video;
import com.elvavia.gtonline.tasks.GetVideoDetailAsyncTask;
import com.elvavia.gtonline.tasks.GetVideoListAsyncTask;
import com.elvavia.gtonline.tasks.GetVideosTypeAsyncTask;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.T;
import com.elvavia.gtonline.view.NavigationHorizontalScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 视频模块：分类、分类下的视频，点击视频取详情后交给系统打开
 */
@ContentView(R.layout.activity_videos)
public class VideosActivity extends Activity {
	/**
	 * MyHandler switches on these codes, so the video tasks report to it with them.
	 */
	public static final int GETVIDEOSTYPE_SUCESS = 11001;
	public static final int GETVIDEOSTYPE_FAIL = 11002;
	public static final int GETVIDEOLIST_SUCESS = 12001;
	public static final int GETVIDEOLIST_FAIL = 12002;
	public static final int GETVIDEODETAIL_SUCESS = 13001;
	public static final int GETVIDEODETAIL_FAIL = 13002;

	@ViewInject(R.id.lv_videos_activity_videolist)
	private ListView mListView;
	@ViewInject(R.id.nhs_videos_activity_horizontal_scrollview)
	private NavigationHorizontalScrollView mTypesView;
	@ViewInject(R.id.iv_videos_activity_pre)
	private ImageView mPre;
	@ViewInject(R.id.iv_videos_activity_next)
	private ImageView mForward;

	private MyHandler mHandler = new MyHandler();
	private Dialog dialog;
	/**
	 * Type code of the category whose list was last requested; it picks the list out of
	 * AppRunTempStates.videos both when the list is shown and when a row is tapped.
	 */
	private String typeid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		showDialog();
		new GetVideosTypeAsyncTask(this, mHandler).execute();
		initViewsState();
	}

	private void initViewsState() {
		mTypesView.setImageView(mPre, mForward);
		mTypesView.setOnNavigationItemClickListener(new NavigationHorizontalScrollView.OnNavigationItemClickListener() {
			@Override
			public void click(int position) {
				// A position in the strip indexes AppRunTempStates.videosTypes, in the same order
				// TypeAdapter shows them.
				typeid = AppRunTempStates.videosTypes.get(position).getTypeCode();
				getVideoList(typeid);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDialog();
				// The row position indexes the list stored for the current typeid, which is the
				// list VideoAdapter was built from.
				new GetVideoDetailAsyncTask(VideosActivity.this, mHandler, AppRunTempStates.videos.get(typeid).get(position).getId()).execute();
			}
		});
	}

	@OnClick({ R.id.ib_videos_activity_backbtn })
	public void onViewsClicked(View v) {
		finish();
	}

	private void getVideoList(String typeid) {
		// Each category tap starts a new request without cancelling earlier ones; whichever list
		// result arrives is shown for the typeid current at that moment.
		showDialog();
		new GetVideoListAsyncTask(this, mHandler, typeid, "1", "10").execute();
	}

	private void showDialog() {
		if (dialog == null)
			dialog = CommonUtil.createLoadingDialog(this, getString(R.string.text_login_activity_body_logining));
		// The isShowing check lets onCreate and the chained list fetch call this back to back
		// without showing the dialog twice.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.cancel();
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETVIDEOSTYPE_SUCESS:
				// The dialog stays open here because the first category's list is fetched next,
				// and it closes when that result arrives; get(0) needs at least one category in
				// the list.
				mTypesView.setAdapter(new TypeAdapter());
				typeid = AppRunTempStates.videosTypes.get(0).getTypeCode();
				getVideoList(typeid);
				break;
			case GETVIDEOLIST_SUCESS:
				dismissDialog();
				// A new adapter is built for each result, over the list stored for typeid.
				mListView.setAdapter(new VideoAdapter(AppRunTempStates.videos.get(typeid)));
				break;
			case GETVIDEODETAIL_SUCESS:
				dismissDialog();
				// The detail task passes the Video in obj, and its URL is handed to whichever app
				// handles ACTION_VIEW for it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((Video) msg.obj).getUrl())));
				break;
			case GETVIDEOSTYPE_FAIL:
			case GETVIDEOLIST_FAIL:
			case GETVIDEODETAIL_FAIL:
				dismissDialog();
				// A message in obj is shown when present; otherwise a generic failure text is
				// shown.
				T.showShort(VideosActivity.this, msg.obj != null ? (CharSequence) msg.obj : getString(R.string.t_videos_activity_body_getvideosfail));
				break;
			}
		}
	}

	class TypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return AppRunTempStates.videosTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return AppRunTempStates.videosTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call inflates a new view.
			TextView name = (TextView) View.inflate(VideosActivity.this, R.layout.item_navigation, null);
			name.setText(AppRunTempStates.videosTypes.get(position).getTypeName());
			return name;
		}
	}

	class VideoAdapter extends BaseAdapter {
		private List<Video> items;

		VideoAdapter(List<Video> items) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and every field, the cover image included, is overwritten below,
			// so no data from a previous row remains.
			if (convertView == null) {
				convertView = View.inflate(VideosActivity.this, R.layout.item_video, null);
			}
			Video v = items.get(position);
			ImageLoader.getInstance().displayImage(v.getImg(), (ImageView) convertView.findViewById(R.id.iv_item_video_cover));
			((TextView) convertView.findViewById(R.id.tv_item_video_title)).setText(v.getTitle());
			((TextView) convertView.findViewById(R.id.tv_item_video_time)).setText(v.getTime());
			((TextView) convertView.findViewById(R.id.tv_item_video_description)).setText(v.getDescription());
			return convertView;
		}
	}
}
