/*
 * Wraps a loading layout that has a spinner area and a retry panel, for callers that add the view
 * themselves. The constructor inflates the layout, finds its parts and sizes the spinner.
 * showLoading and showAgain then switch between the two states, and hideLoading fades the whole
 * view out.
 */
package com.zenvitor.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.dawnwin.brica.R;

public class LoadingView {
	private View view;
	private TextView loadingAgainText;
	private View loadingAgain,loadingView;

	public LoadingView(Context context) {
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view=inflater.inflate(R.layout.layout_loading_view, null);
		loadingAgainText=(TextView)view.findViewById(R.id.loading_again_text);
		loadingAgain=view.findViewById(R.id.loading_again);
		loadingView=view.findViewById(R.id.loading_view);
		loadingView.setVisibility(View.VISIBLE);
		// The spinner is a square 35% of the screen width. On a 1080-pixel-wide screen, for
		// example, (int)(0.35 * 1080) = 378 px for both width and height.
		int dialogWidth=(int)(0.35*context.getResources().getDisplayMetrics().widthPixels);
		loadingView.getLayoutParams().width=dialogWidth;
		loadingView.getLayoutParams().height=dialogWidth;
		// 拦截点击，避免穿透到下层
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	public void showAgain() {
		showAgain("加载失败，请点击屏幕重试");
	}

	public void showAgain(String info) {
		// Null or empty text falls back to showAgain(), which passes a fixed non-empty message
		// back in, so the fallback runs only once.
		if(info!=null&&!"".equals(info)){
			loadingView.setVisibility(View.GONE);
			loadingAgainText.setText(info);
			loadingAgain.setVisibility(View.VISIBLE);
		}else{
			showAgain();
		}
	}

	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		loadingAgain.setVisibility(View.GONE);
		// Restores the root, which the fade in hideLoading leaves GONE.
		view.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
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


	public void setLoadingAgainListener(View.OnClickListener listener) {
		// Attached directly because the views exist from construction, so this can be called at
		// any time.
		loadingAgain.setOnClickListener(listener);
	}

	public View getLoadingView() {
		return view;
	}
}
