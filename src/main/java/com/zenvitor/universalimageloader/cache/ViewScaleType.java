package com.zenvitor.universalimageloader.cache;

import android.widget.ImageView;

/**
 * Defines how a target image is scaled into an {@link android.widget.ImageView view}
 */
public enum ViewScaleType {
	FIT_INSIDE,

	CROP;

	/**
	 * Localize {@code ViewScaleType} value of target {@link android.widget.ImageView}
	 */
	public static ViewScaleType fromImageView(ImageView imageView) {
		// FIT_XY scales without keeping aspect ratio yet counts as FIT_INSIDE; MATRIX, CENTER and
		// any unlisted type map to CROP.
		switch (imageView.getScaleType()) {
			case FIT_CENTER:
			case FIT_XY:
			case FIT_START:
			case FIT_END:
			case CENTER_INSIDE:
				return FIT_INSIDE;
			case MATRIX:
			case CENTER:
			case CENTER_CROP:
			default:
				return CROP;
		}
	}
}
