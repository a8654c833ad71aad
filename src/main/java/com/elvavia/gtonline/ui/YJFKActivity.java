/*
 * Collects user feedback through a list of preset problems fetched from the server, each with a
 * checkbox, plus a free-text box and a submit button added as the list footer. onCreate starts
 * GetYJFKProblemsAsyncTask behind a loading dialog, and its result arrives in MyHandler, which
 * builds MyAdapter and attaches the footer. A submit needs at least one checked item or non-blank
 * text. It then sends the joined checked positions and the text through SendYJFKAsyncTask, again
 * behind the dialog. Every handler message closes the dialog first, and a successful send closes
 * the screen.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.entity.Problems;
import com.elvavia.gtonline.tasks.GetYJFKProblemsAsyncTask;
import com.elvavia.gtonline.tasks.SendYJFKAsyncTask;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.L;
import com.elvavia.gtonline.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 *@FileName: YJFKActivity.java
 *
 *@Description: 此活动提供用户意见反馈操作
 *
 */
@ContentView(R.layout.activity_yijianfankui)
public class YJFKActivity extends Activity {

	/**
	 * 返回按钮
	 */
	@ViewInject(R.id.ib_yijianfankui_activity_backbtn)
	private ImageButton mBackBtn;
	/**
	 * 意见问题
	 */
	@ViewInject(R.id.iv_yijianfankui_activity_problems)
	private ListView mProblems;
	/**
	 * 问题反馈框脚布局
	 */
	private View footer;
	/**
	 * 问题反馈信息，提交按钮
	 */
	private Button mSubmit;
	/**
	 * This view lives in the footer, not the activity layout, so it is found only after the footer
	 * is inflated in initViewsStates.
	 */
	private EditText mInfos;
	/**
	 * 加载进度对话框
	 */
	private Dialog dialog;

	/**
	 * 异步任务对象
	 */
	private GetYJFKProblemsAsyncTask task;

	/**
	 * 异步请求到后的handler标识符
	 */
	public static final int GETYJFKPROBLEMS_SUCESS = 69001;
	public static final int GETYJFKPROBLEMS_FAIL = 69002;
	/**
	 * Posted locally when submit is pressed with nothing checked and no text; the other codes come
	 * from the two tasks, and their failure messages carry display text in msg.obj.
	 */
	public static final int INPUT_IS_ERROR = 0;
	public static final int SENDYJFK_SUCESS = 70011;
	public static final int SENDYJFK_FAIL = 70012;
	// 返回的问题列表
	private List<Problems> mProblem;
	/**
	 * Created during field initialization on the main thread, so task results are handled on the
	 * UI thread.
	 */
	private MyHandler mHandler = new MyHandler();
	/**
	 * 问题适配器对象
	 */
	private MyAdapter adapter;
	// 异步存储反馈信息对象
	private SendYJFKAsyncTask fkTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setTitleBarTracefrm();
		// Starts the problem request first; the footer is built right after, but it only appears
		// once the list arrives.
		initViewsStates();
	}

	@OnClick({ R.id.ib_yijianfankui_activity_backbtn })
	public void onViewsClicked(View v) {
		switch (v.getId()) {
		case R.id.ib_yijianfankui_activity_backbtn:
			// 销毁当前活动
			finish();
			break;
		}
	}

	private void initViewsStates() {
		// 获取意见反模板问题;
		getYjfkProblems();
		// item列表脚布局, 反馈数据输入框，意见提交按钮
		footer = View.inflate(this, R.layout.footer_item_problemfankui, null);
		mInfos = (EditText) footer.findViewById(R.id.et_footer_item_infos);
		mSubmit = (Button) footer.findViewById(R.id.bt_footer_item_submit);
		// 反馈发送到服务器
		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检测输入是是否符合规范，至少有一个
				if (checkInput()) {
					// A press while a send is RUNNING does nothing, so only one submission is in
					// flight at a time; a finished task is replaced because an AsyncTask runs only
					// once.
					L.i("提交反馈意见");
					// 如果没有在请求数据则重新请求
					if (fkTask == null
							|| fkTask.getStatus() != AsyncTask.Status.RUNNING) {
						// 弹出进度对话框
						showDialog();
						// The text and the checked positions are read at press time; for example,
						// checked positions 0 and 2 give "0,2".
						String id = getYJids();
						// 发送异步到服务器
						fkTask = new SendYJFKAsyncTask(YJFKActivity.this, id,
								mInfos.getText().toString(), mHandler);
						fkTask.execute();
					}
				} else {
					// Sent through the handler so the toast follows the same path as the task
					// results; dismissDialog there finds no open dialog and does nothing.
					mHandler.sendEmptyMessage(INPUT_IS_ERROR);
				}
			}
		});
	}
	
	/**
	 * 获取反馈选中的问题id
	 * @return
	 */
	private String getYJids(){
		String id = "";
		// The list holds row positions as strings, in the order they were checked; with no adapter
		// the result is "".
		if(adapter != null && adapter.getCheckedNums() != null){
			int size = adapter.getCheckedNums().size();
			for(int i = 0;i<size;i++){
				// A comma follows every entry except the last; for example, ["1","3","4"] gives
				// "1,3,4", a single entry gives "1", and none gives "".
				if(i<size-1){
					id += adapter.getCheckedNums().get(i)+",";
				}else{
					id += adapter.getCheckedNums().get(i);
				}
			}
			return id;
		}
		return id;
	}

	/**
	 * 检验输入是否存在或符合规范
	 * 
	 * @return
	 */
	private boolean checkInput() {
		// Either condition is enough: a checked problem with empty text passes, and so does text
		// with nothing checked, but whitespace-only text alone fails.
		if ((adapter != null && adapter.getCheckedNums() != null && adapter
				.getCheckedNums().size() > 0)
				|| (mInfos.getText().toString().trim() != null && mInfos
						.getText().toString().trim().length() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取问题反馈列表，异步请求
	 */
	private void getYjfkProblems() {
		// 如果没有在请求数据则请求数据,为了防止多次请求
		if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
			// 开启进度对话框
			showDialog();
			// The dialog is shown before the task starts and is closed by whichever message the
			// task posts back.
			task = new GetYJFKProblemsAsyncTask(this, mHandler);
			task.execute();
		}
	}

	/**
	 * 为了美观此处设置透明状态栏
	 */
	private void setTitleBarTracefrm() {
		// 设置透明状态栏,这个只支持4.4及以上版本
		if (Build.VERSION.SDK_INT > 18) {
			// 透明状态栏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 透明导航栏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// Pads the title by the status bar height plus 5 px on API 19 and up, where the status
			// bar is translucent.
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_yijianfankui_activity_title);
			// 设置距离上方样式
			relativeLayout.setPadding(0, getStatusBarHeight() + 5, 0, 0);
		}
	}

	/**
	 * 获取状态栏高度
	 * 
	 * @return
	 */
	public int getStatusBarHeight() {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, sbar = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			// Resolves the reflected id to pixels; any failure is printed and gives 0.
			sbar = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return sbar;
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 其余操作都需要关闭对话框
			dismissDialog();
			switch (msg.what) {
			// 请求成功后
			case GETYJFKPROBLEMS_SUCESS:
				// 设置反馈列表
					mProblem = (List<Problems>) msg.obj;
					// With a null list nothing is set, not even the footer, so the text box and
					// submit button never appear.
					if (mProblem != null) {
						adapter = new MyAdapter();
						mProblems.setAdapter(adapter);
						// 添加反馈脚布局
						mProblems.addFooterView(footer);
					}
				break;
			// 请求失败
			case GETYJFKPROBLEMS_FAIL:
				T.showShort(YJFKActivity.this, (CharSequence)msg.obj);
				break;
			// 输入数据为空
			case INPUT_IS_ERROR:
				T.showShort(YJFKActivity.this, R.string.text_yijianfankui_activity_fankui_inputerror);
				break;
			// 提交成功
			case SENDYJFK_SUCESS:
				T.showShort(YJFKActivity.this, R.string.text_yijianfankui_activity_fankui_submitsucess);
				// A successful send closes the screen, while a failure keeps it open with the
				// typed text intact.
				finish();
				break;
			// 提交失败
			case SENDYJFK_FAIL:
				T.showShort(YJFKActivity.this, (CharSequence)msg.obj);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 问题反馈列表适配器，组装数据
	 *
	 */
	class MyAdapter extends BaseAdapter {

		// 存放选中的问题编号
		private ArrayList<String> mCheckedNums = new ArrayList<String>();

		@Override
		public int getCount() {
			// Counts problem rows only; the footer is added by the ListView and is not counted
			// here.
			return mProblem != null ? mProblem.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Rows read mProblem by position directly, so getItem is not relied on.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// 数据对象
			Problems pb = mProblem.get(position);
			// 布局对象
			View view = View.inflate(YJFKActivity.this,
					R.layout.item_yijianfankui, null);
			// A new row is inflated on every call and convertView is not reused, so each row gets
			// a fresh checkbox and listener.
			TextView mPr = (TextView) view
					.findViewById(R.id.tv_item_yijianfankui_problem_miaoshu);
			CheckBox mCb = (CheckBox) view
					.findViewById(R.id.cb_item_yijianfankui_problem_checkbox);
			// 组装数据
			// 问题描述
			mPr.setText(pb.getContent());
			// 是否被选中问题框
			mCb.setChecked(mCheckedNums.contains(position + ""));
			// The checked state is restored before the listener is attached, so restoring it does
			// not add the position a second time.
			mCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						mCheckedNums.add(position + "");
					} else {
						// Because the argument is a String, this calls remove(Object), which drops
						// the matching entry rather than an index.
						mCheckedNums.remove(position + "");
					}
					L.i("选中的条目：" + mCheckedNums);
				}
			});
			return view;
		}
		
		/**
		 * 返回子条目中选中的问题id
		 * @return
		 */
		public ArrayList<String> getCheckedNums() {
			// Returns the live list, so getYJids and checkInput see every change made since.
			return mCheckedNums;
		}
	}
	
	/**
	 * 显示进度对话框
	 */
	private void showDialog() {
		// The dialog is built once and reused, and showing it again while it is open is skipped.
		if (dialog == null)
			dialog = CommonUtil.createLoadingDialog(YJFKActivity.this,
					getString(R.string.text_login_activity_body_logining), true);
		if (!dialog.isShowing())
			dialog.show();
	}

	/**
	 * 关闭加载对话框
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			// Checked for null and visibility first, so it is harmless when the dialog was never
			// shown.
			dialog.cancel();
		}
	}

}
