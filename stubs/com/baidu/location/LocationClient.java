/*
 * Stand-in for the Baidu location SDK's LocationClient (a device's location service, not to be had here). The
 * device's position is the Java system property "gtonline.location" ("latitude,longitude", default
 * "39.9042,116.4074"); after start() the client reports it to its listeners on the main thread, again every
 * scan span (when 1000 ms or more) until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			String[] pos = System.getProperty("gtonline.location", "39.9042,116.4074").split(",");
			BDLocation location = new BDLocation(Double.parseDouble(pos[0].trim()), Double.parseDouble(pos[1].trim()));
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/**
	 * The Context is ignored in this stub, while the SDK's client uses it to reach the device's
	 * location services.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}
}
