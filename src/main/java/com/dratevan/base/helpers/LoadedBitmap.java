/*
 * Holds one loaded image for SafeBitmapLoader: the decoded bitmap, a second bitmap sized for its
 * scaled form, the sample size, whether it was turned, and the EXIF data read from the file.
 * onFinish releases both bitmaps through the pool and then collects garbage.
 */
package com.dratevan.base.helpers;

import android.graphics.Bitmap;

import com.dratevan.base.Finishable;

public final class LoadedBitmap implements Finishable {

	private Bitmap bitmap;
	private Bitmap scaledBitmap;
	private int sampleSize;
	private boolean rotated;
	private final ExifData exifWriter = new ExifData();

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(final Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getScaledBitmap() {
		return scaledBitmap;
	}

	public void setScaledBitmap(final Bitmap scaledBitmap) {
		this.scaledBitmap = scaledBitmap;
	}

	public int getSampleSize() {
		return sampleSize;
	}

	public void setSampleSize(final int sampleSize) {
		this.sampleSize = sampleSize;
	}

	public boolean isRotated() {
		return rotated;
	}

	public void setRotated(final boolean rotated) {
		this.rotated = rotated;
	}

	public ExifData getExifWriter() {
		return exifWriter;
	}

	@Override
	public void onFinish() {
		// Both fields are cleared through recycleBitmap, which returns null, so a second call
		// finds nothing to recycle; the EXIF data is kept.
		bitmap = BitmapUtils.recycleBitmap(bitmap);
		scaledBitmap = BitmapUtils.recycleBitmap(scaledBitmap);
		MemoryUtils.collectGarbage();
	}
}
