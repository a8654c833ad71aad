/*
 * Pairs an app category's code with the name shown in the category list.
 */
package com.elvavia.gtonline.entity;

/**
 * 应用类别（opt 24）
 */
public class AppType {

	private String typeCode;
	private String typeName;

	public String getTypeCode() {
		return typeCode;
	}

	public String getTypeName() {
		return typeName;
	}
}
