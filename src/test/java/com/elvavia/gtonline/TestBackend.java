/*
 * Shares one backend server across all test classes in the JVM and gives tests helpers to drive
 * the app. The helpers open a tab of the main screen, fake touch drags, take the server down for a
 * block of code, and pump the main looper until an asynchronous condition holds. The static server
 * field is only changed under the class lock in start and offline. offline brings the server back
 * on the same port, so the host properties written in start stay valid.
 */
package com.elvavia.gtonline;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elvavia.gtonline.utils.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in, started once per test JVM on a free port of 127.0.0.1, with the app's
 * host settings pointed at it before ConstantStrings is first read.
 */
public class TestBackend {

	private static BackendServer server;

	public static synchronized BackendServer start() throws Exception {
		if (server == null) {
			// Port 0 asks for any free port; the real port is read back to build the base URL.
			server = BackendServer.start(0);
			String base = "http://127.0.0.1:" + server.getPort() + "/";
			System.setProperty("gtonline.internet_host", base + "trainland/interface/telInterfaceService");
			System.setProperty("gtonline.chezai_host", base + "trainland/interface/telInterfaceService");
			System.setProperty("gtonline.cast_intro_weburl_base", base);
			System.setProperty("gtonline.cast_intro_trainurl_base", base);
		}
		return server;
	}

	/** The main screen with a stored login, after a tap on one of its bottom tabs. */
	public static MainActivity openTab(int tabId) {
		// Reads the stored uid with a default of 1 and writes it back, so an earlier test's uid
		// stays while an empty store gets 1.
		SPUtils.put(RuntimeEnvironment.getApplication(), "uid", (String) SPUtils.get(RuntimeEnvironment.getApplication(), "uid", "1"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tabId).performClick();
		return main;
	}

	/** A finger drag on the view, from (x0, y0) to (x1, y1). */
	public static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		// All four events share the down time t and come 50 ms apart; the halfway move gives the
		// view an intermediate point before the final position and the up.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** A vertical drag of dy pixels from the middle of a pull-to-refresh container. */
	public static void pull(View container, float dy) {
		// x is fixed at 100 and the drag starts at mid-height; a positive dy drags down, a
		// negative dy drags up.
		float y = container.getHeight() / 2f;
		drag(container, 100, y, 100, y + dy);
	}

	/** Runs the action while the stand-in is down, then starts it again on the same port. */
	public static synchronized void offline(Runnable action) throws Exception {
		int port = start().getPort();
		// The restart sits in finally, so the server returns even when the action throws, such as
		// an AssertionError from await.
		server.stop();
		try {
			action.run();
		} finally {
			server = BackendServer.start(port);
		}
	}

	/** Runs the main looper while background tasks work, until the condition holds (fails after 10 s). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round first runs queued main-thread work, such as results posted by background
			// tasks, then tests the condition; the 20 ms sleep gives worker threads time between
			// rounds.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline uses wall-clock time, not the Robolectric clock, because the background
			// threads and the server run in real time.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
