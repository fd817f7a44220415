package com.zenvitor.util;

import android.content.Context;
import android.widget.Toast;

/**
 * <p>Title: ToastManager</p>
 * <p>Description: 循环 覆盖显示toast</p>
 */

public class ToastManager {	
	private static Toast mToast;

	/**
	 * Toast显示文字信息
	 * 
	 * @param context 上下文
	 * @param msg 显示的信息 
	 */
	public static void showText(Context context, String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
}
