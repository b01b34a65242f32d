package com.dratevan.base.helpers;

import com.dratevan.base.activities.EditorActivity;
import com.google.android.task.UserTask;

/**
 * Makes the sticker storage ready in the background and, when that succeeds, marks the stickers
 * cached on the activity. A failure is logged and leaves the flag unset, so the next
 * startStickerCache tries again.
 */
public final class StickerStorageTask extends UserTask {

	private final EditorActivity activity;

	public StickerStorageTask(EditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object runInBackground(Object... params) {
		try {
			AppStorage.ensureStorage(activity);
			activity.setStickersCached(true);
		} catch (Throwable e) {
			ErrorHelper.e("StickerStorageTask", e);
		}
		return null;
	}
}
