/*
 * Stand-in for the YZX (云之讯) VoIP SDK's connection listener (the SDK, a telephony service, cannot be had here).
 */
package com.yzx.listenerInterface;

import com.reason.UcsReason;

public interface ConnectionListener {

	void onConnectionFailed(UcsReason reason);

	void onConnectionSuccessful();
}
