/*
 * Binds a list of User entries to friend rows, each showing an avatar, a display name and an
 * online/offline label. getView inflates or recycles a row, caching its views in MyHolder, then
 * branches on status. Online users get a full-color avatar and a dark name that may carry a train
 * number. Offline users get a gray name and an avatar that formatGrayBitmap turns to grayscale
 * once loading finishes. Avatars load through the shared ImageLoader with options built once in
 * the constructor, and the icon's tag holds the URL a row currently expects, so late loads for
 * recycled rows are ignored.
 */
package com.elvavia.gtonline.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.User;
import com.elvavia.gtonline.utils.L;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class FriendsListAdapter extends BaseAdapter
{

	/**
	 * Backing list, which may be null; getCount then reports zero rows and getItem returns null.
	 */
	private List<User> datas;
	private Context context;
	/**
	 * Image-loading options shared by every row, built once by initImageLoader from the
	 * constructor.
	 */
	private DisplayImageOptions options;

	public FriendsListAdapter(List<User> datas, Context context)
	{
		this.datas = datas;
		this.context = context;
		initImageLoader();
	}

	/**
	 * Replaces the whole list reference and asks the attached list view to redraw every row.
	 */
	public void setDatas(List<User> datas)
	{
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return datas != null ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MyHolder mHolder = null;
		// Read before the row is prepared; the list view only calls getView for positions below
		// getCount, so datas is non-null here.
		User u = datas.get(position);
		// A new row inflates the layout and stores a MyHolder in its tag; a recycled row reuses
		// that holder instead of looking the views up again.
		if (convertView == null)
		{
			mHolder = new MyHolder();
			convertView = View.inflate(context,
					R.layout.item_haoyou_fragment, null);
			mHolder.mIcon = (ImageView) convertView
					.findViewById(R.id.iv_haoyou_fragmentitem_mtxicon);
			mHolder.mUserName = (TextView) convertView
					.findViewById(R.id.iv_haoyou_fragmentitem_title);
			mHolder.mOnlineTag = (TextView) convertView
					.findViewById(R.id.iv_haoyou_fragmentitem_status);

			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (MyHolder) convertView.getTag();
		}
		// Clearing the tag first matters for recycled rows: an offline avatar load still running
		// for the row's previous user compares its URL with this tag and so skips the gray
		// overwrite.
		mHolder.mIcon.setTag("");
		// Default avatar set as the background, visible behind or instead of the loaded image.
		mHolder.mIcon
				.setBackgroundResource(R.drawable.friends_list_defalut_avatar);
		if (u != null)
		{
			// Only the exact string "online" counts as online; any other status, including null,
			// takes the offline branch.
			if ("online".equals(u.getStatus()))
			{
				ImageLoader.getInstance().displayImage(u.getHeadImg(),
						mHolder.mIcon, options);
				mHolder.mUserName.setTextColor(context.getResources()
						.getColor(R.color.friends_list_darknamecolor));
				// With a train number the name gets it appended, e.g. remark empty, user name
				// "Li", train "G101" gives "Li(G101次)"; a non-empty remark name is used instead of
				// the user name.
				if (u.getTrainNo() != null && !"".equals(u.getTrainNo()))
				{
					if (u.getRemarkName() == null
							|| "".equals(u.getRemarkName())
							|| u.getRemarkName().length() <= 0)
					{
						mHolder.mUserName.setText(u.getUserName() + "("
								+ u.getTrainNo() + "次)");
					}
					else
					{
						mHolder.mUserName.setText(u.getRemarkName() + "("
								+ u.getTrainNo() + "次)");
					}
				}
				else
				{
					if (u.getRemarkName() == null
							|| "".equals(u.getRemarkName())
							|| u.getRemarkName().length() <= 0)
					{
						mHolder.mUserName.setText(u.getUserName());
					}
					else
					{
						mHolder.mUserName.setText(u.getRemarkName());
					}
				}
				mHolder.mOnlineTag.setTextColor(context.getResources()
						.getColor(R.color.friends_list_graynamecolor));
				mHolder.mOnlineTag.setText(context.getResources().getString(
						R.string.text_sqtz_activity_head_addnearby_isonline));
			}
			else
			{
				// Offline rows record their avatar URL in the tag so the completion callback can
				// check the row still belongs to this user.
				mHolder.mIcon.setTag(u.getHeadImg());
				ImageLoader.getInstance().displayImage(
						
						u.getHeadImg(),
						
						mHolder.mIcon,
						options,
						new ImageLoadingListener()
						{
							@Override
							public void onLoadingStarted(String imageUri,
									View view)
							{

							}

							// On failure the default avatar is reapplied as the icon's background.
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason)
							{
								((ImageView) view)
										.setBackgroundResource(R.drawable.friends_list_defalut_avatar);
							}

							@Override
							public void onLoadingComplete(String url,
									View view, Bitmap loadedImage)
							{
								// Logs the URL and the tag that the match below compares.
								L.i("url:"+url+"]]]tag:"+view.getTag());
								// 只在视图仍对应该地址时显示灰度头像
								if (url.equals(view.getTag()))
								{
									// Example: a row reused for user B before A's image arrives
									// holds B's URL or "", so A's bitmap is dropped; otherwise the
									// loaded color bitmap is replaced by a grayscale copy.
									loadedImage = formatGrayBitmap(loadedImage);
									((ImageView) view)
											.setImageBitmap(loadedImage);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view)
							{

							}
						});
				mHolder.mUserName.setTextColor(context.getResources()
						.getColor(R.color.friends_list_graynamecolor));
				// Offline rows never show a train number; the remark name is used when non-empty,
				// else the user name.
				if (u.getRemarkName() == null
						|| "".equals(u.getRemarkName())
						|| u.getRemarkName().length() <= 0)
				{
					mHolder.mUserName.setText(u.getUserName());
				}
				else
				{
					mHolder.mUserName.setText(u.getRemarkName());
				}
				mHolder.mOnlineTag.setTextColor(context.getResources()
						.getColor(R.color.friends_list_graynamecolor));
				mHolder.mOnlineTag
						.setText(context
								.getResources()
								.getString(
										R.string.text_sqtz_activity_head_addnearby_isoffline));
			}
		}
		return convertView;
	}

	/**
	 * Returns a same-sized ARGB_8888 copy with color removed, or null when given null, which then
	 * clears the icon's image.
	 */
	private Bitmap formatGrayBitmap(Bitmap bitmap)
	{
		if(bitmap!=null)
		{
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		Bitmap grayBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(grayBitmap);
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();

		// Saturation 0 maps each pixel to its luminance, so the copy drawn through this filter is
		// grayscale.
		colorMatrix.setSaturation(0);

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);

		paint.setColorFilter(filter);

		// 绘制图像

		canvas.drawBitmap(bitmap, 0, 0, paint);
		return grayBitmap;
		}else
		{
			return null;
		}

	}

	/**
	 * Cache of a row's three views, stored in the row's tag so recycled rows skip findViewById.
	 */
	class MyHolder
	{
		ImageView mIcon;

		TextView mUserName;

		TextView mOnlineTag;
	}

	private void initImageLoader()
	{
		// Images are cached in memory and on disk; a failed load or an empty URI shows the
		// self_fragment_touxicon drawable instead.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.self_fragment_touxicon)
				.cacheInMemory(true).cacheOnDisk(true).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.self_fragment_touxicon)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

	}
}
