package com.elvavia.gtonline;

import android.os.Looper;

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
			server = BackendServer.start(0);
			String base = "http://127.0.0.1:" + server.getPort() + "/";
			System.setProperty("gtonline.internet_host", base + "trainland/interface/telInterfaceService");
			System.setProperty("gtonline.chezai_host", base + "trainland/interface/telInterfaceService");
			System.setProperty("gtonline.cast_intro_weburl_base", base);
			System.setProperty("gtonline.cast_intro_trainurl_base", base);
		}
		return server;
	}

	/** Runs the action while the stand-in is down, then starts it again on the same port. */
	public static synchronized void offline(Runnable action) throws Exception {
		int port = start().getPort();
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
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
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
