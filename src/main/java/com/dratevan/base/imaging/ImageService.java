/*
 * Runs the image gallery for an EditorActivity. start creates the cache and the download queue,
 * then lets ConfigService reload or fetch the project, which arrives through setConfig. Each step
 * in the project's first section names a thumbnail and a full image, fetched from URLs built from
 * the section's kind pattern. Thumbnails load without blocking and are refreshed through
 * onDownloadComplete, while requestImage blocks until the full image is on disk. stop sets cache
 * and downloader to null.
 */
package com.dratevan.base.imaging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dratevan.base.AppResources;
import com.dratevan.base.ProgressListener;
import com.dratevan.base.Strings;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.helpers.AppStorage;
import com.dratevan.base.helpers.FileDecryptor;
import com.dratevan.base.helpers.FileUtils;
import com.dratevan.base.helpers.StringUtils;
import com.dratevan.base.helpers.WrappedException;
import com.dratevan.base.imaging.model.Project;
import com.dratevan.base.imaging.model.Section;
import com.dratevan.base.imaging.model.Step;
import com.dratevan.base.service.ActivityService;
import com.dratevan.base.service.Callback;
import com.dratevan.base.service.DownloadQueue;
import com.dratevan.base.service.DownloadRequest;

import java.io.File;
import java.io.IOException;

public final class ImageService extends ActivityService implements Callback {

	private Project config;

	private DownloadQueue downloader;

	private ImageCache cache;

	private ConfigService configHolder;

	private Throwable error;

	public ImageService(EditorActivity context) {
		super(context);
	}

	/**
	 * cache and downloader are created before checkForUpdate runs, because it can reach setConfig,
	 * which uses cache, and getDownloader when the host's engine is this service.
	 */
	public final synchronized void start(Context context) {
		EditorActivity owner = (EditorActivity) getActivity();

		try {
			cache = new ImageCache(context);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		downloader = new DownloadQueue(owner);
		downloader.start(context, null);

		configHolder = new ConfigService(owner);
		configHolder.checkForUpdate();
	}

	public final synchronized void stop(Context context) {
		if (downloader != null) {
			DownloadQueue queue = downloader;
			// The fields are cleared before the queue is stopped, so methods that copy them into
			// locals, such as queueMissing, see null and do nothing.
			downloader = null;
			queue.stop(context, null);
		}

		ConfigService service = configHolder;
		if (service != null) {
			configHolder = null;
			service.clearConfig();
		}

		cache = null;
	}

	public final int getImageCount() {
		int count = 0;

		Section pack = getCurrentPack();
		if (pack != null) {
			count = pack.getSteps().length;
		}

		return count;
	}

	private Section getCurrentPack() {
		Section pack = null;

		if (config != null) {
			Section[] packs = config.getSections();
			if (packs.length > 0) {
				pack = packs[0];
			}
		}

		return pack;
	}

	public final Step getEntry(int position) {
		Step entry = null;

		Section pack = getCurrentPack();
		if (pack != null) {
			Step[] entries = pack.getSteps();
			if (position < entries.length) {
				entry = entries[position];
			}
		}

		return entry;
	}

	public final Drawable loadDrawable(Context context, View slot, int position) {
		Drawable result = null;

		Step entry = getEntry(position);
		ImageCache imageCache = cache;
		if (entry != null && imageCache != null) {
			Bitmap thumb = imageCache.loadBitmap(context, entry);
			if (thumb != null) {
				result = new BitmapDrawable(thumb);
			} else {
				result = context.getResources().getDrawable(AppResources.icon);

				// getKind() is the format pattern and the icon name is its argument, so a kind of
				// "t/%s" with icon "a.png" formats to "t/a.png".
				DownloadRequest dr = new DownloadRequest(String.format(entry.getSection().getKind(), entry.getIcon()));
				dr.setCallback(this);

				// The view travels with the request inside an ImageSlot, so onDownloadComplete can
				// refresh it; other slots get no refresh.
				if (slot != null && slot instanceof ImageView) {
					ImageSlot slotHolder = new ImageSlot();
					slotHolder.setPosition(position);
					slotHolder.setImageView((ImageView) slot);
					dr.setUserData(slotHolder);
				}

				downloader.enqueue(dr);
			}
		} else {
			result = context.getResources().getDrawable(AppResources.icon);
		}

		return result;
	}

	public final void ensureDownloaded(Context context, ImageResult result) throws WrappedException, IOException, InterruptedException {
		// For a ready result, the cached file is decrypted once, with the project key and the
		// result's data, into a new temporary file; otherwise the file itself is used as it is.
		if (result.isReady()) {
			if (result.getTempFile() == null) {
				FileDecryptor decryptor = new FileDecryptor(config.getKey());
				result.setTempFile(decryptor.decryptFile(context, result.getFile(), result.getData()));
			}
		} else {
			result.setTempFile(result.getFile());
		}
	}

	public static void deleteTempFile(ImageResult result) {
		// Only ready results are deleted, because for the others the temporary file is the cached
		// file itself.
		if (result != null && result.isReady()) {
			try {
				FileUtils.deleteFile(result.getTempFile());
			} catch (Throwable ex) {
			}
		}
	}

	public final ImageResult requestImage(Context context, int position, ProgressListener listener) throws InterruptedException {
		ImageResult result = null;

		if (listener == null || !listener.isCancelled()) {
			Step entry = getEntry(position);
			if (entry != null && !StringUtils.isNullOrEmpty(entry.getName())) {
				if (listener != null) {
					listener.onProgress(Strings.loading);
				}
				File tmp = cache.getCacheFile(context, entry, false);
				if (tmp == null || !tmp.exists()) {
					if (listener != null) {
						listener.onProgress(Strings.downloading);
					}
					DownloadRequest dr = new DownloadRequest(String.format(entry.getSection().getKind(), entry.getName()));

					try {
						// network errors are retried until the download succeeds
						boolean retry = true;
						// Errors whose class is in java.net lower the request priority to 1 and
						// wait 5000 ms before retrying, with no limit on attempts; any other error
						// leaves the loop and is logged below, and the result stays null.
						while (retry) {
							retry = false;
							try {
								if (listener != null) {
									listener.onProgress(Strings.downloading);
								}
								downloader.download(dr, listener);
							} catch (Throwable ex) {
								if (ex.getClass().getName().startsWith("java.net")) {
									retry = true;
									if (listener != null) {
										listener.onProgress(Strings.connectionError);
									}
									dr.setPriority(1);
									Thread.sleep(5000);
								} else {
									throw ex;
								}
							}
						}

						if (listener != null) {
							listener.onProgress(Strings.downloaded);
						}
						// The download is stored under the request's file name in the data
						// directory, where getCacheFile then looks for it.
						FileUtils.moveFile(new File(dr.getTempPath()), AppStorage.getDataFile(context, dr.getFileName()));
						Thread.sleep(100);

						if (listener == null || !listener.isCancelled()) {
							tmp = cache.getCacheFile(context, entry, false);
						} else {
							tmp = null;
						}
					} catch (InterruptedException ex) {
						// An interruption, whether raised by the download or by a sleep, passes to
						// the caller instead of being logged.
						throw ex;
					} catch (Throwable ex) {
						logError(ex);
					}
				}

				if (tmp != null && tmp.exists()) {
					result = new ImageResult();
					result.setFile(tmp);
					result.markReady();

					// The step's value, when present, is decoded into the key data that
					// ensureDownloaded passes to the decryptor.
					if(entry.getValue() != null) {
						result.setData(FileDecryptor.decode(entry.getValue()));
					}
				}
			}
		}

		return result;
	}

	public final DownloadQueue getDownloader() {
		return downloader;
	}

	public final void setConfig(Project config) {
		EditorActivity context = (EditorActivity) getActivity();

		this.config = config;
		if (config != null) {
			error = null;
		}

		// cache must already exist here, so start has to run before a project is installed.
		if (context !=null) {
			context.attachBottomToolbar();
			cache.setConfig(config);
		}
	}

	public final Project getConfig() {
		return config;
	}

	@Override
	protected final String getTag() {
		return "SpiceService";
	}

	public final void onDownloadComplete(Object ev) throws InterruptedException {
		DownloadRequest request = (DownloadRequest) ev;

		Activity owner = getActivity();
		if (owner != null) {
			// The file is moved before the view is refreshed, because loadDrawable finds the
			// thumbnail by checking the data directory.
			FileUtils.moveFile(new File(request.getTempPath()), AppStorage.getDataFile(owner, request.getFileName()));
			Thread.sleep(100);
			Object h = request.getUserData();
			if (h != null && h instanceof ImageSlot) {
				ImageSlot slotHolder = (ImageSlot) h;
				final ImageView slot = slotHolder.getImageView();
				if (slot != null) {
					owner.runOnUiThread(new ImageUpdater(this, slot, owner, slotHolder));
				}
			}
		}
	}

	public final Throwable getError() {
		return error;
	}

	public final void setError(Throwable error) {
		this.error = error;
	}

	/**
	 * Queues every missing file of the first section, all full images before all thumbnails, and
	 * returns how many were queued: three steps with nothing on disk give 6. It returns 0 before
	 * start, after stop, or without a project.
	 */
	public final int queueMissing() {
		int count = 0;

		Activity owner = getActivity();
		Section pack = getCurrentPack();
		ImageCache imageCache = cache;
		DownloadQueue queue = downloader;

		if (owner != null && pack != null && imageCache != null && queue != null) {
			Step[] entries = pack.getSteps();
			for (Step entry : entries) {
				count = queueIfMissing(owner, queue, entry, false, count);
			}
			for (Step entry : entries) {
				count = queueIfMissing(owner, queue, entry, true, count);
			}
		}

		return count;
	}

	private int queueIfMissing(Activity owner, DownloadQueue queue, Step entry, boolean thumbnail, int count) {
		File tmp = cache.getCacheFile(owner, entry, thumbnail);
		// A null file means there is no project or the name is unusable; it is neither queued nor
		// counted.
		if (tmp != null && !tmp.exists()) {
			count++;
			DownloadRequest dr = new DownloadRequest(String.format(entry.getSection().getKind(), thumbnail ? entry.getIcon() : entry.getName()));
			dr.setCallback(this);
			queue.enqueue(dr);
		}

		return count;
	}
}
