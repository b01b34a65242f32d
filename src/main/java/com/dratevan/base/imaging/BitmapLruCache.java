package com.dratevan.base.imaging;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache<String, Bitmap> {
	
	final ImageCache owner;

	BitmapLruCache(ImageCache owner) {
		// The limit is in KiB, as sizeOf weighs entries: an eighth of the heap.
		super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		this.owner = owner;
	}

	@Override
	protected final int sizeOf(String key, Bitmap b) {
		// Entries are weighed in whole KiB: a 100×100 ARGB_8888 bitmap is 400×100/1024 = 39.
		return (b.getRowBytes() * b.getHeight()) / 1024;
	}
}
