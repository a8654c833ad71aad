/*
 * Stand-in for the Easemob IM SDK's EMMessage (a chat cloud service, not to be had here): one message of a
 * conversation, sent by this device to a user.
 */
package com.easemob.chat;

public class EMMessage {

	private final String to;
	private final MessageBody body;

	private EMMessage(String to, MessageBody body) {
		this.to = to;
		this.body = body;
	}

	public static EMMessage createTxtSendMessage(String content, String username) {
		return new EMMessage(username, new TextMessageBody(content));
	}

	public String getTo() {
		return to;
	}

	public MessageBody getBody() {
		return body;
	}
}
