package com.elvavia.gtonline.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.AppVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：提示有新版本，确认后带进度对话框下载apk，下载完交给系统安装
 */
public class UpdateManager {

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private Context mContext;
	private String apkUrl;
	private AppVersion version;
	private ProgressDialog downloadDialog;
	private File apkFile;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				downloadDialog.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				T.showShort(mContext, R.string.text_updatemanager_downloadfail);
				break;
			}
		}
	};

	public UpdateManager(Context context, String apkUrl, AppVersion version) {
		this.mContext = context;
		this.apkUrl = apkUrl;
		this.version = version;
	}

	/**
	 * 提示有新版本
	 */
	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.text_updatemanager_title)
				.setMessage(mContext.getString(R.string.text_updatemanager_message, version.getApkVersion()))
				.setPositiveButton(R.string.text_updatemanager_update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton(R.string.text_updatemanager_later, null)
				.show();
	}

	private void showDownloadDialog() {
		downloadDialog = new ProgressDialog(mContext);
		downloadDialog.setTitle(R.string.text_updatemanager_downloading);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setMax(100);
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		apkFile = new File(mContext.getExternalFilesDir(null), "gtonline.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					int count = 0, n;
					while ((n = is.read(buf)) != -1) {
						fos.write(buf, 0, n);
						count += n;
						if (length > 0) {
							mHandler.obtainMessage(DOWN_UPDATE, count * 100 / length, 0).sendToTarget();
						}
					}
					fos.close();
					is.close();
					mHandler.sendEmptyMessage(DOWN_OVER);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(DOWN_FAIL);
				}
			}
		}).start();
	}

	/**
	 * 交给系统安装
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

}
