/*
 * Passes error and debug messages straight to android.util.Log, so all log calls go through one
 * place.
 */
package com.zenvitor.util;

import android.util.Log;

/**
 * 日志
 */
public class LogManager {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
