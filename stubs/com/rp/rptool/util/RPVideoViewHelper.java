// Stand-in for the RP video renderer of the Allwinner family: adds an ImageView inside the given
// parent, draws each live frame (a JPEG) that UNTool hands it, and reports through its
// UNVideoViewListener (first frame: videoViewShow, later ones: videoViewShowing, stop: videoViewEnd).
package com.rp.rptool.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

public class RPVideoViewHelper {

	public interface UNVideoViewListener {
		void videoViewShow();

		void videoViewShowing();

		void videoViewEnd();

		void videoViewShotCutEnd();
	}

	private final ImageView view;
	private UNVideoViewListener listener;
	private boolean showing;

	public RPVideoViewHelper(Context context, ViewGroup parent) {
		view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setVideoViewListener(UNVideoViewListener listener) {
		this.listener = listener;
	}

	/** Draws one frame; called on the main thread. */
	public void showFrame(byte[] jpeg) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
		if (listener != null) {
			if (showing) {
				listener.videoViewShowing();
			} else {
				listener.videoViewShow();
			}
		}
		showing = true;
	}

	/** The stream stopped; called on the main thread. */
	public void showEnd() {
		if (showing && listener != null) {
			listener.videoViewEnd();
		}
		showing = false;
	}
}
