/*
 * Checks with one precompiled regular expression whether a whole string has the shape of an email
 * address.
 */
package com.example.util;

import java.util.regex.Pattern;

public class ClassPathResource {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	// 邮箱地址：名字@域名
	public static boolean isEmail(String text) {
		return EMAIL.matcher(text).matches();
	}
}
