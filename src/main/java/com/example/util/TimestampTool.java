/*
 * Formats the current moment as year-month-day and 24-hour time text in the device's default time
 * zone.
 */
package com.example.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimestampTool {

	// 当前时间，格式 yyyy-MM-dd HH:mm:ss
	public static String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
