/*
 * Turns a millisecond count into a zero-padded minutes:seconds label. Minutes are not capped at
 * 59, so 3725000 ms gives "62:05".
 */
package com.elvavia.gtonline.music.uitls;

/**
 * 音乐播放器通用方法
 */
public class Common {

	/**
	 * 毫秒数格式化为 分:秒，如 65000 为 "01:05"
	 */
	public static String formatSecondTime(int millisecond) {
		int second = millisecond / 1000;
		return String.format("%02d:%02d", second / 60, second % 60);
	}

}
