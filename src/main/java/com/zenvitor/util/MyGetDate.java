/*
 * Formats the phone's current time in the default time zone as year-month-day and 24-hour time to
 * the second, using a new formatter on each call.
 */
package com.zenvitor.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 手机时间，相机 camera_clock 的格式
 */
public class MyGetDate {

	public static String getdate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
