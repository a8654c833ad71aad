/*
 * A friend request notice whose read and agreement states are kept as string codes. It is
 * Serializable, so it can be put into an Intent or Bundle.
 */
package com.elvavia.gtonline.entity;

import java.io.Serializable;

/**
 * 好友申请通知（opt 18）
 */
public class ApplyMsg implements Serializable {

	private String msgId;
	/** "0" 未读 */
	private String isRead;
	/** "0" 等待验证，"1" 已同意，"2" 已拒绝 */
	private String isAgree;
	/** true：我发出的申请（显示对方的处理结果）；false：对方申请加我为好友 */
	private boolean reply;
	/** 对方用户 */
	private User userBack;

	public String getMsgId() {
		return msgId;
	}

	public String getIsRead() {
		return isRead;
	}

	public String getIsAgree() {
		return isAgree;
	}

	public boolean isReply() {
		return reply;
	}

	public User getUserBack() {
		return userBack;
	}
}
