/*
 * Stand-in for the YZX (云之讯) VoIP SDK's reason of a failure or hang-up: a code and a message
 * (the SDK, a telephony service, cannot be had here).
 */
package com.reason;

public class UcsReason {

	private final int reason;
	private final String msg;

	public UcsReason(int reason, String msg) {
		this.reason = reason;
		this.msg = msg;
	}

	public int getReason() {
		return reason;
	}

	public String getMsg() {
		return msg;
	}
}
