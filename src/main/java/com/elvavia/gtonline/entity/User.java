/*
 * A chat user profile used for friends and search results. It is Serializable, so it can be passed
 * inside an Intent. Most fields have both a getter and a setter. trainNo and status are read-only,
 * while imid and sortLetters can be set but not read here.
 */
package com.elvavia.gtonline.entity;

import java.io.Serializable;

/**
 * 用户（好友、搜索到的用户）
 */
public class User implements Serializable {

	private String userId;
	private String userName;
	/** 环信账号 */
	private String imusername;
	private String imid;
	private String headImg;
	/** 备注名 */
	private String remarkName;
	private String signature;
	private String gender;
	private String area;
	/** 所在车次 */
	private String trainNo;
	/** "online" 在线 */
	private String status;
	/** "yes" 是好友，"no" 不是 */
	private String friendFlag;
	/** 用户名拼音首字母，用于排序 */
	private String sortLetters;

	public String getUserId() {
		return userId;
	}

	/**
	 * userId, userName and imusername can all be set, so one object can be filled in field by
	 * field rather than built in one step.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getImusername() {
		return imusername;
	}

	public void setImusername(String imusername) {
		this.imusername = imusername;
	}

	public void setImid(String imid) {
		this.imid = imid;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getTrainNo() {
		return trainNo;
	}

	public String getStatus() {
		return status;
	}

	public String getFriendFlag() {
		return friendFlag;
	}

	public void setFriendFlag(String friendFlag) {
		this.friendFlag = friendFlag;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
