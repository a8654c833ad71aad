package com.elvavia.gtonline;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.elvavia.gtonline.ui.SplishActivity;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path, the login gate on tabs 1 to 3 and the Wi-Fi receiver. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
	}

	private Intent awaitStarted() {
		Intent[] next = new Intent[1];
		TestBackend.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void splashOpensMainWithNetwork() throws Exception {
		// left and come back to during its wait, the splash still opens the main screen once
		Robolectric.buildActivity(SplishActivity.class).setup().pause().resume();
		assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertTrue(AppRunTempStates.usePhoneNetWork); // Robolectric's network is mobile data
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void splashWithoutNetworkOpensSettingsThenMain() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<SplishActivity> splash = Robolectric.buildActivity(SplishActivity.class).setup();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, awaitStarted().getAction());
		assertEquals(app.getString(R.string.t_splish_activity_nonetwork), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		splash.pause().resume();
		assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
	}

	@Test
	public void tabsOneToThreeNeedALogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_activity_content);
		main.findViewById(R.id.main_bottom_menu_haoyou).performClick();
		assertEquals(0, pager.getCurrentItem());
		SPUtils.put(main, "uid", "1");
		main.findViewById(R.id.main_bottom_menu_contanct).performClick();
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void wifiReceiverFollowsTheTrainNetwork() {
		Robolectric.buildActivity(MainActivity.class).setup();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("crsc-G101");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		app.sendBroadcast(networkState(NetworkInfo.State.CONNECTED));
		TestBackend.await(() -> true);
		assertTrue(AppRunTempStates.isOnTrain);
		app.sendBroadcast(networkState(NetworkInfo.State.DISCONNECTED));
		TestBackend.await(() -> true);
		assertFalse(AppRunTempStates.isOnTrain);
	}

	private static Intent networkState(NetworkInfo.State state) {
		NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
		return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
	}
}
