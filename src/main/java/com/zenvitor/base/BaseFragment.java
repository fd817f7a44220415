/*
 * Gives fragments shared helpers: screen width, title and background setup, a centered dialog, and
 * activity launches that pass extras under the "key" name. It also offers network and toast checks
 * and two kinds of loading indicator. onCreate reads the display width that showDialog later sizes
 * the dialog from. The LoadingUtil overlay is created on first use. The loading page must be set
 * up by an explicit initializeLoadingView call before its show and hide methods are used.
 */
package com.zenvitor.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.zenvitor.util.LoadingUtil;
import com.zenvitor.util.LoadingView;
import com.zenvitor.util.NetConnectionUtil;
import com.zenvitor.util.ToastManager;
import com.welrira.CameraApplication;

public class BaseFragment extends Fragment {

	public static final int REQUEST_CODE = 123;
	/**
	 * Extra name under which the String-value launch methods store their value; the receiving
	 * activity has to read it under the same name.
	 */
	private final String KEY = "key";
	private View mBottomDialogView = null;
	private Dialog mBottomDialog;
	/**
	 * Pixel width of the default display, set in onCreate; the default of 320 only holds before
	 * that.
	 */
	public int diaplayWidth = 320;
	public int diaplayHeight = 480;
	private WindowManager mWindowManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is usable here because a fragment is attached to its activity before
		// onCreate runs.
		mWindowManager = getActivity().getWindowManager();
		Display display = mWindowManager.getDefaultDisplay();
		diaplayWidth = display.getWidth();
	}

	/**
	 * 将背景色设置到当前view
	 */
	public void initBg(View view) {
		// Expects the given view's layout to contain a LinearLayout with id app_bg; the drawable
		// id comes from CameraApplication.BgColor.
		LinearLayout app_bg = (LinearLayout) view.findViewById(R.id.app_bg);
		app_bg.setBackgroundDrawable(getResources().getDrawable(
				CameraApplication.BgColor));
	}

	/**
	 * 初始化标题信息，并设置标题名称
	 */
	public void initializeTitle(View view, String name) {
		TextView title = (TextView) view.findViewById(R.id.title_text);
		title.setText(name);
	}

	/**
	 * 展示dialog
	 */
	public void showDialog(View view, int paddingWidth) {
		mBottomDialogView = view;
		// The dialog is built once and reused, so the window settings come from the first call
		// only, including the width computed from paddingWidth; later calls replace just the
		// content. For example, a 1080 px display with paddingWidth 80 gives a 1000 px wide
		// window.
		if (mBottomDialog == null) {
			mBottomDialog = new Dialog(getActivity());
			mBottomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			final Window window = mBottomDialog.getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			window.setBackgroundDrawableResource(R.color.black_light);
			layoutParams.width = diaplayWidth - paddingWidth;
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(layoutParams);
			window.setWindowAnimations(android.R.style.Animation_Dialog);
		}
		// The content is laid out at the same width minus padding, with its height wrapping the
		// content.
		mBottomDialog.setContentView(mBottomDialogView,
				new LinearLayout.LayoutParams(diaplayWidth - paddingWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		mBottomDialog.show();
	}

	/**
	 * 隐藏bottomdialog
	 */
	public void hideDialog() {
		// Precondition: showDialog must have run at least once, since it is the only place
		// mBottomDialog is created.
		mBottomDialog.dismiss();
	}

	/**
	 * 直接跳转页面
	 */
	public void startActivity(Activity activity, Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		startActivity(intent);
	}

	/**
	 * 传递bundle对象跳转
	 */
	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(getActivity(), cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 直接跳转页面
	 */
	public void startActivity(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}

	/**
	 * @param cls
	 *            目标页面
	 * @param values
	 *            传值
	 */
	public void startActivity(Class<?> cls, String values) {
		Intent intent = new Intent(getActivity(), cls);
		intent.putExtra(KEY, values);
		startActivity(intent);
	}

	/**
	 * 可以用于，跳转到目标页面，并获取相应的值
	 * 
	 * @param cls
	 *            目标页
	 * @param values
	 *            要传递的值
	 */
	public void startActivityForResult(Class<?> cls, int requestCode,
			String values) {
		Intent intent = new Intent(getActivity(), cls);
		intent.putExtra(KEY, values);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 是否有网络连接
	 */
	public boolean isNetwork() {
		return NetConnectionUtil.isConn(getActivity());
	}

	/**
	 * 显示toast信息
	 */
	public void showToast(String info) {
		try {
			// Skips the toast when the fragment is not attached, and any exception from showing it
			// is printed rather than thrown.
			if (getActivity() != null) {
				ToastManager.showText(getActivity(), info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载提示框架
	 */

	private LoadingUtil loadingUtil;

	/**
	 * Creates the LoadingUtil on first use against the current activity and keeps it for later
	 * calls.
	 */
	private void initializeLoadingUtil() {
		if (loadingUtil == null) {
			loadingUtil = new LoadingUtil(getActivity());
		}
	}

	public void showLoadingUtil(String info) {
		initializeLoadingUtil();
		// Only a null info shows the waiting indicator; a non-null info creates the LoadingUtil
		// but shows nothing.
		if (info == null) {
			loadingUtil.showWaiting(false);
		}
	}

	public void showLoadingUtil() {
		showLoadingUtil(null);
	}

	public void hideLoadingUtil() {
		// Creates the LoadingUtil if needed, so hiding before any show does not hit a null
		// reference.
		initializeLoadingUtil();
		loadingUtil.hideWaiting();
	}

	public boolean isShowLoadingUtil() {
		// Reports false when no LoadingUtil has been created yet.
		return loadingUtil != null ? loadingUtil.isShowWaiting() : false;
	}

	/**
	 * 加载提示页面
	 */
	private LoadingView loading;
	private FrameLayout loadingView;

	@SuppressLint("WrongViewCast")
	protected void initializeLoadingView(View view,
			View.OnClickListener onclickListener) {
		// Must be called before showLoading, showLoadingAgain or hideLoading, which use loading
		// and loadingView without null checks; each call adds another LoadingView into the
		// loading_view frame.
		loading = new LoadingView(getActivity());
		loadingView = (FrameLayout) view.findViewById(R.id.loading_view);
		loadingView.addView(loading.getLoadingView());
		// 加载再次尝试
		loading.setLoadingAgainListener(onclickListener);
	}

	public void showLoading() {
		loading.showLoading();
		loadingView.setVisibility(View.VISIBLE);
	}

	public void showLoadingAgain() {
		// Passes an empty message to showAgain.
		showLoadingAgain("");
	}

	public void showLoadingAgain(String info) {
		loading.showAgain(info);
		loadingView.setVisibility(View.VISIBLE);
	}

	public void showLoadingAgain(String info, String toast, ListView listView) {
		loading.showAgain(info);
		loadingView.setVisibility(View.VISIBLE);
		// The toast uses the application context, so it does not depend on the fragment still
		// being attached.
		ToastManager.showText(CameraApplication.getContext(), toast);
	}

	public void hideLoading() {
		// Leaves loadingView's own visibility unchanged; only LoadingView's hideLoading runs.
		loading.hideLoading();
	}
}
