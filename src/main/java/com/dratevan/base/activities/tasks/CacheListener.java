/*
 * Connects downloader progress to the task: each loaded count is published as a cache_progress
 * update, and cancellation is read from the owning task.
 */
package com.dratevan.base.activities.tasks;

import com.dratevan.base.ProgressListener;
import com.dratevan.base.Strings;

final class CacheListener implements ProgressListener {
    final CacheImagesTask owner;

    CacheListener(CacheImagesTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgress(int loaded) {
        owner.publishProgress(new Integer[]{Strings.cache_progress, loaded});
    }

    @Override
    public final boolean isCancelled() {
        return owner.isCancelled();
    }
}
