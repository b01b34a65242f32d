/*
 * Background job that EditorActivity.onResume runs on a fresh thread to create and start the image
 * service, then keep that thread's message loop running. Any failure is logged and shown as a
 * toast, and back navigation is posted to the UI thread.
 */
package com.dratevan.base.activities;

import android.os.Looper;

import com.dratevan.base.Strings;
import com.dratevan.base.helpers.StringUtils;
import com.dratevan.base.imaging.ImageService;

final class EngineStarter implements Runnable {

  final EditorActivity activity;

  EngineStarter(final EditorActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    try {

      // A Looper must exist on this thread before the service starts so it can take messages here;
      // Looper.loop then blocks until the looper quits.
      Looper.prepare();

      // create engine, start thread in background
      this.activity.engine = new ImageService(this.activity);
      this.activity.engine.start(this.activity);

      // engine now hosting a Looper for messages
      Looper.loop();

    }
    catch (final Throwable t) {

      this.activity.logError(t);

      if (StringUtils.isNotEmpty(t.getMessage())) {
        this.activity.showShortToast(t.getMessage());
      }
      else {
        this.activity.showShortToast(Strings.q);
      }

      // Back navigation belongs to the UI thread.
      this.activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          EngineStarter.this.activity.onBackPressed();
        }
      });

    }
  }
}
