/*
 * Stand-in for the Baidu location SDK's BDLocationListener (a device's location service, not to be had here).
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
