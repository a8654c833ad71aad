/*
 * Robolectric tests walk the secondary screens: about and version check, feedback, business
 * contact, websites, more actions, app downloads and mail lists. Each test builds its screen,
 * performs the user's taps, and checks the intent that was started, the toast shown, or the list
 * contents loaded from TestBackend. Login state is set directly with SPUtils.put of "uid", where
 * an empty uid means logged out. Waits on asynchronous loads use TestBackend.await with a
 * condition.
 */
package com.elvavia.gtonline;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavia.gtonline.ui.AboutGTonlineActivity;
import com.elvavia.gtonline.ui.AddNewMailActivity;
import com.elvavia.gtonline.ui.BusenissActivity;
import com.elvavia.gtonline.ui.DownLoadAppActivity;
import com.elvavia.gtonline.settings.ConstantStrings;
import com.elvavia.gtonline.ui.LoginActivity;
import com.elvavia.gtonline.ui.MailsActivity;
import com.elvavia.gtonline.ui.MoreActionsActivity;
import com.elvavia.gtonline.ui.ShowNewsActivity;
import com.elvavia.gtonline.ui.WebSitesActivity;
import com.elvavia.gtonline.ui.YJFKActivity;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.SPUtils;
import com.elvavia.gtonline.view.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Removes and returns the oldest started activity not yet read. Each call consumes one, so the
	 * order of calls must follow the order of taps.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutOpensPagesAndInstallsNewVersion() throws Exception {
		AboutGTonlineActivity about = Robolectric.buildActivity(AboutGTonlineActivity.class).setup().get();
		assertEquals("当前版本：V1.0", text(about.getWindow().getDecorView(), R.id.tv_aboutgtonline_activity_version));
		// The click sits inside the condition, so each check taps again until the page address has
		// loaded and a screen is started.
		TestBackend.await(() -> {
			about.findViewById(R.id.ll_aboutgtonline_activity_sysm).performClick();
			return shadowOf(app).peekNextStartedActivity() != null;
		});
		Intent notes = next();
		assertEquals(ShowNewsActivity.class.getName(), notes.getComponent().getClassName());
		assertTrue(notes.getStringExtra("url").endsWith("/html/intro.html"));
		about.findViewById(R.id.ll_aboutgtonline_activity_yjfk).performClick();
		assertEquals(YJFKActivity.class.getName(), next().getComponent().getClassName());
		about.findViewById(R.id.ll_aboutgtonline_activity_business).performClick();
		assertEquals(BusenissActivity.class.getName(), next().getComponent().getClassName());

		// The update check shows a dialog; confirming it downloads the package and then starts an
		// install view.
		about.findViewById(R.id.ll_aboutgtonline_activity_checkversion).performClick();
		TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestBackend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Reading the bytes as ISO-8859-1 maps each byte to one character. A "PK" start is the zip
		// signature that every APK has, so the whole download was saved.
		assertTrue(new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "ISO-8859-1").startsWith("PK"));

		// versions compare by number: 10.0 is newer than the server's 2
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "10.0";
		about.findViewById(R.id.ll_aboutgtonline_activity_checkversion).performClick();
		TestBackend.await(() -> app.getString(R.string.text_selfcenter_frgment_body_isnewversion).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedbackSubmitsTickedProblemAndText() {
		// Feedback is sent for user 3.
		SPUtils.put(app, "uid", "3");
		YJFKActivity activity = Robolectric.buildActivity(YJFKActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.iv_yijianfankui_activity_problems);
		// The adapter is set when the problems load, and child views exist only after layout, so
		// both are awaited before rows are read.
		TestBackend.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
		assertEquals("页面加载太慢", text(list.getChildAt(1), R.id.tv_item_yijianfankui_problem_miaoshu));
		list.getChildAt(1).findViewById(R.id.cb_item_yijianfankui_problem_checkbox).performClick();
		// the row drawn again, as after a scroll, keeps its tick
		assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.cb_item_yijianfankui_problem_checkbox)).isChecked());
		((TextView) activity.findViewById(R.id.et_footer_item_infos)).setText("希望多些音乐");
		// A ticked problem plus text is sent, and the screen closes only after the server accepts
		// it.
		activity.findViewById(R.id.bt_footer_item_submit).performClick();
		TestBackend.await(activity::isFinishing);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFeedbackRefused() {
		YJFKActivity activity = Robolectric.buildActivity(YJFKActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.iv_yijianfankui_activity_problems);
		TestBackend.await(() -> list.getAdapter() != null);
		// With nothing ticked and no text, submitting is refused locally.
		activity.findViewById(R.id.bt_footer_item_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请选择问题或填写意见", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void businessShowsContactUnderBanner() {
		BusenissActivity activity = Robolectric.buildActivity(BusenissActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		ImageView banner = activity.findViewById(R.id.iv_buseniss_activity_banner);
		// Contact texts and the banner image load separately, so both are awaited before the email
		// is checked.
		TestBackend.await(() -> "400-000-0000".equals(text(root, R.id.tv_buseniss_activity_tel)) && banner.getDrawable() != null);
		assertEquals("service@example.com", text(root, R.id.tv_buseniss_activity_email));
	}

	@Test
	public void websitesOpenInBrowser() {
		WebSitesActivity activity = Robolectric.buildActivity(WebSitesActivity.class).setup().get();
		// Each button starts a browser view; the addresses are joined in button order, each
		// followed by a space.
		int[] ids = {R.id.ib_websites_activity_video, R.id.ib_websites_activity_tonews, R.id.ib_websites_activity_toweather,
				R.id.ib_websites_activity_music, R.id.ib_websites_activity_trainlocation, R.id.ib_websites_activity_gxdz};
		StringBuilder urls = new StringBuilder();
		for (int id : ids) {
			activity.findViewById(id).performClick();
			Intent intent = next();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			urls.append(intent.getDataString()).append(' ');
		}
		assertEquals("http://www.airchina.com.cn/ http://www.csair.com http://www.ceair.com http://www.hnair.com/ "
				+ "http://www.juneyaoair.com/ http://kn.ceair.com ", urls.toString());
	}

	@Test
	public void moreActionsNeedLoginThenOpenTheirPages() {
		// An empty uid means logged out.
		SPUtils.put(app, "uid", "");
		// The on-train flag is static, so it is reset in finally to keep it from carrying into
		// later tests.
		AppRunTempStates.isOnTrain = true;
		try {
			MoreActionsActivity activity = Robolectric.buildActivity(MoreActionsActivity.class).setup().get();
			// While on the train, the app download entry is shown.
			assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_moreactions_activity_appdown).getVisibility());
			activity.findViewById(R.id.ib_moreactions_activity_12306).performClick();
			// A logged-out tap on this entry opens the login screen instead of its page.
			assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
			SPUtils.put(app, "uid", "1");
			activity.findViewById(R.id.ib_moreactions_activity_website).performClick();
			assertEquals(WebSitesActivity.class.getName(), next().getComponent().getClassName());
			activity.findViewById(R.id.ib_moreactions_activity_12306).performClick();
			assertEquals(ConstantStrings.T_12306_URL, next().getDataString());
			activity.findViewById(R.id.ib_moreactions_activity_appdown).performClick();
			assertEquals(DownLoadAppActivity.class.getName(), next().getComponent().getClassName());
			// The tap is repeated inside the condition until the intro address has loaded from the
			// backend and a screen starts.
			TestBackend.await(() -> {
				activity.findViewById(R.id.ib_moreactions_activity_introduction).performClick();
				return shadowOf(app).peekNextStartedActivity() != null;
			});
			assertTrue(next().getStringExtra("url").endsWith("/html/intro.html"));
		} finally {
			AppRunTempStates.isOnTrain = false;
		}
	}

	@Test
	public void appsListedPagedAndDownloaded() {
		DownLoadAppActivity activity = Robolectric.buildActivity(DownLoadAppActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lv_downloadapp_activity_newslist);
		PullToRefreshLayout container = activity.findViewById(R.id.prl_downloadapp_activity_contrainer);
		// The first page holds 10 apps.
		TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		// The horizontal scroll view's first child holds the type buttons; child 1 is the first
		// real type after the all entry.
		ViewGroup types = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.nhs_downloadapp_activity_horizontal_scrollview)).getChildAt(0);
		assertEquals("游戏", ((TextView) types.getChildAt(1)).getText().toString());
		// load more twice: the second asks for page 3 (nothing) and leaves 11 apps, none repeated
		for (int i = 0; i < 2; i++) {
			ListAdapter before = list.getAdapter();
			// Selecting the last row and then idling puts the list at its end, which the
			// pull-to-load-more needs.
			list.setSelection(before.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
			// A negative offset pulls up to load more. Each load sets a new adapter, which is what
			// the test waits for.
			TestBackend.pull(container, -400);
			TestBackend.await(() -> list.getAdapter() != before);
			assertEquals(11, list.getAdapter().getCount());
		}
		types.getChildAt(1).performClick();
		// Choosing that type reloads the list with its 2 apps.
		TestBackend.await(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("消消乐", text(row, R.id.tv_item_appdownload_name));
		assertEquals("300次", text(row, R.id.tv_item_appdownload_count));
		row.findViewById(R.id.bt_item_appdownload_download).performClick();
		// The download button opens a browser view of the app's package address.
		assertTrue(next().getDataString().endsWith("/apk/a4.apk"));
		// The outer wait repeats a downward pull to refresh until the first app's count reads one
		// higher, 301. This shows the download was counted on the server.
		TestBackend.await(() -> {
			ListAdapter before = list.getAdapter();
			TestBackend.pull(container, 400);
			TestBackend.await(() -> list.getAdapter() != before);
			return "301次".equals(text(list.getAdapter().getView(0, null, list), R.id.tv_item_appdownload_count));
		});
	}

	@Test
	public void mailsListedOpenedAndDeleted() {
		// User 2 has one saved mailbox on the server; the public list is always shown.
		SPUtils.put(app, "uid", "2");
		MailsActivity activity = Robolectric.buildActivity(MailsActivity.class).setup().get();
		ListView pub = activity.findViewById(R.id.lv_mails_activity_allmails);
		ListView self = activity.findViewById(R.id.lv_mails_activity_selfmails);
		// Waiting for one laid-out row in the user's list means the server data has arrived.
		TestBackend.await(() -> self.getAdapter() != null && self.getChildCount() == 1);
		assertEquals("网易163邮箱", text(pub.getChildAt(0), R.id.tv_item_mails_locmail_name));
		pub.performItemClick(pub.getChildAt(1), 1, 1);
		assertEquals("https://mail.qq.com/", next().getDataString());
		assertEquals("新浪邮箱", text(self.getChildAt(0), R.id.tv_item_mails_locmail_name));
		self.performItemClick(self.getChildAt(0), 0, 0);
		assertEquals("http://mail.sina.com.cn", next().getDataString());
		activity.findViewById(R.id.bt_item_stationname_add).performClick();
		assertEquals(AddNewMailActivity.class.getName(), next().getComponent().getClassName());

		View row = self.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		// A touch down at x 300 and up at x 20, on the same row height, is a swipe left that
		// slides the row to show its delete view.
		self.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		self.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// After the swipe, the row's second child is the delete button.
		TextView delete = (TextView) ((ViewGroup) self.getChildAt(0)).getChildAt(1);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		// Deleting asks for confirmation first; the row goes away only after the server removes
		// it.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestBackend.await(() -> self.getAdapter().getCount() == 0);
	}

	@Test
	public void addedMailShowsInList() {
		// User 4 starts with no saved mailboxes, so the new one is the only row.
		SPUtils.put(app, "uid", "4");
		// The controller is kept so the list screen can be paused and resumed later.
		ActivityController<MailsActivity> mails = Robolectric.buildActivity(MailsActivity.class).setup();
		ListView self = mails.get().findViewById(R.id.lv_mails_activity_selfmails);
		TestBackend.await(() -> self.getAdapter() != null);
		mails.get().findViewById(R.id.bt_item_stationname_add).performClick();
		AddNewMailActivity add = Robolectric.buildActivity(AddNewMailActivity.class, next()).setup().get();
		((TextView) add.findViewById(R.id.et_addmails_activity_mailname)).setText("工作邮箱");
		((TextView) add.findViewById(R.id.et_addmails_activity_mailaddress)).setText("me@example.com");
		add.findViewById(R.id.bt_addmails_activity_add).performClick();
		TestBackend.await(add::isFinishing);
		// Pause and resume make the list screen reload from the server, as it does when returning
		// from the add screen.
		mails.pause().resume();
		TestBackend.await(() -> self.getChildCount() == 1);
		assertEquals("工作邮箱", text(self.getChildAt(0), R.id.tv_item_mails_locmail_name));
	}

	@Test
	public void badMailAddressRefused() {
		AddNewMailActivity add = Robolectric.buildActivity(AddNewMailActivity.class).setup().get();
		((TextView) add.findViewById(R.id.et_addmails_activity_mailname)).setText("工作邮箱");
		((TextView) add.findViewById(R.id.et_addmails_activity_mailaddress)).setText("me@@example");
		add.findViewById(R.id.bt_addmails_activity_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("邮箱地址格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}
}
