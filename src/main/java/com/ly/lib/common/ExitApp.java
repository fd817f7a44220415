/*
 * Singleton that hands activity registration and exit to CameraApplication, so one exit closes
 * every activity registered either here or there.
 */
package com.ly.lib.common;

import android.app.Activity;

import com.welrira.CameraApplication;

/**
 * 界面栈：交给 CameraApplication 的同一个登记表，一次 exit 关闭所有界面
 */
public class ExitApp {

	private static ExitApp instance = new ExitApp();

	public static ExitApp getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		CameraApplication.getInstance().addActivity(activity);
	}

	public void exit() {
		CameraApplication.getInstance().exit();
	}
}
