/*
 * Stand-in for the YZX (云之讯) VoIP SDK's connection API (the SDK, a telephony service, cannot be had here):
 * init announces itself with ACTION_INIT_SUCCESS, connect accepts any account and tells the listeners.
 */
package com.yzx.api;

import android.content.Context;
import android.content.Intent;

import com.yzx.listenerInterface.ConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCSService {

	public static final String ACTION_INIT_SUCCESS = "com.yzx.init.success";

	private static final List<ConnectionListener> listeners = new CopyOnWriteArrayList<ConnectionListener>();

	public static void addConnectionListener(ConnectionListener listener) {
		listeners.add(listener);
	}

	public static void initAction(Context context) {
		// nothing to set up in the stand-in
	}

	public static void init(Context context, boolean log) {
		context.sendBroadcast(new Intent(ACTION_INIT_SUCCESS));
	}

	public static void uninit() {
		listeners.clear();
		UCSCall.release();
	}

	public static void connect(String host, String port, String sid, String sidPwd, String clientId, String clientPwd) {
		connected();
	}

	public static void connect(String sid, String sidPwd, String clientId, String clientPwd) {
		connected();
	}

	public static void connect(String host, String port, String token) {
		connected();
	}

	public static void connect(String token) {
		connected();
	}

	private static void connected() {
		// The listeners hear of success at once, on the calling thread, before connect returns,
		// whereas the SDK answers only after reaching its server.
		for (ConnectionListener listener : listeners) {
			listener.onConnectionSuccessful();
		}
	}
}
