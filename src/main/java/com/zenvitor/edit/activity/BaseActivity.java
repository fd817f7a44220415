/*
 * Runs a fixed setup sequence in onCreate for subclasses: hide the title bar, set the layout from
 * getContentViewId, then call findViews, initGetData and widgetListener in that order.
 */
package com.zenvitor.edit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 页面继承类
 */
public abstract class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题栏
				
		// 初始化获取ContentView
		setContentView(getContentViewId());
		// 初始化获取组件
		findViews();
		// 初始化获取传递来的数据
		initGetData();
		// 添加监听器
		widgetListener();
	}
	/**
	 * Optional hook with an empty default; it runs after findViews, so views found there can be
	 * filled from the incoming data.
	 */
	protected void initGetData(){}

	protected abstract int getContentViewId();// 加载主页面资源ID

	protected abstract void findViews();// 获取控件

	protected abstract void widgetListener();// 设置监听器
	
}
