/*
 * A ViewPager with no behaviour of its own; it declares only the constructor that XML inflation
 * uses.
 */
package com.zenvitor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片浏览的 ViewPager
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
