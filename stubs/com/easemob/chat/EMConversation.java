/*
 * Stand-in for the Easemob IM SDK's EMConversation (a chat cloud service, not to be had here): the messages
 * exchanged with one user, oldest first.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	public List<EMMessage> getAllMessages() {
		return messages;
	}
}
