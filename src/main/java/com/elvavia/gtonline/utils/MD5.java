package com.elvavia.gtonline.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5摘要，小写十六进制
 */
public class MD5 {

	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

}
