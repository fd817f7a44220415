/*
 * Hides the soft keyboard for whichever view in the activity has focus, and does nothing when no
 * view has focus. The 0 flag hides the keyboard however it was shown.
 */
package com.zenvitor.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 界面公共设置
 */
public class BaseSetup {

	/** 点击其他区域隐藏键盘 */
	public static void clickHideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
