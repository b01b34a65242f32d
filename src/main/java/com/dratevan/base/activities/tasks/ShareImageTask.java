/*
 * Task that saves the edited image and opens the system share chooser for it. The share button is
 * disabled before the task and re-enabled when it ends or is cancelled. In the background, the
 * bitmap is saved through GalleryHelper. If a Uri comes back, an ACTION_SEND intent with the
 * stream, subject and text is built, the editor's restore state is reset, garbage is collected,
 * and the chooser is started. A null Uri launches nothing and still counts as success.
 */
package com.dratevan.base.activities.tasks;

import android.content.Intent;
import android.net.Uri;

import com.dratevan.base.Strings;
import com.dratevan.base.ViewIds;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.helpers.GalleryHelper;
import com.dratevan.base.helpers.MemoryUtils;

public final class ShareImageTask extends EditorTask {


    public ShareImageTask(EditorActivity activity) {
        super(activity, Strings.share_image, Strings.saving_image);
    }


    private Throwable shareImage() {
        EditorActivity activity = (EditorActivity) getActivity();
        try {
            Uri uri = GalleryHelper.saveImage(activity, activity.getImageEditor().exportBitmap(), activity.getImageEditor().getBitmapInfo());
            if (uri != null) {
                Intent share = new Intent(Intent.ACTION_SEND);

                share.setData(uri);
                // setType clears the data set on the line before, so receivers get the image
                // through EXTRA_STREAM.
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(Strings.share_subject));
                share.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(Strings.share_text));

                activity.getImageEditor().resetRestore();
                MemoryUtils.collectGarbage();

                Intent launching = Intent.createChooser(share, activity.getResources().getString(Strings.share_chooser_title));
                // NEW_TASK is added, and the chooser is started from this background step rather
                // than from the UI thread.
                launching.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(launching);
            }

        } catch (Throwable e) {
            return e;
        }
        return null;
    }


    @Override
    protected final void onPreExecute() {
        EditorActivity activity = (EditorActivity) getActivity();

        activity.findViewById(ViewIds.share_button).setEnabled(false);
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        return shareImage();
    }

    @Override
    protected final boolean needsDialog() {
        return true;
    }

    @Override
    protected final void onPostExecute(Object resultObject) {
        Throwable result = (Throwable) resultObject;
        EditorActivity activity = (EditorActivity) getActivity();

        // Memory is collected again once the chooser has been launched, before any error is
        // handled.
        MemoryUtils.collectGarbage();

        activity.handleTaskError(result, false);

        activity.findViewById(ViewIds.share_button).setEnabled(true);
    }

    @Override
    protected final void onCancelled() {
        EditorActivity activity = (EditorActivity) getActivity();

        activity.findViewById(ViewIds.share_button).setEnabled(true);
    }
}
