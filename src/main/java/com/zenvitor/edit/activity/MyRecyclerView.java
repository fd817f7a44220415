/*
 * A RecyclerView that, after each scroll step, reports the first attached child view and its
 * adapter position to one optional listener. It also forwards every scroll-state change to that
 * listener.
 */
package com.zenvitor.edit.activity;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 缩略图条：滑动时把第一个可见的缩略图和它的位置告诉监听器，滑动状态变化时也通知
 */
public class MyRecyclerView extends RecyclerView {

	/**
	 * onChange fires on every scroll step, not only when the first item changes. onChangeState
	 * receives RecyclerView's scroll-state constants.
	 */
	public interface OnItemScrollChangeListener {
		void onChange(View view, int position);

		void onChangeState(int state);
	}

	private OnItemScrollChangeListener mListener;

	public MyRecyclerView(Context context) {
		super(context);
	}

	public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemScrollChangeListener(OnItemScrollChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		// Child 0 is the first attached view, which may be only partly visible. It is null when
		// there are no children, and then nothing is reported.
		View first = getChildAt(0);
		if (mListener != null && first != null) {
			// getChildAdapterPosition can return RecyclerView.NO_POSITION while that view is being
			// removed.
			mListener.onChange(first, getChildAdapterPosition(first));
		}
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (mListener != null) {
			mListener.onChangeState(state);
		}
	}
}
