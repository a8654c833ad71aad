/*
 * Stand-in for the YZX (云之讯) VoIP SDK's presence status (the SDK, a telephony service, cannot be had here).
 */
package com.yzx.tcp.packet;

public class UcsStatus {
}
