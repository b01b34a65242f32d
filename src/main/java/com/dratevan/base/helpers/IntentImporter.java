/*
 * Copies an image handed to the app into the private file ".dratevan.current.bmp" and then
 * regenerates its preview. importFromIntent tries sources in order: the EXTRA_STREAM extra as a
 * Uri or string, then the first Bitmap among the extras, then the intent's data Uri.
 * importFromUri, saveBitmap and importFromFile return whether the copy succeeded. Failures are
 * logged, and only importFromUri also shows a toast.
 */
package com.dratevan.base.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dratevan.base.Strings;
import com.dratevan.base.controls.ImageSourcePreviewHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class IntentImporter {

	public static void importFromIntent(final Activity activity) {
		final Intent intent = activity.getIntent();
		final Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Object extra = bundle.get(Intent.EXTRA_STREAM);
			if (extra != null) {
				Uri streamUri = null;
				if (Uri.class.isAssignableFrom(extra.getClass())) {
					streamUri = (Uri) extra;
				} else if (String.class.isAssignableFrom(extra.getClass())) {
					try {
						streamUri = Uri.parse((String) extra);
					} catch (final Throwable e) {
						ErrorHelper.e("DataHelper", e);
					}
				}
				// An unusable stream extra falls through to the Bitmap search instead of ending
				// the import.
				if (streamUri != null) {
					importFromUri(activity, streamUri);
					return;
				}
			}
			// Only a Bitmap extra is taken here; other values are skipped, and if none is found
			// the intent's data Uri is used.
			for (final String key : bundle.keySet()) {
				extra = bundle.get(key);
				if (extra != null) {
					if (extra instanceof Bitmap) {
						final Bitmap bitmap = (Bitmap) extra;
						saveBitmap(activity, bitmap, null);
						// The bitmap goes back to the pool once its JPEG copy is written.
						BitmapUtils.recycleBitmap(bitmap);
						return;
					}
				}
			}
		}
		importFromUri(activity, intent.getData());
	}

	public static boolean importFromUri(final Activity activity, final Uri uri) {
		boolean result = false;
		// A null Uri returns false without showing a toast.
		if (uri != null) {
			try {
				StreamUtils.copyStream(activity.getContentResolver().openInputStream(uri),
						activity.openFileOutput(".dratevan.current.bmp", Context.MODE_PRIVATE));
				Log.d("DataHelper", "imported from " + uri.toString());
				ImageSourcePreviewHelper.generatePreview(activity);
				result = true;
			} catch (final Throwable e) {
				Log.e("DataHelper", e.toString(), e);
				Toast.makeText(activity, activity.getResources().getString(Strings.importFailed), Toast.LENGTH_SHORT)
						.show();
			}
		}
		return result;
	}

	public static boolean saveBitmap(final Activity activity, final Bitmap bitmap, final ExifData exifData) {
		boolean result = false;
		FileOutputStream file = null;
		try {
			// The image is written as JPEG at quality 100 and replaces any earlier current image.
			file = activity.openFileOutput(".dratevan.current.bmp", Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, file);
			result = true;
		} catch (final IOException e) {
			Log.e("DataHelper", "during save bitmap", e);
			return result;
		} finally {
			StreamUtils.closeQuietly(file);
		}
		// EXIF is written only after the finally has closed the file, and an EXIF failure is
		// logged without changing the result.
		if (exifData != null) {
			try {
				exifData.writeTags(activity.getFileStreamPath(".dratevan.current.bmp").getAbsolutePath());
			} catch (final IOException e) {
				Log.e("DataHelper", "during save exif", e);
			}
		}

		ImageSourcePreviewHelper.generatePreview(activity);
		return result;
	}

	public static boolean importFromFile(final Activity activity, final File file) {
		boolean result = false;
		try {
			final FileInputStream inputStream = new FileInputStream(file);
			StreamUtils.copyStream(inputStream,
					activity.openFileOutput(".dratevan.current.bmp", Context.MODE_PRIVATE));
			ImageSourcePreviewHelper.generatePreview(activity);
			result = true;
		} catch (final Throwable e) {
			// Unlike importFromUri, a failure here shows no toast and is only logged.
			Log.e("DataHelper", activity.getResources().getString(Strings.fileImportFailed), e);
		}
		return result;
	}

}
