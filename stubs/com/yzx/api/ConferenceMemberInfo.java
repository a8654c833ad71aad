/*
 * Stand-in for the YZX (云之讯) VoIP SDK's chat-room member (the SDK, a telephony service, cannot be had here).
 */
package com.yzx.api;

import java.io.Serializable;

public class ConferenceMemberInfo implements Serializable {
}
