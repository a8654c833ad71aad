/*
 * Holds the phone number and email address for business contact. Both are read-only.
 */
package com.elvavia.gtonline.entity;

/**
 * 商务合作联系方式（opt 71）
 */
public class BusinessInfos {

	private String tel;
	private String email;

	public String getTel() {
		return tel;
	}

	public String getEmail() {
		return email;
	}
}
