/*
 * Resolves a step's thumbnail or full image to a file in the app's data directory. Thumbnails are
 * decoded into a memory LRU cache keyed by the step's icon name. Nothing resolves or loads until
 * setConfig has supplied a project. The constructor calls AppStorage.ensureStorage, whose
 * IOException propagates.
 */
package com.dratevan.base.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.dratevan.base.helpers.AppStorage;
import com.dratevan.base.helpers.BitmapUtils;
import com.dratevan.base.helpers.ErrorLogger;
import com.dratevan.base.helpers.FileUtils;
import com.dratevan.base.imaging.model.Project;
import com.dratevan.base.imaging.model.Step;

import java.io.File;
import java.io.IOException;

public final class ImageCache extends ErrorLogger {

	private LruCache<String, Bitmap> memoryCache;

	private Project config;

	public ImageCache(Context context) throws IOException {
		AppStorage.ensureStorage(context);

		memoryCache = new BitmapLruCache(this);
	}

	public final void setConfig(Project config) {
		this.config = config;
	}

	public final File getCacheFile(Context context, Step entry, boolean icon) {
		File f = null;

		if (this.config != null) {
			String name;
			if (icon) {
				name = entry.getIcon();
			} else {
				name = entry.getName();
			}
			name = fileNameOf(name);
			if (name != null) {
				f = AppStorage.getDataFile(context, name);
			}
		}

		return f;
	}

	/**
	 * Only the last path component is kept, so "a/b/c.png" maps to "c.png"; null, empty, "." and
	 * ".." give null and therefore no file.
	 */
	private static String fileNameOf(String name) {
		if (name == null) {
			return null;
		}
		String base = new File(name).getName();
		if (base.length() == 0 || base.equals(".") || base.equals("..")) {
			return null;
		}
		return base;
	}

	public final Bitmap loadBitmap(Context context, Step entry) {
		Bitmap bmp = null;

		if (this.config != null) {
			// A recycled bitmap can no longer be drawn, so it is evicted and the file is decoded
			// again.
			bmp = memoryCache.get(entry.getIcon());
			if (bmp != null) {
				if (!bmp.isRecycled()) {
					return bmp;
				} else {
					memoryCache.remove(entry.getIcon());
				}
			}
			File f = getCacheFile(context, entry, true);

			bmp = null;
			if (f != null && f.exists()) {
				try {
					try {
						bmp = BitmapUtils.decodeFile(f, null, 1);
						// An entry already present for this icon is kept rather than replaced.
						if (memoryCache.get(entry.getIcon()) == null) {
							memoryCache.put(entry.getIcon(), bmp);
						}
					} catch (Throwable ex) {
						// an unreadable thumbnail is dropped so that it gets downloaded again
						try {
							FileUtils.deleteFile(f);
						} catch (Throwable eex) {
						}
					}
				} finally {
					try {
						FileUtils.deleteFile(null);
					} catch (Throwable ex) {
					}
				}
			}
		}

		return bmp;
	}

	@Override
	protected final String getLogTag() {
		return "SpiceCacheHelper";
	}
}
