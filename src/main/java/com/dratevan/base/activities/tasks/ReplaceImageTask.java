/*
 * Task that places a chosen sticker in the editor. Before it runs, the current dialog is dismissed
 * and the bottom toolbar is disabled. In the background it records a "spice"/"replace" event with
 * the id and applies the sticker. onPostExecute handles errors, refreshes the toolbar, redraws the
 * editor and then shows gesture help. needsDialog is true, so finishing starts the cache task.
 */
package com.dratevan.base.activities.tasks;

import com.dratevan.base.Strings;
import com.dratevan.base.activities.EditorActivity;

public final class ReplaceImageTask extends EditorTask {

    public ReplaceImageTask(EditorActivity activity) {
        super(activity, Strings.replace_image, Strings.processing_image);
    }


    private Throwable replaceImage(Integer... objects) {

        EditorActivity activity = (EditorActivity) getActivity();
        try {
            // The first argument is the sticker id, which is also the tracked event value. A
            // missing argument or a null activity throws, and the exception is returned as the
            // task error.
            int id = objects[0];
            activity.trackEventWithValue("spice", "replace", id);
            activity.applySticker(id, this);
        } catch (Throwable e) {
            return e;
        }
        return null;
    }


    @Override
    protected final void onPreExecute() {
        EditorActivity activity = (EditorActivity) getActivity();
        activity.dismissCurrentDialog();

        activity.getBottomToolbar().setButtonsEnabled(false);
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        return replaceImage((Integer[]) objects);
    }

    @Override
    protected final boolean needsDialog() {
        return true;
    }

    @Override
    protected final void onPostExecute(Object resultObject) {
        Throwable result = (Throwable) resultObject;
        EditorActivity activity = (EditorActivity) getActivity();

        activity.handleTaskError(result, false);

        activity.getToolbar().refresh();

        activity.getImageEditor().invalidate();

        // Gesture help is shown even when handleTaskError has just received an error.
        activity.showGestureHelp();
    }

    @Override
    protected final void onCancelled() {
        EditorActivity activity = (EditorActivity) getActivity();
        activity.getImageEditor().clearBrush();
    }
}
