/*
 * Converts density-independent pixels to screen pixels using the display density.
 */
package com.zenvitor.edit.activity;

import android.content.Context;

public class DisplayUtil {

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3dp at density
		// 1.5 is 4.5, plus 0.5 gives 5.0, which becomes 5.
		return (int) (dipValue * scale + 0.5f);
	}
}
