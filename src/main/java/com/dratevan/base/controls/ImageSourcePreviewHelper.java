/*
 * Builds a small preview of the stored current image. It reads the file's bounds, decodes a
 * downsampled copy, scales it to a third of the screen width, darkens it, draws the preview icon
 * in the middle and saves the result as a JPEG preview file. Any throwable is logged and
 * swallowed, so the caller gets no signal of failure.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.dratevan.base.AppResources;
import com.dratevan.base.helpers.BitmapScaler;
import com.dratevan.base.helpers.BitmapUtils;
import com.dratevan.base.helpers.ErrorHelper;
import com.dratevan.base.helpers.StreamUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class ImageSourcePreviewHelper {
	public static void generatePreview(Context context) {
		try {
			Bitmap result = null;
			Canvas canvas = null;
			Paint paint = null;
			Bitmap decoded = null;
			Bitmap scaled = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			FileInputStream fis = null;
			try {
				fis = context.openFileInput(".dratevan.current.bmp");
				BitmapFactory.decodeStream(fis, null, options);
			} finally {
				StreamUtils.closeQuietly(fis);
			}
			DisplayMetrics dm = displayMetricsOf(context);
			int maxWidth = dm.widthPixels / 3;
			int maxHeight = dm.heightPixels / 3;
			int scale = BitmapUtils.sampleSizeForBounds(options.outWidth,
					options.outHeight, maxWidth, maxHeight);
			options.inJustDecodeBounds = false;
			decoded = BitmapUtils.decodeFile(context
					.getFileStreamPath(".dratevan.current.bmp"), options, scale);
			int imgW = maxWidth;
			// Height keeps the image's aspect ratio: on a 1080 px wide screen maxWidth is 360, and
			// a 2000x1500 image gives 1500*360/2000 = 270.
			int imgH = (int) ((options.outHeight * ((float) imgW)) / options.outWidth);
			scaled = BitmapScaler.scaleBitmap(decoded, imgW, imgH);
			// scaleBitmap can hand back its input, which must then stay alive because it is drawn
			// below.
			if (decoded != scaled) {
				BitmapUtils.recycleBitmap(decoded);
			}
			decoded = null;
			result = BitmapUtils.obtainBitmap(scaled.getWidth(),
					scaled.getHeight());
			canvas = new Canvas(result);
			paint = new Paint();
			paint.setAntiAlias(false);
			paint.setDither(false);
			canvas.drawBitmap(scaled, 0, 0, paint);
			// Mutated, so the alpha below stays off the shared black drawable.
			Drawable cover = context.getResources().getDrawable(
					android.R.color.black).mutate();
			cover.setBounds(0, 0, scaled.getWidth(), scaled.getHeight());
			cover.setAlpha(140);
			cover.draw(canvas);
			Drawable drawable = context.getResources().getDrawable(
					AppResources.previewIcon);
			// The icon's side is half the shorter edge: for 360x270 it is 135, so left is 112, top
			// 67, and the bounds end at 248 and 203, about 136 px square after integer rounding.
			scale = (int) (Math.min(scaled.getWidth(), scaled.getHeight()) / 2f);
			int left = (scaled.getWidth() - scale) / 2;
			int top = (scaled.getHeight() - scale) / 2;
			drawable.setBounds(left, top, (scaled.getWidth() - left),
					(scaled.getHeight() - top));
			drawable.draw(canvas);
			BitmapUtils.recycleBitmap(scaled);
			scaled = null;
			FileOutputStream fos = null;
			try {
				// Private mode replaces any earlier preview file.
				fos = context.openFileOutput(".dratevan.preview.bmp", Context.MODE_PRIVATE);
				result.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			} finally {
				StreamUtils.closeQuietly(fos);
			}
		} catch (Throwable t) {
			ErrorHelper.e("ImageSourceViewPreviewHelper", t);
		}
	}

	/**
	 * Falls back to 480x800 when the context, its resources or their metrics are null, so the
	 * caller can still divide by three.
	 */
	static DisplayMetrics displayMetricsOf(Context context) {
		DisplayMetrics result;
		if (context == null || context.getResources() == null
				|| context.getResources().getDisplayMetrics() == null) {
			result = new DisplayMetrics();
			result.widthPixels = 480;
			result.heightPixels = 800;
		} else {
			result = context.getResources().getDisplayMetrics();
		}
		return result;
	}
}
