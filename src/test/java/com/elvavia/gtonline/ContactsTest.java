/*
 * Drives the contacts tab's dial pad, the call screen and the tariff page under Robolectric, with
 * TestBackend started before each test. Digits go in through press, which clicks the pad's key
 * views, and number reads back what the pad's text field shows. A placed call goes from the pad to
 * AudioConverseActivity, which starts ConnectionService. The test builds that service from the
 * intent the screen started, then steps the main looper's clock to walk the call through alerting,
 * answered and hang-up.
 */
package com.elvavia.gtonline;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvavia.gtonline.fragment.PhoneCostNoticeFragment;
import com.elvavia.gtonline.service.ConnectionService;
import com.elvavia.gtonline.ui.yzx.AudioConverseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Adds the fragment into android.R.id.content of a bare FragmentActivity.
	 * executePendingTransactions makes the commit take effect at once, so the fragment's views can
	 * be found as soon as this returns.
	 */
	private FragmentActivity host(Fragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	/**
	 * Maps a digit to its key view by index, so KEYS[7] is the view for 7; the order must follow
	 * the digits 0 to 9.
	 */
	private static final int[] KEYS = {R.id.rl_dail_fragment_num0, R.id.rl_dail_fragment_num1, R.id.rl_dail_fragment_num2,
			R.id.rl_dail_fragment_num3, R.id.rl_dail_fragment_num4, R.id.rl_dail_fragment_num5, R.id.rl_dail_fragment_num6,
			R.id.rl_dail_fragment_num7, R.id.rl_dail_fragment_num8, R.id.rl_dail_fragment_num9};

	private static void press(FragmentActivity pad, String keys) {
		for (char c : keys.toCharArray()) {
			// Only digits, '*' and '#' are allowed. '*' and '#' have their own keys, and a digit
			// indexes KEYS by c - '0', so '5' gives index 5. Any other character falls outside
			// 0..9 and throws.
			int id = c == '*' ? R.id.rl_dail_fragment_numstar : c == '#' ? R.id.rl_dail_fragment_numjinghao : KEYS[c - '0'];
			pad.findViewById(id).performClick();
		}
	}

	private static String number(FragmentActivity pad) {
		return ((TextView) pad.findViewById(R.id.et_dail_fragment_phonenums)).getText().toString();
	}

	@Test
	public void typingAndClearing() {
		FragmentActivity pad = TestBackend.openTab(R.id.main_bottom_menu_contanct);
		View clear = pad.findViewById(R.id.iv_dail_fragment_cleartext);
		// The clear button starts hidden while the field is empty.
		assertEquals(View.INVISIBLE, clear.getVisibility());
		// Fourteen keys are pressed but only the first twelve appear, so the trailing "99" checks
		// that the pad stops taking input at twelve characters.
		press(pad, "13*#0000000099");
		assertEquals("13*#00000000", number(pad));
		// A short click removes one character, taking 12 down to 11, and the button stays shown
		// because text remains; a long click empties the field and hides the button again.
		clear.performClick();
		assertEquals("13*#0000000", number(pad));
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performLongClick();
		assertEquals("", number(pad));
		assertEquals(View.INVISIBLE, clear.getVisibility());
	}

	@Test
	public void shortNumberAndNoUsableNetworkAreRefused() {
		FragmentActivity pad = TestBackend.openTab(R.id.main_bottom_menu_contanct);
		// Seven digits make the number too short, so the pad refuses it; idling the main looper
		// lets the toast show before it is read.
		press(pad, "1234567");
		pad.findViewById(R.id.ib_dail_fragment_dail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.text_contants_frgment_body_wrongnum), ShadowToast.getTextOfLatestToast());
		// Robolectric's default network is mobile EDGE, a 2G network
		press(pad, "8");
		pad.findViewById(R.id.ib_dail_fragment_dail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.text_contants_frgment_body_wrongnetwork), ShadowToast.getTextOfLatestToast());
		// Neither refusal starts the call screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void callFromThePadThroughTheServiceToItsHangUp() {
		// A connected Wi-Fi network is made active so that the network check lets the call
		// through.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		FragmentActivity pad = TestBackend.openTab(R.id.main_bottom_menu_contanct);
		press(pad, "01012345678");
		pad.findViewById(R.id.ib_dail_fragment_dail).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(AudioConverseActivity.class.getName(), call.getComponent().getClassName());

		// Setting up the call screen starts ConnectionService, which Robolectric only records.
		// Building the service from that recorded intent and creating it joins the two for the
		// rest of the test.
		AudioConverseActivity screen = Robolectric.buildActivity(AudioConverseActivity.class, call).setup().get();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ConnectionService.class.getName(), started.getComponent().getClassName());
		ServiceController<ConnectionService> service = Robolectric.buildService(ConnectionService.class, started).create();
		TextView state = screen.findViewById(R.id.tv_audio_converse_state);
		TextView time = screen.findViewById(R.id.tv_audio_converse_time);
		assertEquals("01012345678", ((TextView) screen.findViewById(R.id.tv_audio_converse_phone)).getText().toString());

		// Looper time is advanced in steps: after about two seconds the state reads alerting, and
		// two more seconds later it reads answered. The call timer then shows under ten seconds,
		// so it begins "00:0".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(app.getString(R.string.text_audio_converse_alerting), state.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(app.getString(R.string.text_audio_converse_answered), state.getText().toString());
		TestBackend.await(() -> time.getText().toString().startsWith("00:0"));

		// Hanging up sends the "com.yzx.dial.hangup" broadcast and shows the hang-up state at
		// once; one more second of looper time lets the screen finish itself.
		screen.findViewById(R.id.btn_audio_converse_hangup).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.yzx.dial.hangup".equals(i.getAction())));
		assertEquals(app.getString(R.string.text_audio_converse_hangup), state.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(screen.isFinishing());
		// Nothing else in the test destroys the service, so it is destroyed here.
		service.destroy();
	}

	@Test
	public void incomingCallOpensTheCallScreenWithoutDialling() {
		ServiceController<ConnectionService> service = Robolectric.buildService(ConnectionService.class).create();
		// An incoming call reported to the service opens the same call screen with the caller's
		// number.
		service.get().onIncomingCall("c1", "0", "13800000001", "老王", "");
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(AudioConverseActivity.class.getName(), call.getComponent().getClassName());
		AudioConverseActivity screen = Robolectric.buildActivity(AudioConverseActivity.class, call).setup().get();
		assertEquals("13800000001", ((TextView) screen.findViewById(R.id.tv_audio_converse_phone)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two seconds later no "com.yzx.dial" broadcast has been sent, so the screen did not dial
		// out for an incoming call.
		assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.yzx.dial".equals(i.getAction())));
		service.destroy();
	}

	@Test
	public void tariffPageLoadsItsAddress() throws Exception {
		FragmentActivity page = host(new PhoneCostNoticeFragment());
		WebView web = page.findViewById(R.id.wv_phone_cost_intro);
		// The expected address is built from the local port that TestBackend.start() reports, so
		// the page must point at that same server.
		assertEquals("http://127.0.0.1:" + TestBackend.start().getPort() + "/trainland/explain/zifei",
				shadowOf(web).getLastLoadedUrl());
	}
}
