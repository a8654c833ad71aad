/*
 * Maps each character to an uppercase initial for sorting. It looks up the character's two-byte
 * GB2312 code in a table of ascending section starts; characters outside the covered range, or
 * that do not encode to two bytes, pass through unchanged. One shared instance is handed out by
 * getInstance.
 */
package com.elvavia.gtonline.utils;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母（排序用）：一级汉字在GB2312中按拼音排列，由编码落在哪个字母的起始编码之后得出首字母；
 * 其他字符（二级汉字、字母、数字等）原样保留
 */
public class CharacterParser {

	/** 各首字母第一个汉字的GB2312编码，最后一项为一级汉字的结束 */
	private static final int[] STARTS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
			0xD4D1, 0xD7FA };
	/**
	 * One letter per section start; STARTS has one extra entry marking the end, so STARTS.length
	 * must equal LETTERS.length() + 1.
	 */
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
	private static final Charset GB2312 = Charset.forName("GB2312");
	private static CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * @return 每个一级汉字换成它的拼音首字母（大写）后的字符串
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray()) {
			byte[] b = String.valueOf(c).getBytes(GB2312);
			// The two GB2312 bytes combine high byte first into one int; single-byte or unmappable
			// characters get code 0, which is below every start, so they are kept as they are.
			int code = b.length == 2 ? (b[0] & 0xff) << 8 | (b[1] & 0xff) : 0;
			int i = LETTERS.length();
			// Walks down from the last letter to the greatest start not above code; i ends as that
			// letter's index plus one, or 0 below the first start. For example, a code between
			// STARTS[2] and STARTS[3] stops at i = 3 and yields LETTERS.charAt(2), which is 'C'.
			while (i > 0 && code < STARTS[i - 1]) {
				i--;
			}
			// Codes at or past the final end entry lie beyond every letter's section and keep the
			// original character.
			buffer.append(i > 0 && code < STARTS[LETTERS.length()] ? LETTERS.charAt(i - 1) : c);
		}
		return buffer.toString();
	}
}
