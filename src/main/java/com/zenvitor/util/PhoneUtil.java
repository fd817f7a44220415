/*
 * Keeps one lazily created instance that holds an application context for screen-size queries.
 * Static getters return the Build brand, model and OS release string.
 */
package com.zenvitor.util;

import android.content.Context;
import android.os.Build;

/**
 * 手机信息
 */
public class PhoneUtil {

	private static PhoneUtil instance;
	private Context context;

	private PhoneUtil(Context context) {
		// Keeping the application context means the shared instance does not hold on to an
		// activity.
		this.context = context.getApplicationContext();
	}

	public static PhoneUtil getInstance(Context context) {
		// The first caller's context is the one kept, and contexts from later callers are ignored.
		if (instance == null) {
			instance = new PhoneUtil(context);
		}
		return instance;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}

	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
