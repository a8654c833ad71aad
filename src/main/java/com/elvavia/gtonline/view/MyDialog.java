package com.elvavia.gtonline.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义对话框（TrainInfosFragment 只声明了此类型的字段）
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
	}
}
