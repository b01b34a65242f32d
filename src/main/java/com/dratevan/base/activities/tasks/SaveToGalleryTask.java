/*
 * Task that exports the edited image to the gallery and reports where it went. The save button is
 * disabled before the task and re-enabled when it ends or is cancelled. The background step
 * returns either the saved Uri or the Throwable that stopped it, and the error is also logged.
 * onPostExecute tells the two cases apart with instanceof. On success it shows a toast with a file
 * path when one can be resolved, and otherwise with the Uri text.
 */
package com.dratevan.base.activities.tasks;

import android.net.Uri;

import com.dratevan.base.Strings;
import com.dratevan.base.ViewIds;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.helpers.ErrorHelper;
import com.dratevan.base.helpers.GalleryHelper;

public final class SaveToGalleryTask extends EditorTask {

    public SaveToGalleryTask(EditorActivity activity) {
        super(activity, Strings.save_to_gallery, Strings.saving_image);
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        return saveToGallery();
    }

    private Object saveToGallery() {
        EditorActivity activity = (EditorActivity) getActivity();
        try {
            // Returns Object because the result is either a Uri or a Throwable, not a single type.
            return GalleryHelper.saveImage(activity, activity.getImageEditor().exportBitmap(), activity.getImageEditor().getBitmapInfo());
        } catch (Throwable e) {
            ErrorHelper.e("SaveToGalleryTask", e);
            return e;
        }
    }


    @Override
    protected final void onPreExecute() {
        EditorActivity activity = (EditorActivity) getActivity();

        activity.findViewById(ViewIds.save_button).setEnabled(false);
    }

    @Override
    protected final boolean needsDialog() {
        return true;
    }

    @Override
    protected final void onPostExecute(Object args) {
        EditorActivity activity = (EditorActivity) getActivity();
        if (args instanceof Throwable) {
            Throwable e = (Throwable) args;
            activity.handleTaskError(e, false);
        } else {
            final Uri uri = (Uri) args;
            String path = null;
            try {
                // A file path is preferred. A null path or any failure in the lookup falls back to
                // the Uri string.
                path = GalleryHelper.getPathFromUri(activity, uri);
                if (path == null) {
                    path = uri.toString();
                }
            } catch (Throwable e) {
                path = uri.toString();
            }
            activity.showLongToast(activity.getResources().getString(Strings.saved_to_path, path));
        }

        activity.findViewById(ViewIds.save_button).setEnabled(true);
    }

    @Override
    protected final void onCancelled() {
        EditorActivity activity = (EditorActivity) getActivity();

        activity.findViewById(ViewIds.save_button).setEnabled(true);
    }
}
