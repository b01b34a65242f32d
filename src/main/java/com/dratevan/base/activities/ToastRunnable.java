package com.dratevan.base.activities;

import android.widget.Toast;

final class ToastRunnable implements Runnable {

  final ExtendedActivity activity;
  final Toast toast;

  ToastRunnable(final ExtendedActivity activity, final Toast toast) {
    this.activity = activity;
    this.toast = toast;
  }

  @Override
  public final void run() {
    // Shows a toast that was built off the UI thread and posted through runOnUiThread.
    this.toast.show();
  }
}
