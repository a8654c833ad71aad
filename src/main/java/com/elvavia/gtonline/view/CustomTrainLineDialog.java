package com.elvavia.gtonline.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.adapter.SelectTrainLineAdapter;

/**
 * 选择车次的对话框：列出模糊查询到的车次号，点中一个后把车次号（what 2）发给handler
 */
public class CustomTrainLineDialog extends Dialog {

	/** 选中车次的消息，与TrainInfosFragment的SERCH_LINE_INFOS一致 */
	private static final int SERCH_LINE_INFOS = 2;

	public CustomTrainLineDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String[] names;
		private Handler mHandler;
		private String title;

		public Builder(Context context, String[] names, Handler mHandler) {
			this.context = context;
			this.names = names;
			this.mHandler = mHandler;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public CustomTrainLineDialog create() {
			CustomTrainLineDialog dialog = new CustomTrainLineDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_trainlinenames);
			((TextView) dialog.findViewById(R.id.tv_dialog_trainlinenames_title)).setText(title);
			ListView list = (ListView) dialog.findViewById(R.id.lv_dialog_trainlinenames_list);
			list.setAdapter(new SelectTrainLineAdapter(context, names));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mHandler.obtainMessage(SERCH_LINE_INFOS, names[position]).sendToTarget();
				}
			});
			return dialog;
		}
	}
}
