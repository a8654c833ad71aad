/*
 * Holds a string together with its pinyin spellings, used for sorting.
 */
package com.elvavia.gtonline.contants;

public class SortToken {
	/**
	 * 汉语拼音首字母
	 */
	public String simpleSpell = "";
	
	/**
	 * 汉语拼音
	 */
	public String wholeSpell = "";

	/**
	 * 中文或者其他字符串
	 */
	public String chName = "";
}
