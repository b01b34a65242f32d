/*
 * Loads the private image ".dratevan.current.bmp" into a LoadedBitmap within the pixel budget
 * Config.maxImagePixels. It decodes at a power-of-two sample size, rotates the image as needed and
 * records its EXIF data. It then obtains a second bitmap for the scaled form. An attempt that runs
 * out of memory releases what it holds and tries again at double the sample size, for up to 100
 * attempts.
 */
package com.dratevan.base.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.util.Log;

import com.dratevan.base.Config;

import java.io.File;

public final class SafeBitmapLoader {

	public static LoadedBitmap loadBitmapSafely(final Context context) throws LoadException {
		int retry = 0;
		final LoadedBitmap result = new LoadedBitmap();
		final File file = context.getFileStreamPath(".dratevan.current.bmp");
		if (!file.exists())
			throw new LoadException("File is not found");
		try {
			int sampleSize = BitmapUtils.sampleSizeForFile(file, Config.maxImagePixels);
			// Nothing is loaded yet, so this only runs MemoryUtils.collectGarbage before the first
			// decode.
			result.onFinish();
			// on out-of-memory the next attempt decodes with a doubled sample size
			while ((result.getBitmap() == null) && (retry++ < 100)) {
				try {
					Bitmap tempBitmap = BitmapUtils.decodeFile(file, null, sampleSize);
					final float w = tempBitmap.getWidth();
					final float h = tempBitmap.getHeight();
					final float aspectRatio = w / h;
					// This stays NORMAL only if the EXIF read fails; a file without the tag reads
					// as UNDEFINED.
					int orientation = ExifInterface.ORIENTATION_NORMAL;
					try {
						final ExifInterface exifReader = new ExifInterface(file.getAbsolutePath());
						orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_UNDEFINED);
						result.getExifWriter().readTags(file.getAbsolutePath());
					} catch (final Throwable e) {
						Log.e("BitmapSafeLoader", e.getMessage(), e);
					}
					Bitmap resultBitmap;
					// An image wider than tall is turned by 90 degrees, and
					// Config.rotateCounterClockwise picks the direction.
					if (aspectRatio > 1F) {
						try {
							resultBitmap = BitmapUtils.rotateBitmap(tempBitmap, Config.rotateCounterClockwise);
						} finally {
							BitmapUtils.recycleBitmap(tempBitmap);
						}
						// When EXIF already reports ROTATE_90, the turned bitmap is not marked
						// rotated and the orientation tag is dropped from the EXIF to be written.
						if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
							result.setRotated(false);
							result.getExifWriter().clearTag(ExifTag.TAG_ORIENTATION);
						} else {
							result.setRotated(true);
						}
					} else {
						result.setRotated(false);
						resultBitmap = tempBitmap;
					}
					result.setBitmap(resultBitmap);
					result.setSampleSize(sampleSize);
					// The scaled bitmap has the original sides when rotated and the same sides
					// otherwise: a decoded 800x600 turned to 600x800 gives a scaled 800x600, while
					// an unturned 600x800 gives 600x800.
					tempBitmap = result.getBitmap();
					int cw = tempBitmap.getWidth();
					int ch = tempBitmap.getHeight();
					if (!result.isRotated()) {
						final int temp = ch;
						ch = cw;
						cw = temp;
					}
					result.setScaledBitmap(BitmapUtils.obtainBitmap(ch, cw));
				} catch (final OutOfMemoryError e) {
					// Both bitmaps are freed before retrying; e.g. a sample size of 2 becomes 4,
					// which quarters the decoded pixels.
					result.onFinish();
					sampleSize *= 2;
				} catch (final Throwable e) {
					// Only out-of-memory retries; any other failure ends the load with its cause.
					result.onFinish();
					throw e;
				}
			}
			// Only reached without a bitmap when all 100 attempts ran out of memory.
			if (result.getBitmap() == null)
				throw new LoadException(String.format("Failed to open file in %d attempts", 100));
			return result;
		} catch (final Throwable e) {
			throw new LoadException(e);
		}
	}
}
