/*
 * Stand-in for the YZX (云之讯) VoIP SDK's call API (the SDK, a telephony service, cannot be had here):
 * a dialled call rings after 1 s and is answered after 3 s; hangUp ends the call in progress.
 * The listeners hear it all on the main thread.
 */
package com.yzx.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.reason.UcsReason;
import com.yzx.listenerInterface.CallStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCSCall {

	/** Reason given when the user hangs up (the stand-in's own code, outside the SDK's failure codes). */
	public static final int HANGUP_BY_USER = 300250;

	private static final List<CallStateListener> listeners = new CopyOnWriteArrayList<CallStateListener>();
	private static String current;
	private static int count;

	public static void addCallStateListener(CallStateListener listener) {
		listeners.add(listener);
	}

	public static void dial(Context context, CallType type, String number) {
		start();
	}

	public static void dial(Context context, CallType type, String uid, String userData) {
		start();
	}

	public static void startChatRoom(Context context, CallType type, ArrayList<ConferenceMemberInfo> members) {
		start();
	}

	public static void callBack(Context context, String phone, String fromSerNum, String toSerNum) {
		// Success is reported at once and on the caller's thread, and no phone rings, whereas the
		// SDK has its server call the phones back.
		for (CallStateListener listener : listeners) {
			listener.onCallBackSuccess();
		}
	}

	/** Ends the call in progress, whatever id is given. */
	public static void hangUp(String callId) {
		final String id = current;
		if (id == null) {
			return;
		}
		current = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (CallStateListener listener : listeners) {
					listener.onHangUp(id, new UcsReason(HANGUP_BY_USER, ""));
				}
			}
		});
	}

	public static void stopCallRinging() {
	}

	static void release() {
		listeners.clear();
		current = null;
	}

	private static void start() {
		final String id = "call" + (++count);
		current = id;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!id.equals(current)) {
					return;
				}
				for (CallStateListener listener : listeners) {
					listener.onAlerting(id);
				}
			}
		}, 1000);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!id.equals(current)) {
					return;
				}
				for (CallStateListener listener : listeners) {
					listener.onAnswer(id);
				}
			}
		}, 3000);
	}
}
