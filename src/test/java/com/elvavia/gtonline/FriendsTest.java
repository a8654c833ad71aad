/*
 * Covers the friends tab, the person page, friend requests, remark names, friend search, the
 * nearby page, chat and file download, each against TestBackend. The signed-in user is set by
 * writing "uid" through SPUtils, and several tests switch it midway to act as both sides of a
 * request. Results loaded in the background land in static AppRunTempStates fields (sqtz,
 * allFriends, nearbyFriends). Tests set these to null first and then wait until they are filled
 * again, so a value left from an earlier step cannot pass the check. Screens opened by a tap are
 * read from Robolectric's record of started activities and built by hand with start.
 */
package com.elvavia.gtonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.FileMessageBody;
import com.elvavia.gtonline.entity.ApplyMsg;
import com.elvavia.gtonline.entity.NearByPerson;
import com.elvavia.gtonline.entity.User;
import com.elvavia.gtonline.fragment.NearByItemFragment;
import com.elvavia.gtonline.tasks.GetAllFriendsOnlineAsyncTask;
import com.elvavia.gtonline.tasks.GetFriendsAsyncTask;
import com.elvavia.gtonline.ui.AddFriendsActivity;
import com.elvavia.gtonline.ui.RegistBeiZhuNameActivity;
import com.elvavia.gtonline.ui.SQTZActivity;
import com.elvavia.gtonline.ui.SerchLocalFriendsActivity;
import com.elvavia.gtonline.ui.SinglePersonInfosActivity;
import com.elvavia.gtonline.ui.im.ChatActivity;
import com.elvavia.gtonline.ui.im.ShowNormalFileActivity;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends tab, friend screens, nearby people and chat, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Every request after this carries the given user id, until the next call changes it.
	 */
	private void login(String uid) {
		SPUtils.put(app, "uid", uid);
	}

	/**
	 * The fragment is committed and run at once, so its views exist when this returns.
	 */
	private FragmentActivity host(Fragment page) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return a;
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T start(Intent intent) throws Exception {
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	private Intent next() {
		// Takes the oldest started activity off Robolectric's record, so each call consumes one;
		// it gives null when none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the intent SinglePersonInfosActivity reads: user and msg in a bundle under "datas",
	 * plus "type" and "isFriendss". The tests use type 2 for a friend from the list, 3 for a
	 * nearby person, 4 for a received request and 0 for the chat case.
	 */
	private static Intent person(User user, ApplyMsg msg, int type, boolean friend) {
		Bundle b = new Bundle();
		b.putSerializable("user", user);
		b.putSerializable("msg", msg);
		return new Intent(RuntimeEnvironment.getApplication(), SinglePersonInfosActivity.class).putExtra("datas", b)
				.putExtra("type", type).putExtra("isFriendss", friend);
	}

	private static User user(String id, String name, String im) {
		User u = new User();
		u.setUserId(id);
		u.setUserName(name);
		u.setImusername(im);
		return u;
	}

	/** Confirms the ui.im.AlertDialog a screen opened for a result and hands it the result. */
	private void confirm(Activity screen) throws Exception {
		// The screen must already have started the alert. The alert has to carry cancel=true, and
		// its OK button must set RESULT_OK.
		Intent ask = next();
		Activity alert = start(ask);
		assertTrue(ask.getBooleanExtra("cancel", false));
		alert.findViewById(R.id.bt_alertdialog_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
		// Robolectric does not hand a finished activity's result back to its caller, so it is
		// delivered here; without this the screen would never act on the confirmation.
		shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
	}

	@Test
	public void friendsTabShowsFriendsRefreshesAndOpensScreens() throws Exception {
		login("1");
		// Both caches are cleared so the wait below passes only once the tab has loaded them
		// again.
		AppRunTempStates.sqtz = null;
		AppRunTempStates.allFriends = null;
		FragmentActivity a = TestBackend.openTab(R.id.main_bottom_menu_haoyou);
		ListView list = a.findViewById(R.id.lv_haoyou_fragment_listview);
		// At least three rows are needed: row 0 is the header, row 1 an online friend and the last
		// row an offline one.
		TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3 && AppRunTempStates.sqtz != null);
		View online = list.getAdapter().getView(1, null, list), offline = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertTrue(text(online, R.id.iv_haoyou_fragmentitem_title).endsWith("(G101次)"));
		assertEquals("在线", text(online, R.id.iv_haoyou_fragmentitem_status));
		assertEquals("离线", text(offline, R.id.iv_haoyou_fragmentitem_status));
		View header = list.getAdapter().getView(0, null, list);
		// The request notice in the header is shown because requests were loaded into sqtz.
		assertEquals(View.VISIBLE, header.findViewById(R.id.tv_haoyou_fragment_sqytz).getVisibility());

		AppRunTempStates.allFriends = null;
		// A downward drag from y=60 to y=360 pulls the list to refresh. allFriends was nulled just
		// before, so the wait sees only the refreshed list.
		TestBackend.drag(a.findViewById(R.id.prv_haoyou_fragment_pullrefresh_view), 100, 60, 100, 360);
		TestBackend.await(() -> AppRunTempStates.allFriends != null);

		header.findViewById(R.id.ll_haoyou_fragment_sqytz).performClick();
		assertEquals(SQTZActivity.class.getName(), next().getComponent().getClassName());
		header.findViewById(R.id.ll_haoyou_fragment_addfriends).performClick();
		assertEquals(AddFriendsActivity.class.getName(), next().getComponent().getClassName());
		// Tapping row 1 opens that friend's page with type 2 and the same User the adapter holds
		// at position 1.
		list.performItemClick(online, 1, 1);
		Intent open = next();
		assertEquals(2, open.getIntExtra("type", 0));
		assertEquals(list.getAdapter().getItem(1), open.getBundleExtra("datas").getSerializable("user"));

		// the page's view made anew, as a pager does, shows the friends again on a refresh
		ListView again = remake(a, a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_main_activity_content + ":1"),
				R.id.lv_haoyou_fragment_listview);
		TestBackend.drag(a.findViewById(R.id.prv_haoyou_fragment_pullrefresh_view), 100, 60, 100, 360);
		TestBackend.await(() -> again.getAdapter() != null && again.getAdapter().getCount() >= 3);
	}

	/** Detaches and attaches the fragment, so that its view is made again; returns the new list. */
	private static ListView remake(FragmentActivity a, Fragment page, int listId) {
		// Each transaction runs at once, so the detach has removed the old view before the attach
		// makes a new one. The list is looked up afresh because the old reference points at a
		// discarded view.
		a.getSupportFragmentManager().beginTransaction().detach(page).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		a.getSupportFragmentManager().beginTransaction().attach(page).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return a.findViewById(listId);
	}

	@Test
	public void requestsAreListedMarkedReadAndIgnored() throws Exception {
		login("2");
		SQTZActivity a = Robolectric.buildActivity(SQTZActivity.class).setup().get();
		ListView list = a.findViewById(R.id.scl_sqtz_activity_listview);
		// User 2 has exactly one pending request, from 陈静, and loading it also broadcasts that the
		// red tip on the friends tab may go.
		TestBackend.await(() -> list.getAdapter() != null && list.getChildCount() == 1);
		assertEquals("陈静", text(list.getChildAt(0), R.id.tv_sqtz_item_mname));
		TestBackend.await(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.crsc.gtonline.dissmissredtiponhaoyoutab".equals(i.getAction())));

		list.performItemClick(list.getChildAt(0), 0, 0);
		// A request row opens the person page with type 4.
		assertEquals(4, next().getIntExtra("type", 0));

		View row = list.getChildAt(0);
		// A leftward swipe from x=280 to x=20 across the first row adds a second child to it,
		// which is then clicked. The click asks for confirmation in an AlertDialog.
		TestBackend.drag(list, 280, row.getTop() + 10, 20, row.getTop() + 10);
		TestBackend.await(() -> ((ViewGroup) list.getChildAt(0)).getChildCount() == 2);
		((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestBackend.await(() -> list.getAdapter().getCount() == 0);
		// Loading the requests again from the server shows the ignore was stored there, not only
		// dropped from the list.
		AppRunTempStates.sqtz = null;
		new GetFriendsAsyncTask(app, null).execute();
		TestBackend.await(() -> AppRunTempStates.sqtz != null);
		assertTrue(AppRunTempStates.sqtz.isEmpty());
	}

	@Test
	public void personPageAddsAgreesAndDeletes() throws Exception {
		login("3");
		// User 3 sees user 5 as a nearby person who is not a friend, so the second button offers
		// to add.
		SinglePersonInfosActivity nearby = start(person(user("5", "陈静", "gt13800000005"), null, 3, false));
		assertEquals("加为好友", text(nearby.getWindow().getDecorView(), R.id.bt_singlepersoninfos_activity_button2));
		nearby.findViewById(R.id.bt_singlepersoninfos_activity_button2).performClick();
		TestBackend.await(() -> "请求添加好友成功".equals(ShadowToast.getTextOfLatestToast()));

		// Switching to user 5 reads the requests from that side. If none from user 3 is found,
		// request stays null and the next step throws.
		login("5");
		AppRunTempStates.sqtz = null;
		new GetFriendsAsyncTask(app, null).execute();
		TestBackend.await(() -> AppRunTempStates.sqtz != null);
		ApplyMsg request = null;
		for (ApplyMsg m : AppRunTempStates.sqtz) {
			if (!m.isReply() && "3".equals(m.getUserBack().getUserId())) {
				request = m;
			}
		}
		SinglePersonInfosActivity asked = start(person(request.getUserBack(), request, 4, false));
		// The first button agrees to the request and closes the page; reloading then shows no
		// pending request from user 3.
		asked.findViewById(R.id.bt_singlepersoninfos_activity_button1).performClick();
		TestBackend.await(asked::isFinishing);
		AppRunTempStates.sqtz = null;
		new GetFriendsAsyncTask(app, null).execute();
		TestBackend.await(() -> AppRunTempStates.sqtz != null);
		assertTrue(AppRunTempStates.sqtz.stream().noneMatch(m -> !m.isReply() && "3".equals(m.getUserBack().getUserId())));

		// The same person, now opened as a friend, is deleted from the more-action popup once the
		// confirm alert is accepted.
		SinglePersonInfosActivity friend = start(person(request.getUserBack(), null, 2, true));
		friend.findViewById(R.id.iv_singlepersoninfos_activity_moreaction).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_poppersoninfo_moreaction_delmsg).performClick();
		confirm(friend);
		TestBackend.await(friend::isFinishing);
		assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void remarkNameShowsOnPersonPageListAndServer() throws Exception {
		login("1");
		FragmentActivity tab = TestBackend.openTab(R.id.main_bottom_menu_haoyou);
		ListView list = tab.findViewById(R.id.lv_haoyou_fragment_listview);
		TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
		// The view argument may be null here; the click only needs the position.
		list.performItemClick(null, 1, 1);
		SinglePersonInfosActivity page = start(next());
		String fid = ((User) list.getAdapter().getItem(1)).getUserId();
		// The remark name is set through its own screen, which closes after saving.
		page.findViewById(R.id.tv_singlepersoninfos_activity_beizname).performClick();
		RegistBeiZhuNameActivity remark = start(next());
		((TextView) remark.findViewById(R.id.et_registbeizhuname_activity_change)).setText("老同学");
		remark.findViewById(R.id.tv_registbeizhuname_activity_registnickname).performClick();
		TestBackend.await(remark::isFinishing);
		// The new name shows on the page still open and at the start of row 1's title in the list.
		assertEquals("老同学", text(page.getWindow().getDecorView(), R.id.tv_singlepersoninfos_activity_bzname));
		assertTrue(text(list.getAdapter().getView(1, null, list), R.id.iv_haoyou_fragmentitem_title).startsWith("老同学"));

		AppRunTempStates.allFriends = null;
		new GetAllFriendsOnlineAsyncTask(app, new Handler(Looper.getMainLooper())).execute();
		TestBackend.await(() -> AppRunTempStates.allFriends != null);
		for (User u : AppRunTempStates.allFriends) {
			// Comparing two booleans checks both ways: the friend with id fid has the remark on
			// the server, and no other friend has it.
			assertEquals(fid.equals(u.getUserId()), "老同学".equals(u.getRemarkName()));
		}
	}

	@Test
	public void addFriendFindsUserAndSendsRequest() throws Exception {
		login("4");
		AddFriendsActivity a = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
		((TextView) a.findViewById(R.id.et_addfriends_search)).setText("陈静");
		a.findViewById(R.id.iv_addfriends_serchfri).performClick();
		// peek leaves the intent on the record, so next() below still finds it.
		TestBackend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		SinglePersonInfosActivity found = start(next());
		assertEquals("陈静", text(found.getWindow().getDecorView(), R.id.tv_singlepersoninfos_activity_nickname));
		found.findViewById(R.id.bt_singlepersoninfos_activity_button2).performClick();
		TestBackend.await(() -> "请求添加好友成功".equals(ShadowToast.getTextOfLatestToast()));

		login("5");
		AppRunTempStates.sqtz = null;
		new GetFriendsAsyncTask(app, null).execute();
		TestBackend.await(() -> AppRunTempStates.sqtz != null);
		boolean received = false;
		for (ApplyMsg m : AppRunTempStates.sqtz) {
			// The |= keeps received true once any non-reply request from user 4 has been seen.
			received |= !m.isReply() && "4".equals(m.getUserBack().getUserId());
		}
		assertTrue(received);
	}

	@Test
	public void addFriendRefusesEmptySearch() {
		login("4");
		AddFriendsActivity a = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
		((TextView) a.findViewById(R.id.et_addfriends_search)).setText("  ");
		a.findViewById(R.id.iv_addfriends_serchfri).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(next());
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void searchLocalFriendsFindsByNameAndOpensOne() throws Exception {
		login("1");
		// The search screen is opened only after allFriends has been loaded.
		AppRunTempStates.allFriends = null;
		new GetAllFriendsOnlineAsyncTask(app, new Handler(Looper.getMainLooper())).execute();
		TestBackend.await(() -> AppRunTempStates.allFriends != null);
		SerchLocalFriendsActivity a = Robolectric.buildActivity(SerchLocalFriendsActivity.class).setup().get();
		((TextView) a.findViewById(R.id.et_serchlocalfriends_activity_change)).setText("王");
		a.findViewById(R.id.iv_serchlocalfriends_activity_serch).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = a.findViewById(R.id.lv_serchlocalfriends_activity_listview);
		// Only one friend's name contains "王", namely 王芳.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("王芳", ((User) list.getAdapter().getItem(0)).getUserName());
		list.performItemClick(null, 0, 0);
		assertEquals(2, next().getIntExtra("type", 0));
	}

	@Test
	public void nearbyPageSendsFixListsPeopleAndWiresButtons() throws Exception {
		login("1");
		// The GPS provider is enabled so the nearby page can get a position to send.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		NearByItemFragment page = new NearByItemFragment();
		FragmentActivity a = host(page);
		ListView list = a.findViewById(R.id.lv_nearby_fragment_friendslist);
		TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
		int liu = 0;
		// Finds the row whose person id is "4". If no row has it, the loop runs past the adapter's
		// end and throws.
		while (!"4".equals(((NearByPerson) list.getAdapter().getItem(liu)).getId())) {
			liu++;
		}
		View row = list.getAdapter().getView(liu, null, list);
		row.findViewById(R.id.bt_nearby_item_chat).performClick();
		Intent chat = next();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat button opens ChatActivity with the person's chat user name, not the numeric id.
		assertEquals("gt13800000004", chat.getStringExtra("userId"));
		row.findViewById(R.id.bt_nearby_item_addfriend).performClick();
		TestBackend.await(() -> "已发送好友申请".equals(ShadowToast.getTextOfLatestToast()));

		AppRunTempStates.nearbyFriends = null;
		TestBackend.drag(a.findViewById(R.id.prl_nearby_fragment_contrainer), 100, 60, 100, 360);
		TestBackend.await(() -> AppRunTempStates.nearbyFriends != null);
		// After the pull refresh, a tap on the same row opens the person page as type 3.
		list.performItemClick(null, liu, liu);
		assertEquals(3, next().getIntExtra("type", 0));

		// The hosted page itself is the fragment to remake, so it is passed straight in.
		ListView again = remake(a, page, R.id.lv_nearby_fragment_friendslist);
		TestBackend.drag(a.findViewById(R.id.prl_nearby_fragment_contrainer), 100, 60, 100, 360);
		TestBackend.await(() -> again.getAdapter() != null && again.getAdapter().getCount() >= 3);
	}

	@Test
	public void nearbyPageShowsServerRefusal() {
		login("99");
		// isOnTrain is static; the finally block sets it back so later tests in the same process
		// start from false.
		AppRunTempStates.isOnTrain = true;
		try {
			host(new NearByItemFragment());
			TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
			// The server refuses user 99, and its message names that user id.
			assertTrue(ShadowToast.getTextOfLatestToast().contains("99"));
		} finally {
			AppRunTempStates.isOnTrain = false;
		}
	}

	@Test
	public void chatSendsTextAndPersonPageClearsIt() throws Exception {
		login("1");
		// The same intent opens the chat now and reopens it at the end.
		Intent open = new Intent(app, ChatActivity.class).putExtra("userId", "gt13800000003").putExtra("username", "王芳");
		ChatActivity chat = start(open);
		assertEquals("王芳", text(chat.getWindow().getDecorView(), R.id.tv_chat_activity_title));
		((TextView) chat.findViewById(R.id.et_chat_activity_content)).setText("明天G101见");
		chat.findViewById(R.id.bt_chat_activity_send).performClick();
		ListView list = chat.findViewById(R.id.lv_chat_activity_msglist);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("明天G101见", text(list.getAdapter().getView(0, null, list), R.id.tv_chat_row_content));

		SinglePersonInfosActivity page = start(person(user("3", "王芳", "gt13800000003"), null, 0, true));
		// On a person page of type 0, the second button clears the chat history once the confirm
		// alert is accepted.
		page.findViewById(R.id.bt_singlepersoninfos_activity_button2).performClick();
		confirm(page);
		// A fresh chat screen for the same user shows no messages.
		ListView after = ((ChatActivity) start(open)).findViewById(R.id.lv_chat_activity_msglist);
		assertEquals(0, after.getAdapter().getCount());
	}

	@Test
	public void showNormalFileDownloadsAndOpensAttachment() throws Exception {
		// The file is expected at this path in the cache directory, and the remote address points
		// at the local server's port.
		File local = new File(app.getCacheDir(), "chat/song.wav");
		String remote = "http://127.0.0.1:" + TestBackend.start().getPort() + "/media/song-1.wav";
		ShowNormalFileActivity a = Robolectric.buildActivity(ShowNormalFileActivity.class,
				new Intent().putExtra("msgbody", new FileMessageBody(remote, local.getPath(), "s"))).setup().get();
		// The screen downloads the file, opens it with ACTION_VIEW on a file URI and finishes
		// itself.
		TestBackend.await(a::isFinishing);
		assertTrue(local.length() > 0);
		Intent view = next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(local), view.getData());
	}
}
