package com.zenvitor.universalimageloader.cache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.BaseMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Memory cache with only {@linkplain java.lang.ref.WeakReference weak references} to {@linkplain android.graphics.Bitmap
 * bitmaps}
 */
public class WeakMemoryCache extends BaseMemoryCache {

	@Override
	protected Reference<Bitmap> createReference(Bitmap value) {
		// Once no strong reference remains, the garbage collector may clear the bitmap and later
		// lookups miss.
		return new WeakReference<Bitmap>(value);
	}
}
