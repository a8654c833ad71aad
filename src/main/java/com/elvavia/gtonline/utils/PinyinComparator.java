package com.elvavia.gtonline.utils;

import com.elvavia.gtonline.entity.User;

import java.util.Comparator;

/**
 * 按用户名的拼音首字母排列好友
 */
public class PinyinComparator implements Comparator<User> {

	@Override
	public int compare(User o1, User o2) {
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(o1.getUserName()).compareTo(parser.getSelling(o2.getUserName()));
	}
}
