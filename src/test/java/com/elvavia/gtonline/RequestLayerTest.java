/*
 * Runs two of the app's async tasks against the local test backend and records every Message they
 * send to a main-looper Handler. For success, a server error reply and a stopped server, it checks
 * the what code, the obj payload and the data left in AppRunTempStates.
 */
package com.elvavia.gtonline;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elvavia.gtonline.tasks.GetNewsTypeAsyncTask;
import com.elvavia.gtonline.tasks.GetWeaterInfosAsyncTask;
import com.elvavia.gtonline.utils.AppRunTempStates;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The tasks' request layer against the backend stand-in: success, an error reply, no server. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

	/**
	 * The Looper recycles each message after handleMessage returns, so a copy made with
	 * Message.obtain is stored instead of the original.
	 */
	private final List<Message> replies = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(Message.obtain(msg));
		}
	};
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		app = RuntimeEnvironment.getApplication();
		// isOnTrain is static and other test classes set it, so it is cleared before each test
		// here.
		AppRunTempStates.isOnTrain = false;
	}

	@Test
	public void successStoresDataAndSendsSuccessCode() {
		// Clearing the cache first means the count of three can only come from this task's reply.
		AppRunTempStates.newsTypes = null;
		new GetNewsTypeAsyncTask(app, handler).execute();
		TestBackend.await(() -> !replies.isEmpty());
		assertEquals(GetNewsTypeAsyncTask.GETNEWSTYPE_SUCESS, replies.get(0).what);
		assertEquals(3, AppRunTempStates.newsTypes.size());
	}

	@Test
	public void errorReplySendsFailureWithServerMessage() {
		new GetWeaterInfosAsyncTask(app, handler, "无此城").execute();
		TestBackend.await(() -> !replies.isEmpty());
		assertEquals(GetWeaterInfosAsyncTask.GETWETHERINFOS_FAIL, replies.get(0).what);
		// The failure payload is a String with the server's message, which contains the city name
		// that was sent.
		assertTrue(((String) replies.get(0).obj).contains("无此城"));
	}

	@Test
	public void unreachableServerSendsFailureCode() throws Exception {
		TestBackend.offline(() -> {
			new GetNewsTypeAsyncTask(app, handler).execute();
			TestBackend.await(() -> !replies.isEmpty());
		});
		// With no server there is no reply message, so the failure carries a null obj.
		assertEquals(GetNewsTypeAsyncTask.GETNEWSTYPE_FAIL, replies.get(0).what);
		assertNull(replies.get(0).obj);
	}
}
