/*
 * Scales a bitmap without filtering and registers the copy in the pool shared with BitmapUtils, so
 * clearBitmapPool can recycle it later.
 */
package com.dratevan.base.helpers;

import android.graphics.Bitmap;

public final class BitmapScaler {

	public static Bitmap scaleBitmap(final Bitmap bitmap, final int width, final int height) {
		final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
		BitmapUtils.bitmapPool.addBitmap(scaled);
		return scaled;
	}
}
