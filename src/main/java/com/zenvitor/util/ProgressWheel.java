/*
 * A plain View that can be inflated from XML through its two-argument constructor and adds no
 * drawing of its own.
 */
package com.zenvitor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 列表项中的加载进度视图
 */
public class ProgressWheel extends View {

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
