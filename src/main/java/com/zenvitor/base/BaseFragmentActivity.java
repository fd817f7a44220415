/*
 * Gives fragment activities shared helpers: a title bar whose optional back button finishes the
 * activity, background setup, and activity launches passing extras under "key". It also covers
 * toasts, network checks, keyboard hiding on stray touches, two loading indicators and image
 * display through Universal Image Loader. The title, loading view and image loader each need their
 * init method called before their other methods, because those fields start null. With a given
 * listener, an image fades in only the first time its URI finishes loading.
 */
package com.zenvitor.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenvitor.util.BaseSetup;
import com.zenvitor.util.LoadingUtil;
import com.zenvitor.util.LoadingView;
import com.zenvitor.util.NetConnectionUtil;
import com.zenvitor.util.ToastManager;
import com.welrira.CameraApplication;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 基页面
 */
public class BaseFragmentActivity extends FragmentActivity {

	public static final int REQUEST_CODE = 123;
	private TextView title;
	/**
	 * Extra name used by the startActivity overloads that pass a single int or String value.
	 */
	public final String KEY = "key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content view is set, so subclasses must call
		// setContentView after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 将背景色设置到当前view
	 */
	public void initBg() {
		// Looks up app_bg in this activity's content view, so setContentView must have run first.
		LinearLayout app_bg = (LinearLayout) findViewById(R.id.app_bg);
		app_bg.setBackgroundDrawable(getResources().getDrawable(
				CameraApplication.BgColor));
	}

	/**
	 * 初始化标题信息，并设置标题名称
	 */
	public void initializeTitle(String name, int backVisibility) {
		if (title == null) {
			// The title view is looked up once and cached for later calls and for setTitle.
			title = (TextView) findViewById(R.id.title_text);
		}
		title.setText(name);
		// The back button is only shown and wired to finish() when backVisibility is View.VISIBLE. Any
		// other value leaves it as the layout defines it.
		if (backVisibility == View.VISIBLE) {
			ImageView exit = (ImageView) findViewById(R.id.title_back);
			exit.setVisibility(backVisibility);
			// 退出主界面
			exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public void initializeTitle(int name, int backVisibility) {
		// Resolves the string resource id to text, then follows the String overload.
		initializeTitle(getResources().getString(name), backVisibility);
	}

	// 设置标题名称
	public void setTitle(String name) {
		// Precondition: initializeTitle has run, since it is the only place title is assigned.
		title.setText(name);
	}

	/**
	 * 直接跳转页面
	 */
	public void startActivity(Class<?> cls) {
		Intent intent = new Intent(BaseFragmentActivity.this, cls);
		startActivity(intent);
	}

	/**
	 * 传递bundle对象跳转
	 */
	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * @param cls
	 *            目标页面
	 * @param values
	 *            传值
	 */
	public void startActivity(Class<?> cls, int values) {
		Intent intent = new Intent(BaseFragmentActivity.this, cls);
		// The int is stored as an int extra under KEY, so the receiver has to read it as an int,
		// not a String.
		intent.putExtra(KEY, values);
		startActivity(intent);
	}

	/**
	 * @param cls
	 *            目标页面
	 * @param values
	 *            传值
	 */
	public void startActivity(Class<?> cls, String values) {
		Intent intent = new Intent(BaseFragmentActivity.this, cls);
		intent.putExtra(KEY, values);
		startActivity(intent);
	}

	/**
	 * 是否有网络连接
	 */
	public boolean isNetwork() {
		return NetConnectionUtil.isConn(this);
	}

	/**
	 * 显示toast信息
	 */
	public void showToast(String info) {
		ToastManager.showText(this, info);
	}

	/**
	 * 线程睡眠
	 */
	public void sleep(long millis) {
		try {
			// Blocks the calling thread; an interruption ends the sleep early and is only printed.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 单击屏幕其他区域键盘隐藏
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives touches no view consumed, so touching empty areas hides
		// the soft keyboard before the default handling runs.
		BaseSetup.clickHideKeyboard(this);
		return super.onTouchEvent(event);
	}

	/**
	 * 加载提示框架
	 */
	private LoadingUtil loadingUtil;

	public void showLoadingUtil() {
		initializeLoadingUtil();
		// Shows the waiting indicator on every call, unlike the fragment version, which shows it
		// only when its message is null.
		loadingUtil.showWaiting(false);
	}

	public void hideLoadingUtil() {
		// Does nothing when the LoadingUtil was never created.
		if (loadingUtil != null) {
			loadingUtil.hideWaiting();
		}
	}

	private void initializeLoadingUtil() {
		if (loadingUtil == null) {
			loadingUtil = new LoadingUtil(this);
		}
	}

	public boolean isShowLoadingUtil() {
		return loadingUtil != null ? loadingUtil.isShowWaiting() : false;
	}

	/**
	 * 加载提示页面
	 */
	private LoadingView loading;
	private FrameLayout loadingView;

	@SuppressLint("WrongViewCast")
	protected void initializeLoadingView(View.OnClickListener onclickListener) {
		// Must run after setContentView, since it looks up loading_view, and before the show and
		// hide methods, which use these fields without null checks.
		loading = new LoadingView(this);
		loadingView = (FrameLayout) findViewById(R.id.loading_view);
		loadingView.addView(loading.getLoadingView());
		// 加载再次尝试
		loading.setLoadingAgainListener(onclickListener);
	}

	public void showLoading() {
		loading.showLoading();
		loadingView.setVisibility(View.VISIBLE);
	}

	public void showLoadingAgain() {
		showLoadingAgain("");
	}

	public void showLoadingAgain(String info) {
		loading.showAgain(info);
		loadingView.setVisibility(View.VISIBLE);
	}

	public void showLoadingAgain(String info, String toast, ListView listView) {
		loading.showAgain(info);
		loadingView.setVisibility(View.VISIBLE);
		// The toast is shown right after the retry view becomes visible.
		ToastManager.showText(this, toast);
	}

	public void hideLoading() {
		loading.hideLoading();
	}

	/**
	 * 图片加载
	 */
	private DisplayImageOptions options;
	private AnimateFirstDisplayListener animListener;

	public void initializeImageLoader() {
		// All three placeholder states use the same drawable; images are cached in memory and on
		// disk, follow EXIF orientation and are scaled with EXACTLY_STRETCHED.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.nopic_big)
				.showImageForEmptyUri(R.drawable.nopic_big)
				.showImageOnFail(R.drawable.nopic_big).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		animListener = new AnimateFirstDisplayListener();
	}

	public void displayImage(byte[] data, String uri, ImageView imageView) {
		// Requires initializeImageLoader to have run so options and animListener are set; loading
		// and display go through the ImageLoader singleton.
		ImageLoader.getInstance().displayImage(uri, imageView, options,animListener);
	}

	class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs already faded in; the synchronized list makes each contains and add call atomic on
		 * its own.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,	Bitmap loadedImage) {
			// A null bitmap leaves the view unchanged.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in over 500 ms on its first completed load only; later loads of the
				// same URI into any view are set directly.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				imageView.setImageBitmap(loadedImage);
			}
		}
	}
	
	public int getBitmapSize(Bitmap bitmap) {
		// Multiplies first, then integer-divides to kilobytes, truncating; for example, 1600 row
		// bytes times 300 rows is 480000 bytes, giving 468.
		return bitmap.getRowBytes() * bitmap.getHeight()/1024;
	}
}
