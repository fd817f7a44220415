/*
 * Subclasses get a window with no title bar that keeps the screen on while it is shown.
 */
package com.zenvitor.videoplay;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * 播放页面的基类：无标题栏，播放时屏幕常亮
 */
public class VideoPlayerBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any setContentView, so subclasses call
        // super.onCreate first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
