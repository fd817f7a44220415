package com.zenvitor.base;

/**
 * 基页面：助手方法都在 BaseFragmentActivity
 */
public class BaseActivity extends BaseFragmentActivity {
}
