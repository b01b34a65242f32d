/*
 * Task that waits for the editor engine's project config and then loads the editor layers. The
 * background step polls every 100 ms. It stops when the config appears, when the engine reports an
 * error (which is logged and returned), or when the activity is gone. Afterwards, onPostExecute
 * handles any error, refreshes both toolbars, re-enables the bottom buttons and redraws the
 * editor. A cancel presses back on the activity. needsDialog is false, so no cache task follows.
 */
package com.dratevan.base.activities.tasks;

import com.dratevan.base.Strings;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.helpers.ErrorHelper;
import com.dratevan.base.imaging.ImageService;

public final class ConfigLoadTask extends EditorTask {


    public ConfigLoadTask(EditorActivity activity) {
        super(activity, Strings.add_image, Strings.preparing_editor);

        if (!activity.isStickersCached()) {
            activity.startStickerCache();
        }
    }


    private Throwable loadConfig() {
        try {
            onProgress(Strings.loading_config);

            // poll until the engine has its config or an error, or the activity is gone
            while (true) {
                EditorActivity activity = (EditorActivity) getActivity();
                if (activity == null) {
                    return null;
                }
                ImageService engine = activity.getEngine();
                // A null engine keeps the loop waiting. An engine with no config is checked for an
                // error before the next sleep.
                if (engine == null || engine.getConfig() == null) {
                    if (engine != null) {
                        Throwable error = engine.getError();
                        if (error != null) {
                            onProgress(Strings.config_load_error);
                            ErrorHelper.e("CONFIG_LOADING", error);
                            return error;
                        }
                    }
                } else {
                    break;
                }

                Thread.sleep(100);
            }

            onProgress(Strings.preparing_editor);

            // The activity is fetched again because it may have been destroyed during the wait.
            EditorActivity updated = (EditorActivity) getActivity();


            if (updated == null) {
                return null;
            }

            // loadLayers runs here on the background thread, before onPostExecute touches the
            // toolbars.
            updated.getImageEditor().loadLayers();

        } catch (Throwable e) {
            return e;
        }
        return null;
    }


    @Override
    protected final void onPreExecute() {
    }

    @Override
    public final Object doInBackground(Object[] objects) {
        return loadConfig();
    }

    @Override
    protected final boolean needsDialog() {
        return false;
    }

    @Override
    protected final void onPostExecute(Object resultObject) {
        Throwable result = (Throwable) resultObject;
        EditorActivity activity = (EditorActivity) getActivity();

        activity.handleTaskError(result, true);

        activity.getToolbar().refresh();
        activity.getBottomToolbar().setButtonsEnabled(true);
        activity.getBottomToolbar().updateLayout();

        activity.getImageEditor().invalidate();
    }

    @Override
    protected final void onCancelled() {
        EditorActivity activity = (EditorActivity) getActivity();
        activity.onBackPressed();
    }
}
