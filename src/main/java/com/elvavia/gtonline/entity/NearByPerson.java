/*
 * A nearby user with profile fields and a friend flag. Gender and area are plain strings. Only the
 * remark name can be changed after creation, through its setter; every other field is read-only
 * here.
 */
package com.elvavia.gtonline.entity;

/**
 * 附近的人（opt 31）
 */
public class NearByPerson {

	private String id;
	private String user_name;
	/** 环信账号 */
	private String imusername;
	private String imid;
	private String headImg;
	/** 备注名 */
	private String remarkName;
	private String signature;
	private String gender;
	private String area;
	/** "yes" 是好友，"no" 不是 */
	private String friendFlag;

	public String getId() {
		return id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getImusername() {
		return imusername;
	}

	public String getImid() {
		return imid;
	}

	public String getHeadImg() {
		return headImg;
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

	public String getGender() {
		return gender;
	}

	public String getArea() {
		return area;
	}

	public String getFriendFlag() {
		return friendFlag;
	}
}
