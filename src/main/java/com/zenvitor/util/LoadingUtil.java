/*
 * Shows a waiting overlay as a separate window through WindowManager and removes it again.
 * showWaiting adds either a view given to the constructor or an inflated default layout. For the
 * default layout, a pool thread sends frame indexes to a Handler, which swaps the spinner image
 * every 100 ms. isWaiting is shared between the two threads: hideWaiting clears it to stop the
 * frames, and showWaiting sets it to start them.
 */
package com.zenvitor.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dawnwin.brica.R;

/** 加载中工具类 */
public class LoadingUtil {
	private static final String TAG = "loading_mainActivity";

	private ImageView img_loading;
	/**
	 * Volatile so the pool thread sees a newly created handler and can end a loop that belongs to
	 * an earlier handler.
	 */
	private volatile Handler handler;
	
	WindowManager mWindowManager;
	
	/** 是否正在显示 */
	private boolean isWaiting = false;
	private View waitView;
	private Context context;

	public LoadingUtil(Context context) {
		super();
		this.context = context;
	}

	
	public LoadingUtil(Context context, View waitView) {
		super();
		this.context = context;
		this.waitView = waitView;
	}


	/** 资源，动画*/
	private int [] ids = new int[]{
			R.drawable.loading_1,
			R.drawable.loading_2,
			R.drawable.loading_3,
			R.drawable.loading_4,
			R.drawable.loading_5,
			R.drawable.loading_6,
			R.drawable.loading_7,
			R.drawable.loading_8,
			R.drawable.loading_9,
			R.drawable.loading_10,
			R.drawable.loading_11,
			R.drawable.loading_12
	};
	
	/** 是否显示 */
	public boolean isShowWaiting() {
		return  isWaiting;
	}
	
	/** 显示等待框 */
	@SuppressWarnings("deprecation")
	public final void showWaiting(boolean isBlur) {
		// Already shown: adding the view again would throw and stop the frame loop.
		if (isWaiting) {
			return;
		}
		isWaiting = true;
		try {
			WindowManager.LayoutParams lp;
			// With isBlur the window takes touches and runs fullscreen. Without it the window is
			// not touchable and not focusable, so touches reach the windows beneath it.
			if (isBlur){
				lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN |
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						PixelFormat.TRANSLUCENT);
			} else {
				lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
			}
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
			// Only the default layout is animated. A view passed to the constructor is added as
			// is, with no handler and no frame loop.
			if (waitView == null){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				waitView = inflater.inflate(R.layout.loading_update, null);
				img_loading = (ImageView) waitView.findViewById(R.id.img_loading_update);
				// The no-argument Handler binds to the calling thread's Looper, so showWaiting
				// must be called on a thread that has one. Frames posted from the pool are handled
				// there.
				handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						// Drops frames still queued after hideWaiting has cleared isWaiting.
						if(isWaiting){
							img_loading.setImageDrawable(getDrawable(msg.what));
						}
					}
				};
				play();
			}
			mWindowManager.addView(waitView, lp);
		} catch (Throwable e) {
			// Resetting the flag lets a later showWaiting try again.
			isWaiting = false;
			LogManager.e(TAG, "[showWaiting]");
		}
	}

	/** 得到播放的图片 */
	private Drawable getDrawable(int index){
		// index is msg.what, which the loop keeps in the range 0 to ids.length - 1.
		return context.getResources().getDrawable(ids[index]);
	}
	
	/** 启动轮播*/
	private void play(){
		final Handler loopHandler = handler;
		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
			@Override
			public void run() {
				// Runs until hideWaiting clears isWaiting or a later showWaiting starts a loop of its
				// own. Each frame lasts 100 ms, so 12 frames cycle every 1.2 s, and the loop ends
				// within about one frame after hiding.
				while(isWaiting && loopHandler == handler){
					for (int i = 0; i < ids.length; i++) {
						if(isWaiting && loopHandler == handler){
							handler.sendEmptyMessage(i);
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
	}

	/** 隐藏等待框 */
	public final void hideWaiting() {
		isWaiting = false;
		try {
			if (waitView != null) {
				mWindowManager = (WindowManager) context.getSystemService(
						Context.WINDOW_SERVICE);
				mWindowManager.removeView(waitView);
				// Clearing the view makes the next showWaiting inflate the default layout and
				// start a fresh loop, even if a view was first passed to the constructor.
				waitView = null;
				
			}
		} catch (Throwable e) {
			e.printStackTrace();
			LogManager.e(TAG, "[showWaiting]");
		}
	}

}
