/*
 * Stand-in for the Easemob IM SDK's MessageBody (a chat cloud service, not to be had here): the content of a message.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
