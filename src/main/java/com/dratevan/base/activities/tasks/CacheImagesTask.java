/*
 * Task that downloads the images a project needs but does not have yet, showing progress. The
 * constructor starts the sticker cache if it is not cached. onPreExecute creates and starts an
 * ImageService and the CacheListener. The background step returns early with null when the
 * activity, engine or project config is missing. Otherwise it queues the missing images, publishes
 * their count, and downloads them with the listener, which reports progress and checks for
 * cancellation. Both onPostExecute and onCancelled stop the ImageService through releaseLoader.
 */
package com.dratevan.base.activities.tasks;

import android.widget.Toast;

import com.dratevan.base.ProgressListener;
import com.dratevan.base.Strings;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.imaging.ImageService;
import com.dratevan.base.imaging.model.Project;

public final class CacheImagesTask extends EditorTask {


    /**
     * Created only in onPreExecute and only when an activity exists. If it is null here, the
     * resulting NullPointerException is returned as the task error.
     */
    private ImageService cacheLoader;


    public CacheImagesTask(EditorActivity activity) {
        super(activity, Strings.cache_images_title, Strings.cache_images_message);

        if (!activity.isStickersCached()) {
            activity.startStickerCache();
        }
    }


    private Throwable cacheImages() {
        try {

            EditorActivity activity = (EditorActivity) getActivity();
            if (activity == null) {
                return null;
            }

            ImageService engine = activity.getEngine();
            if (engine == null) {
                return null;
            }

            Project config = engine.getConfig();
            if (config == null) {
                return null;
            }


            cacheLoader.setConfig(config);
            // The returned count is published together with the cache_progress string id, so the
            // dialog shows the total first. For example, a value of 12 means twelve images were
            // queued.
            int missing = cacheLoader.queueMissing();

            publishProgress(new Integer[]{Strings.cache_progress, missing});

            // The listener checks isCancelled, which lets a cancel stop the download.
            cacheLoader.getDownloader().download(cacheListener);

        } catch (Throwable e) {
            return e;
        }
        return null;
    }


    @Override
    public final Object doInBackground(Object[] objects) {
        return cacheImages();
    }


    @Override
    protected final void onPreExecute() {
        EditorActivity activity = (EditorActivity) getActivity();
        if (activity != null) {
            cacheLoader = new ImageService(activity);
            cacheLoader.start(activity);
            cacheListener = new CacheListener(this);
        }
    }

    private void releaseLoader() {
        // The field is cleared before stopping, so calling this from both onCancelled and
        // onPostExecute stops the service once.
        ImageService local = cacheLoader;
        cacheLoader = null;

        EditorActivity activity = (EditorActivity) getActivity();
        if (activity != null && local != null) {
            local.stop(activity);
        }
    }

    /**
     * Set in onPreExecute; the download step passes it to the downloader.
     */
    private ProgressListener cacheListener;

    @Override
    protected final boolean needsDialog() {
        return true;
    }

    @Override
    protected final void onCancelled() {
        releaseLoader();
    }

    @Override
    protected final void onPostExecute(Object resultObject) {
        Throwable result = (Throwable) resultObject;
        releaseLoader();

        EditorActivity activity = (EditorActivity) getActivity();
        if (activity != null) {

            activity.handleTaskError(result, true);

            // A null result also comes from the early returns in cacheImages, so the completion
            // toast shows in those cases too.
            if (result == null) {
                Toast.makeText(activity, "Images caching completed", Toast.LENGTH_LONG).show();
            }
        }
    }
}
