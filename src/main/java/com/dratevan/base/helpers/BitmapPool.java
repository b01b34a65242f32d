package com.dratevan.base.helpers;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the bitmaps it is given or makes, so that they can all be recycled at once.
 */
final class BitmapPool {

	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	synchronized void addBitmap(final Bitmap bitmap) {
		bitmaps.add(bitmap);
	}

	synchronized Bitmap createBitmap(final int width, final int height) {
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmaps.add(bitmap);
		return bitmap;
	}

	synchronized void recycleBitmap(final Bitmap bitmap) {
		bitmaps.remove(bitmap);
		bitmap.recycle();
	}

	synchronized void recycleAll() {
		for (final Bitmap bitmap : bitmaps) {
			bitmap.recycle();
		}
		bitmaps.clear();
	}
}
