/*
 * Crops the image named by the incoming "path" extra to its largest centred square and shows it.
 * On confirm it writes the square as a PNG under gtonline/cache on external storage and returns
 * that file's path as the result. The crop is computed once in onCreate and kept in clipBitmap for
 * the confirm handler.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.elvavia.gtonline.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：把传入"path"的图片居中裁成正方形，确定后存到gtonline/cache下，以"path"返回
 */
@ContentView(R.layout.activity_clip)
public class ClipActivity extends Activity {

	/** 裁剪后的图片 */
	@ViewInject(R.id.iv_clip_activity_image)
	private ImageView mImage;
	private Bitmap clipBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		Bitmap bitmap = SelfInfosActivity.getLoacalBitmap(getIntent().getStringExtra("path"));
		// An unreadable path gives a null bitmap, and the activity closes without setting a
		// result.
		if (bitmap == null) {
			finish();
			return;
		}
		// Example: a 400x300 image gives size 300, a left offset of (400-300)/2 = 50 and a top
		// offset of 0, so the middle 300x300 is kept.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		clipBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		mImage.setImageBitmap(clipBitmap);
	}

	@OnClick({ R.id.ib_clip_activity_backbtn, R.id.tv_clip_activity_ok })
	public void onViewsClicked(View v) {
		switch (v.getId()) {
		case R.id.ib_clip_activity_backbtn:
			finish();
			break;
		case R.id.tv_clip_activity_ok:
			// The millisecond timestamp in the name gives each confirm its own file.
			File file = new File(Environment.getExternalStorageDirectory() + "/gtonline/cache/", "clip_" + System.currentTimeMillis() + ".png");
			try {
				FileOutputStream out = new FileOutputStream(file);
				clipBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				// RESULT_OK and the path are set only after the write succeeds; on IOException the
				// activity still finishes, and the caller sees RESULT_CANCELED.
				setResult(RESULT_OK, new Intent().putExtra("path", file.getPath()));
			} catch (IOException e) {
				e.printStackTrace();
			}
			finish();
			break;
		}
	}
}
