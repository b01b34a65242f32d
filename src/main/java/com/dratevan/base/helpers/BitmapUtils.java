/*
 * Decodes, samples, rotates and copies bitmaps around one shared pool. The sample-size helpers
 * pick a power of two, either from a pixel budget (sampleSizeForFile reads only the image bounds)
 * or from target bounds. decodeFile then decodes at that size and registers the result in the
 * pool. obtainBitmap, recycleBitmap and clearBitmapPool are the pool entry points, and
 * copyThroughTempFile uses them to rebuild a bitmap after freeing the original.
 */
package com.dratevan.base.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class BitmapUtils {

	/**
	 * Package-private so BitmapScaler can register its scaled copies in this same pool.
	 */
	static final BitmapPool bitmapPool = new BitmapPool();

	private static int sampleSizeForPixels(final int w0, final int h0, final int pixels) {
		int scale = 1;
		int w = w0;
		int h = h0;
		// Halves both sides until the area fits; e.g. 4000x3000 with a budget of 3,000,000 becomes
		// 2000x1500 after one pass and returns 2.
		while (w * h > pixels) {
			scale *= 2;
			w /= 2;
			h /= 2;
		}
		return scale;
	}

	public static int sampleSizeForBounds(final int w0, final int h0, final int dW, final int dH) {
		int scale = 1;
		int w = w0;
		int h = h0;
		// Stops as soon as either side reaches its bound; e.g. 4000x3000 into 1000x1000 goes to
		// 2000x1500, then 1000x750, and returns 4 because 1000 is not above 1000.
		while (w > dW && h > dH) {
			w /= 2;
			h /= 2;
			scale *= 2;
		}
		return scale;
	}

	public static int sampleSizeForFile(final File f, final int maxPixels) throws FileNotFoundException {
		final FileInputStream file = new FileInputStream(f);
		try {
			final BitmapFactory.Options bo = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			bo.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(file, null, bo);
			return sampleSizeForPixels(bo.outWidth, bo.outHeight, maxPixels);
		} finally {
			StreamUtils.closeQuietly(file);
		}
	}

	public static Bitmap rotateBitmap(Bitmap b, boolean counterClockwise) {
		final Matrix matrix = new Matrix();
		// Turns the bitmap a quarter turn about its centre; createBitmap fits the output to the
		// turned bounds, so width and height swap, and b is left for the caller to recycle.
		matrix.setRotate(counterClockwise ? -90 : 90, b.getWidth() / 2F, b.getHeight() / 2F);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
	}

	public static Bitmap decodeFile(final File file, BitmapFactory.Options bo, final int sampleSize)
			throws LoadException, FileNotFoundException {
		final FileInputStream is = new FileInputStream(file);
		Bitmap result = null;
		try {
			if (bo == null)
				bo = new BitmapFactory.Options();
			// Reset because a caller may pass options left over from a bounds-only decode, which
			// would return no bitmap at all.
			bo.inJustDecodeBounds = false;
			bo.inSampleSize = sampleSize;
			bo.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bo.inDither = false;
			bo.inPurgeable = true;
			bo.inInputShareable = true;
			bo.inTempStorage = new byte[16384];
			result = BitmapFactory.decodeStream(is, null, bo);
			if (result != null)
				bitmapPool.addBitmap(result);
		} finally {
			StreamUtils.closeQuietly(is);
		}
		// Checked after the finally, so the stream is already closed when the failure is reported.
		if (result == null)
			throw new LoadException("Cannot decode bitmap");
		return result;
	}

	public static Bitmap copyThroughTempFile(final Context context, final Bitmap bigBmp) throws IOException {
		final File tempFile = AppStorage.getCacheFile(context, "dratevan_bitmap.tmp");
		tempFile.getParentFile().mkdirs();
		final RandomAccessFile raf = new RandomAccessFile(tempFile, "rw");
		try {
			final int w = bigBmp.getWidth();
			final int h = bigBmp.getHeight();
			final FileChannel fc = raf.getChannel();
			// The mapping is sized at four bytes per pixel; e.g. 1000x800 maps 3,200,000 bytes.
			final MappedByteBuffer mbb = fc.map(FileChannel.MapMode.READ_WRITE, 0, w * h * 4);
			bigBmp.copyPixelsToBuffer(mbb);
			// The original is recycled before the new bitmap is obtained, so both pixel buffers
			// need not be in memory at once; the caller must not use bigBmp afterwards.
			recycleBitmap(bigBmp);
			final Bitmap result = obtainBitmap(w, h);
			((Buffer) mbb).position(0);
			result.copyPixelsFromBuffer(mbb);
			fc.close();
			return result;
		} finally {
			// Closing the file closes its channel as well, also when mapping or copying throws.
			StreamUtils.closeQuietly(raf);
		}
	}

	public static Bitmap obtainBitmap(final int width, final int height) {
		return bitmapPool.createBitmap(width, height);
	}

	/**
	 * Always returns null, so callers can clear their field in one step, as in b =
	 * recycleBitmap(b).
	 */
	public static Bitmap recycleBitmap(final Bitmap bitmap) {
		if (bitmap != null) {
			bitmapPool.recycleBitmap(bitmap);
		}
		return null;
	}

	public static void clearBitmapPool()  {
		bitmapPool.recycleAll();
	}

}
