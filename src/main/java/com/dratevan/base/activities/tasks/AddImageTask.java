/*
 * Background task that adds a sticker on top of the current image. Before it runs, the current
 * dialog is dismissed and the bottom toolbar is disabled. In the background, the editor's bitmap
 * is exported and saved, the photo layer is emptied, and the layer is then refilled with either a
 * rotated copy or the same bitmap before the sticker is applied. Any Throwable is returned rather
 * than thrown, so onPostExecute passes it to handleTaskError and refreshes the toolbar and editor.
 * needsDialog is false, so finishing does not start the cache task.
 */
package com.dratevan.base.activities.tasks;

import android.graphics.Bitmap;

import com.dratevan.base.Config;
import com.dratevan.base.Strings;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.controls.PatternSprite;
import com.dratevan.base.helpers.BitmapUtils;
import com.dratevan.base.helpers.IntentImporter;
import com.dratevan.base.helpers.MemoryUtils;

public final class AddImageTask extends EditorTask {

    public AddImageTask(EditorActivity activity) {
        super(activity, Strings.add_image, Strings.processing_image);
    }


    private Throwable processImage(Integer... objects) {
        EditorActivity activity = (EditorActivity) getActivity();
        try {
            // The event value is the editor's selected index, sent once before processing ("glue")
            // and once after ("add").
            activity.trackEventWithValue(activity.getResources().getString(Strings.add_image), "glue", activity.getEditorState().getSelectedIndex());

            // The first argument is the sticker id. Calling with no arguments throws, and that
            // exception is returned as the task error.
            int id = objects[0];

            Bitmap original = activity.getImageEditor().exportBitmap();
            IntentImporter.saveBitmap(activity, original, activity.getImageEditor().getBitmapInfo());

            // The layer's bitmap is released before the rotated copy is made, so old and new
            // buffers are not held together.
            PatternSprite photoLayer = activity.getImageEditor().getBitmapLayer();
            photoLayer.clearBackBuffer();
            photoLayer.setBitmap(null);
            MemoryUtils.collectGarbage();

            if (photoLayer.isRotated()) {
                try {
                    Bitmap rotated = BitmapUtils.rotateBitmap(original, Config.rotateCounterClockwise);
                    // rotateBitmap may hand back the same instance. original is recycled only when
                    // a new bitmap was made, so the layer never receives a recycled bitmap.
                    if (rotated != original) {
                        BitmapUtils.recycleBitmap(original);
                    }
                    photoLayer.setBitmap(rotated);
                } catch (OutOfMemoryError e) {
                    BitmapUtils.recycleBitmap(original);
                    photoLayer.recycle();
                    photoLayer.load(activity, this);
                }
            } else {
                photoLayer.setBitmap(original);
            }
            activity.trackEventWithValue(activity.getResources().getString(Strings.add_image), "add", activity.getEditorState().getSelectedIndex());
            activity.applySticker(id, this);

        } catch (Throwable e) {
            // Catching Throwable also covers errors such as OutOfMemoryError, which reach the UI
            // as a result instead of ending the thread.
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
        return processImage((Integer[]) objects);
    }

    @Override
    protected final boolean needsDialog() {
        return false;
    }

    @Override
    protected final void onPostExecute(Object resultObject) {
        Throwable result = (Throwable) resultObject;
        EditorActivity activity = (EditorActivity) getActivity();

        activity.handleTaskError(result, false);

        activity.getToolbar().refresh();

        activity.getImageEditor().invalidate();
    }

    /**
     * A cancel only clears the editor brush. The bottom toolbar disabled in onPreExecute is not
     * re-enabled here.
     */
    @Override
    protected final void onCancelled() {
        EditorActivity activity = (EditorActivity) getActivity();
        activity.getImageEditor().clearBrush();
    }
}
