/*
 * Shows news grouped by category. onCreate starts GetNewsTypeAsyncTask, and MyHandler receives
 * each task's result code on the main thread. When the categories arrive, the handler fills the
 * horizontal navigation and requests the latest news for the first category. Tapping a category,
 * pulling down or pulling up each starts another task whose reply returns through the same
 * handler. AppRunTempStates.newsTypes and AppRunTempStates.news, a map keyed by category type, are
 * filled outside this class and read here, with typeid selecting the current entry. The loading
 * dialog is shown before each request and is closed only in the handler.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.adapter.MyRefreshViewAdapter;
import com.elvavia.gtonline.adapter.NavigationAdapter;
import com.elvavia.gtonline.entity.News;
import com.elvavia.gtonline.entity.NewsTypes;
import com.elvavia.gtonline.tasks.GetMoreNewsAsyncTask;
import com.elvavia.gtonline.tasks.GetNewNewsAsyncTask;
import com.elvavia.gtonline.tasks.GetNewsTypeAsyncTask;
import com.elvavia.gtonline.tasks.GetUserInfosAsyncTask;
import com.elvavia.gtonline.tasks.RegistUserInfosAsyncTask;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.CommonUtil;
import com.elvavia.gtonline.utils.T;
import com.elvavia.gtonline.view.NavigationHorizontalScrollView;
import com.elvavia.gtonline.view.PullToRefreshLayout;
import com.elvavia.gtonline.view.PullableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 新闻模块
 */
@ContentView(R.layout.activity_news)
public class NewsActivity extends Activity {
	/**
	 * These are the msg.what values that the tasks post to mHandler; each SUCESS/FAIL pair belongs
	 * to one kind of request.
	 */
	public static final int GETNEWSTYPE_SUCESS = 60001;
	public static final int GETNEWSTYPE_FAIL = 60002;
	public static final int GETNEWSNEW_SUCESS = 70001;
	public static final int GETNEWSNEW_FAIL = 70002;
	public static final int GETMORENEWS_SUCESS = 80001;
	public static final int GETMORENEWS_FAIL = 80002;

	@ViewInject(R.id.prl_news_activity_contrainer)
	private PullToRefreshLayout contraner;
	@ViewInject(R.id.lv_news_activity_newslist)
	private PullableListView mListView;
	@ViewInject(R.id.nhs_news_activity_horizontal_scrollview)
	private NavigationHorizontalScrollView mTypesView;
	@ViewInject(R.id.iv_news_activity_pre)
	private ImageView mPre;
	@ViewInject(R.id.iv_news_activity_next)
	private ImageView mForward;
	@ViewInject(R.id.ib_news_activity_backbtn)
	private ImageButton mBacBtn;

	private Intent intent;
	/**
	 * Created during field initialisation, which runs on the main thread, so the Handler binds to
	 * the main looper and handleMessage may touch views.
	 */
	private MyHandler mHandler = new MyHandler();

	private RegistUserInfosAsyncTask registTask;
	private GetUserInfosAsyncTask userTask;
	private GetNewsTypeAsyncTask newstypeTask;
	private GetNewNewsAsyncTask newsTask;
	private GetMoreNewsAsyncTask moreNewsTask;

	private Dialog dialog;
	private List<NewsTypes> navs;
	private NavigationAdapter adapter;
	private MyRefreshViewAdapter newsAdapter;
	/**
	 * Current category key into AppRunTempStates.news. It is null until GETNEWSTYPE_SUCESS sets
	 * it, and it changes on every navigation click. Refresh, load-more and item clicks all read
	 * it.
	 */
	private String typeid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: @ContentView sets the layout and the @ViewInject fields are filled here,
		// and setTitleBarTracefrm and initViewsState both use those views.
		ViewUtils.inject(this);
		setTitleBarTracefrm();
		// The category result comes back later through the handler, so the listeners registered
		// just after this call are already in place when it arrives.
		getNewsTypes();
		initViewsState();
	}

	/**
	 * 获取新闻分类数据
	 */
	private void getNewsTypes() {
		showDialog();
		newstypeTask = new GetNewsTypeAsyncTask(this, mHandler);
		newstypeTask.execute();
	}

	/**
	 * 初始化控件状态
	 */
	private void initViewsState() {
		mTypesView.setImageView(mPre, mForward);
		mTypesView.setOnNavigationItemClickListener(new NavigationHorizontalScrollView.OnNavigationItemClickListener() {
			@Override
			public void click(int position) {
				// The position indexes the same list the NavigationAdapter was built from in
				// GETNEWSTYPE_SUCESS.
				typeid = AppRunTempStates.newsTypes.get(position).getType();
				getNewNews(typeid);
			}
		});

		// 下拉刷新
		contraner.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				refrishNews(typeid);
				// The pull indicator is closed at once, without waiting for the task; the loading
				// dialog covers the wait instead.
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				getMoreNews(typeid);
				pullToRefreshLayout.refreshFinish(0);
			}
		});

		// ListView 点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps into the current category's list, which is the list the
				// adapter received in GETNEWSNEW_SUCESS.
				News newsTemp = AppRunTempStates.news.get(typeid).get(position);
				intent = new Intent(NewsActivity.this, ShowNewsActivity.class);
				intent.putExtra("url", newsTemp.getUrl());
				startActivity(intent);
			}
		});
	}

	/**
	 * 其他接口测试取数据
	 */
	private void getData() {
		// 获取用户信息
		userTask = new GetUserInfosAsyncTask(this, mHandler);
		userTask.execute();

		// 注册
		registTask = new RegistUserInfosAsyncTask(this, "张三", mHandler);
		registTask.execute();

		// 获取新闻分类
		newstypeTask = new GetNewsTypeAsyncTask(this, mHandler);
		newstypeTask.execute();

		// 获取新闻最新
		newsTask = new GetNewNewsAsyncTask(this, mHandler, "hot", "2015-08-20 15:59:36", "10");
		newsTask.execute();

		// 获取更多新闻
		moreNewsTask = new GetMoreNewsAsyncTask(this, mHandler, "hot", "2015-08-20 15:59:36", "10");
		moreNewsTask.execute();
	}

	@OnClick({ R.id.ib_news_activity_backbtn })
	public void onViewsClicked(View v) {
		switch (v.getId()) {
		case R.id.ib_news_activity_backbtn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取最新新闻
	 * 
	 * @param typeid
	 */
	private void getNewNews(String typeid) {
		showDialog();
		// Passes an empty begin time, where refresh passes the newest item's time. Pages hold 10
		// items.
		newsTask = new GetNewNewsAsyncTask(this, mHandler, typeid, "", "10");
		newsTask.execute();
	}

	/**
	 * 获取更多
	 * 
	 * @param typeid
	 */
	private void getMoreNews(String typeid) {
		// Does nothing until the category has a non-empty list. With 10 loaded items, the time of
		// item 9, the oldest at the bottom, becomes the begin time for the next page.
		List<News> tempList = AppRunTempStates.news.get(typeid);
		if (tempList != null && tempList.size() > 0) {
			showDialog();
			String begintime = tempList.get(tempList.size() - 1).getTime();
			moreNewsTask = new GetMoreNewsAsyncTask(this, mHandler, typeid, begintime, "10");
			moreNewsTask.execute();
		}
	}

	/**
	 * 刷新数据
	 * @param typeid
	 */
	private void refrishNews(String typeid) {
		List<News> tempList = AppRunTempStates.news.get(typeid);
		if (tempList != null && tempList.size() > 0) {
			showDialog();
			// Refresh uses item 0, the top of the list, as the begin time. With no list loaded
			// yet, a pull-down starts no request.
			String begintime = tempList.get(0).getTime();
			newsTask = new GetNewNewsAsyncTask(this, mHandler, typeid, begintime, "10");
			newsTask.execute();
		}
	}

	private void showDialog() {
		// One dialog is created lazily and reused, and isShowing stops a second show while a
		// chained request is still running.
		if (dialog == null)
			dialog = CommonUtil.createLoadingDialog(this, getString(R.string.text_login_activity_body_logining));
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.cancel();
	}

	private void setTitleBarTracefrm() {
		// Only API 19 and above get the translucent bars. The title is padded by the status bar
		// height plus 5 px so it is not drawn under the bar.
		if (Build.VERSION.SDK_INT > 18) {
			Window window = getWindow();
			// Translucent status bar
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_news_activity_title);
			relativeLayout.setPadding(0, getStatusBarHeight() + 5, 0, 0);
		}
	}

	/**
	 * *得到状态栏的高度
	 */
	public int getStatusBarHeight() {
		int result = 0;
		try {
			// Reads the status_bar_height resource id from the framework's internal R$dimen by
			// reflection. Any failure is caught and 0 is returned, so the padding falls back to 5.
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

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETNEWSTYPE_SUCESS:
				adapter = new NavigationAdapter(AppRunTempStates.newsTypes, NewsActivity.this);
				mTypesView.setAdapter(adapter);
				// Defaults to the first category, which requires a non-empty newsTypes. The dialog
				// shown by getNewsTypes is left open here and is closed by the GETNEWSNEW reply.
				typeid = AppRunTempStates.newsTypes.get(0).getType();
				newsTask = new GetNewNewsAsyncTask(NewsActivity.this, mHandler, typeid, "", "10");
				newsTask.execute();
				break;
			case GETNEWSTYPE_FAIL:
				dismissDialog();
				T.showShort(NewsActivity.this, R.string.t_news_activity_body_getnewsfail);
				break;

			case GETNEWSNEW_SUCESS:
				dismissDialog();
				// The adapter is rebuilt for the current category's list each time, which replaces
				// whatever list was shown before.
				newsAdapter = new MyRefreshViewAdapter(NewsActivity.this, AppRunTempStates.news.get(typeid));
				mListView.setAdapter(newsAdapter);
				break;
			case GETNEWSNEW_FAIL:
				dismissDialog();
				break;

			case GETMORENEWS_SUCESS:
				dismissDialog();
				// Only redraws the existing adapter, so appended items appear only if they went
				// into the list object that adapter was built with.
				if (newsAdapter != null) {
					newsAdapter.notifyDataSetChanged();
				}
				break;
			case GETMORENEWS_FAIL:
				dismissDialog();
				break;

			default:
				break;
			}
		}
	}
}
