/*
 * Stand-in for the YZX (云之讯) VoIP SDK's call types (the SDK, a telephony service, cannot be had here).
 */
package com.yzx.api;

public enum CallType {
	VOIP, DIRECT, CALL_AUTO
}
