/*
 * Base for editor tasks. It maps ProgressTask's final hooks onto abstract methods that subclasses
 * implement. Each hook catches ActivityGoneException, so an activity that disappears mid-task
 * makes the hook end quietly instead of throwing. finish starts the activity's cache task before
 * the base finish when needsDialog returns true; the four tasks that return true are
 * CacheImagesTask, ReplaceImageTask, SaveToGalleryTask and ShareImageTask.
 */
package com.dratevan.base.activities.tasks;

import com.dratevan.base.ActivityGoneException;
import com.dratevan.base.ProgressTask;
import com.dratevan.base.activities.EditorActivity;

public abstract class EditorTask extends ProgressTask {

    public EditorTask(EditorActivity activity, int titleId, int dialogMessageId) {
        super(activity, titleId, dialogMessageId);
    }

    @Override
    public final void finish() {
        if (needsDialog()) {
            // When the activity is gone, the cache task is simply not started, and super.finish
            // still runs.
            try {
                EditorActivity activity = (EditorActivity) getActivity();
                if (activity != null) {
                    activity.startCacheTask();
                }
            } catch (ActivityGoneException ex) {

            }
        }
        super.finish();
    }

    @Override
    protected final void onPrepare() {
        try {
            onPreExecute();
        } catch (ActivityGoneException ex) {

        }
    }

    protected abstract boolean needsDialog();

    protected abstract void onPreExecute();

    @Override
    protected final void onResult(Object resultObject) {
        try {
            onPostExecute(resultObject);
        } catch (ActivityGoneException ex) {

        }
    }

    protected abstract void onPostExecute(Object resultObject);

    @Override
    public final Object runInBackground(Object... objects) {
        // A background step cut short by a gone activity yields null, the same result the
        // subclasses use for success.
        try {
            return doInBackground(objects);
        } catch (ActivityGoneException ex) {

        }
        return null;
    }

    protected abstract Object doInBackground(Object[] objects);

    @Override
    public final void onCancel() {
        try {
            onCancelled();
        } catch (ActivityGoneException ex) {

        }
    }

    protected abstract void onCancelled();
}
