/*
 * Lets the user pick a city, either from a fixed grid or by typing a name and searching. A grid
 * tap returns result code 0 with the name in the "cityname" extra. A successful search returns
 * code 1 and the back button returns code 3. Searches go through GetWeaterInfosAsyncTask, and at
 * most one runs at a time, judged by serchTask's status. Every outcome, including local validation
 * messages, reaches MyHandler, which closes the dialog and then shows a toast or finishes.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.tasks.GetWeaterInfosAsyncTask;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市
 * 
 */
@ContentView(R.layout.activity_serachcityforweather)
public class SerchCityForWeatherActivity extends Activity {
	/**
	 * SERCHING and CAN_NOT_NULL are sent locally by serchCityWeather. The two weather codes come from
	 * GetWeaterInfosAsyncTask.
	 */
	public static final int SERCHING = 0;
	public static final int CAN_NOT_NULL = 1;

	public static final int GETWETHERINFOS_SUCESS = 10011;
	public static final int GETWETHERINFOS_FAIL = 10012;

	@ViewInject(R.id.ib_serchcityforweather_activity_back)
	private ImageButton mBacBtn;
	@ViewInject(R.id.et_serchcityforweather_activity_cityname)
	private EditText mCityName;
	@ViewInject(R.id.ib_serchcityforweather_activity_serchaction)
	private ImageButton mSerchAction;
	@ViewInject(R.id.gv_serchcityforweather_activity_allcitys)
	private GridView mAllCitys;

	/**
	 * Created as a field on the main thread, so task replies and local messages are handled there.
	 */
	private MyHandler mHandler = new MyHandler();
	private Dialog dialog;

	/**
	 * Kept so that its status can block a second search and onDestroy can cancel it.
	 */
	private GetWeaterInfosAsyncTask serchTask;

	/**
	 * The array order defines the grid positions; both the adapter and the click listener index
	 * this array directly.
	 */
	private String[] citys = { "北京", "天津", "广州", "深圳", "厦门", "宁波", "重庆", "贵阳", "上海", "昆明", "桂林", "徐州", "杭州", "合肥", "太原", "郑州",
			"济南", "石家庄", "呼和浩特", "沈阳", "吉林", "大连", "兰州", "乌鲁木齐", "拉萨" };

	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setTitleBarTracefrm();
		initViewsStates();
	}

	/**
	 * 初始化控件状态
	 */
	private void initViewsStates() {
		TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on the keyboard's search action or on an Enter key. The event is null for
				// IME actions, hence the null check. Returning false leaves the editor's default
				// handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Unlike the search button path, a search already running is ignored here
					// without the SERCHING toast.
					if (serchTask == null || serchTask.getStatus() != AsyncTask.Status.RUNNING) {
						serchCityWeather();
					}
				}
				return false;
			}
		};
		mCityName.setOnEditorActionListener(editorActionListener);

		adapter = new MyAdapter();
		mAllCitys.setAdapter(adapter);
		mAllCitys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("cityname", citys[position]);
				// Result code 0 plus "cityname" tells the caller a grid city was chosen, not
				// searched.
				setResult(0, intent);
				finish();
			}
		});
	}

	@OnClick({ R.id.ib_serchcityforweather_activity_back, R.id.ib_serchcityforweather_activity_serchaction })
	public void OnViewsClicked(View v) {
		switch (v.getId()) {
		case R.id.ib_serchcityforweather_activity_back:
			// 返回按钮
			setResult(3);
			finish();
			break;
		case R.id.ib_serchcityforweather_activity_serchaction:
			// 搜索按钮
			serchCityWeather();
			break;
		}
	}

	/**
	 * 校验并查询城市天气
	 */
	private void serchCityWeather() {
		// Only an exactly empty field is rejected; a field holding just " " is still searched.
		if ("".equals(mCityName.getText().toString())) {
			mHandler.sendEmptyMessage(CAN_NOT_NULL);
		} else {
			if (serchTask != null && serchTask.getStatus() == AsyncTask.Status.RUNNING) {
				mHandler.sendEmptyMessage(SERCHING);
			} else {
				// The dialog is shown before execute, so the handler's dismissDialog always finds
				// it when the reply comes.
				showDialog();
				serchTask = new GetWeaterInfosAsyncTask(this, mHandler, mCityName.getText().toString());
				serchTask.execute();
			}
		}
	}

	private void setTitleBarTracefrm() {
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			// Translucent status bar
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_serchcityforweather_activity_title);
			relativeLayout.setPadding(0, getStatusBarHeight() + 5, 0, 0);
		}
	}

	/**
	 * *得到状态栏的高度
	 */
	public int getStatusBarHeight() {
		int result = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			result = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}

	private void showDialog() {
		if (dialog == null) {
			dialog = CommonUtil.createLoadingDialog(this, getString(R.string.text_login_activity_body_logining));
		}
		dialog.show();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.cancel();
	}

	/**
	 * Builds a new list on each call, in the same order as citys.
	 */
	public List<String> getCityNames() {
		List<String> cityNames = new ArrayList<String>();
		for (int i = 0; i < citys.length; i++) {
			cityNames.add(citys[i]);
		}
		return cityNames;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog so it does not outlive the window, and cancels the task with
		// interruption allowed.
		dismissDialog();
		if (serchTask != null) {
			serchTask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key presses bypass super.onKeyDown and report not handled; every other key goes
		// through the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from citys, so grid positions always match array indexes.
			return citys.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns null; callers use citys[position] instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder mHolder;
			// Rows are recycled through the holder stored in the tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				mHolder = new MyHolder();
				convertView = View.inflate(SerchCityForWeatherActivity.this, R.layout.item_cityname, null);
				mHolder.city = (TextView) convertView.findViewById(R.id.tv_item_cityname_name);
				convertView.setTag(mHolder);
			} else {
				mHolder = (MyHolder) convertView.getTag();
			}
			mHolder.city.setText(citys[position]);
			return convertView;
		}

		class MyHolder {
			TextView city;
		}

	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before every case, so each outcome clears the dialog; it does nothing when no
			// dialog is showing.
			dismissDialog();
			switch (msg.what) {
			case SERCHING:
				T.showShort(SerchCityForWeatherActivity.this, R.string.h_serchcityforweather_activity_body_serching);
				break;
			case CAN_NOT_NULL:
				T.showShort(SerchCityForWeatherActivity.this, R.string.h_serchcityforweather_activity_body_cantnull);
				break;
			case GETWETHERINFOS_SUCESS:
				setResult(1);
				finish();
				break;
			case GETWETHERINFOS_FAIL:
				// Expects msg.obj to be the failure text as a CharSequence; any other type fails
				// the cast.
				T.showShort(SerchCityForWeatherActivity.this, (CharSequence) msg.obj);
				break;
			default:
				break;
			}
		}
	}
}
