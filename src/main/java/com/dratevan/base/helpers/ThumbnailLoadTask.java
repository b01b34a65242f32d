package com.dratevan.base.helpers;

import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.imaging.ImageService;
import com.google.android.task.UserTask;

/**
 * Walks the gallery's positions in the background and asks the engine for each drawable, which
 * loads the cached thumbnails into memory and queues the missing ones for download. It stops when
 * cancelled or when the engine is gone.
 */
public final class ThumbnailLoadTask extends UserTask {

	private final EditorActivity activity;

	public ThumbnailLoadTask(EditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object runInBackground(Object... params) {
		try {
			ImageService engine = activity.getEngine();
			for (int position = 0; !isCancelled() && engine != null && position < engine.getImageCount(); position++) {
				engine.loadDrawable(activity, null, position);
				// The engine is read again, as it is dropped when the activity pauses.
				engine = activity.getEngine();
			}
		} catch (Throwable e) {
			ErrorHelper.e("ThumbnailLoadTask", e);
		}
		return null;
	}

	/** Cancels the walk. */
	public void onFinish() {
		cancel();
	}
}
