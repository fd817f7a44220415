/*
 * Reads and writes int values in the app's private SharedPreferences file.
 */
package com.zenvitor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class MySP {

	/**
	 * Every key shares this one file name.
	 */
	private static final String NAME = "config";

	public static int getInt(Context context, String key, int defValue) {
		// defValue is returned when the key has never been saved.
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		// commit writes synchronously and blocks the calling thread until the disk write finishes.
		editor.commit();
	}
}
