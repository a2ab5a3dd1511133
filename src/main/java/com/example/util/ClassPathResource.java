package com.example.util;

import java.util.regex.Pattern;

public class ClassPathResource {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	// 11 位手机号：1 开头，第二位 3 到 9
	public static boolean isMobileNO(String text) {
		return MOBILE.matcher(text).matches();
	}
}
