package com.jalrelia.client.util;

/**
 * 微博字数: an ASCII character counts 1, any other (Chinese, full-width) 2, so 280 units are
 * 140 Weibo characters.
 */
public class StringLengthUtil {

	public static int getStringLength(String s) {
		if (s == null) {
			return 0;
		}
		int len = 0;
		for (int i = 0; i < s.length(); i++) {
			// Counts UTF-16 chars, so "中a" is 3 and an emoji's surrogate pair is 4.
			len += s.charAt(i) < 128 ? 1 : 2;
		}
		return len;
	}
}
