/*
 * Fragment that shows a loading layout with a retry panel. The layout is inflated once in the
 * constructor and handed back from onCreateView, so one view instance serves the fragment's whole
 * life. setIsShow, setShowInfo and setLoadingAgainListener may be called before the view exists.
 * Their values are stored and applied in onCreateView, while the show methods check for null views
 * and do nothing until then. hideLoading fades the root out and then marks it GONE.
 */
package com.zenvitor.util;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.zenvitor.base.BaseFragment;

@SuppressLint("ValidFragment")
public class LoadingFragment extends BaseFragment {
	private View view;
	private View loadingAgain;
	private TextView loadingAgainText;
	private View.OnClickListener listener;
	private boolean isShow;
	private String showInfo;

	/**
	 * Inflates with a null parent, so the container passed to onCreateView never becomes the
	 * layout's parent.
	 */
	public LoadingFragment(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.layout_loading_view, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view.findViewById(R.id.loading_view);
		loadingAgain = view.findViewById(R.id.loading_again);
		loadingAgainText=(TextView)view.findViewById(R.id.loading_again_text);
		// isShow defaults to false, so the retry panel is shown on first display unless
		// setIsShow(true) was called before.
		if (isShow) {
			showLoading();
		} else {
			showAgain(showInfo);
		}
		return view;
	}

	/**
	 * Shows a fixed retry message instead of showInfo. setIsShow(false) uses this form.
	 */
	public void showAgain() {
		if (loadingAgainText != null) {
			loadingAgainText
					.setText("加载失败，请点击屏幕重试");
		}
		if (loadingAgain != null) {
			loadingAgain.setVisibility(View.VISIBLE);
			// The listener is taken from the field at this moment, so setLoadingAgainListener must
			// be called before showing the panel for clicks to reach it.
			loadingAgain.setOnClickListener(listener);
		}
	}

	public void showAgain(String name) {
		// A null name keeps the current text. Before onCreateView the views are null and nothing changes.
		if (name != null && loadingAgainText != null) {
			loadingAgainText.setText(name);
		}
		if (loadingAgain != null) {
			loadingAgain.setVisibility(View.VISIBLE);
			loadingAgain.setOnClickListener(listener);
		}
	}

	@Override
	public void showLoading() {
		if (loadingAgain != null) {
			loadingAgain.setVisibility(View.GONE);
		}
	}

	@Override
	public void hideLoading() {
		// Fades alpha from 1 to 0 over 500 ms, then AnimListener sets the root to GONE.
		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setDuration(500);
		anim.setAnimationListener(new AnimListener());
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		view.startAnimation(anim);
	}

	class AnimListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			view.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	/**
	 * Stores the state for onCreateView and applies it at once. Before the views exist, the
	 * immediate call changes nothing.
	 */
	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
		if (isShow) {
			showLoading();
		} else {
			showAgain();
		}
	}

	public void setLoadingAgainListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public View getLoadingView() {
		return view;
	}

	/**
	 * Read only in onCreateView, and passed to showAgain(String), where null keeps the layout's
	 * text.
	 */
	public void setShowInfo(String showInfo) {
		this.showInfo = showInfo;
	}
}
