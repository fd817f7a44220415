/*
 * Tells whether the app has gone to the background by comparing the package of the single top
 * running task's top activity with the app's own package.
 */
package com.ly.lib.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * 系统状态检查
 */
public class SystemCheckTools {

	/**
	 * 应用是否被切到后台：最上面的界面不属于本应用时为 true，在本应用的界面之间切换时为 false
	 */
	public static boolean isApplicationSentToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// A null or empty task list, or a missing top activity, is reported as foreground (false).
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (topActivity != null && !topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
