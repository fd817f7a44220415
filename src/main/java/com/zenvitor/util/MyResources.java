/*
 * Short wrappers that read strings, colors and drawables from a context's resources.
 * getMillionSeconds turns time text in the app's date format into epoch milliseconds.
 */
package com.zenvitor.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 资源读取
 */
public class MyResources {

	public static String getString(Context context, int id) {
		return context.getResources().getString(id);
	}

	public static int getColor(Context context, int id) {
		return context.getResources().getColor(id);
	}

	public static Drawable getDrawable(Context context, int id) {
		return context.getResources().getDrawable(id);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 时间转为毫秒
	 */
	public static long getMillionSeconds(String time) {
		try {
			// The text is parsed in the default time zone, and only the leading part has to match
			// the pattern.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// When parsing fails, the stack trace is printed and 0 is returned.
			return 0;
		}
	}
}
