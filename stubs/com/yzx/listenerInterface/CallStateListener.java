/*
 * Stand-in for the YZX (云之讯) VoIP SDK's call state listener (the SDK, a telephony service, cannot be had here).
 */
package com.yzx.listenerInterface;

import com.reason.UcsReason;

import java.util.ArrayList;

public interface CallStateListener {

	void onIncomingCall(String callId, String callType, String callerNumber, String nickName, String userdata);

	void onAlerting(String callId);

	void onAnswer(String callId);

	void onCallBackSuccess();

	void onDTMF(int dtmfCode);

	void onDialFailed(String callId, UcsReason reason);

	void onHangUp(String callId, UcsReason reason);

	void onNetworkState(int state);

	void onConferenceModeConvert(String callId);

	void onConferenceState(String callId, ArrayList members);

	void onChatRoomIncomingCall(String num, String id, String a, String b, String c);

	void onChatRoomModeConvert(String callId);

	void onChatRoomState(String callId, ArrayList members);
}
