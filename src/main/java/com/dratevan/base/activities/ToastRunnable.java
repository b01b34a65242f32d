package com.dratevan.base.activities;

import android.widget.Toast;

final class ToastRunnable implements Runnable {

  final ExtendedActivity activity;
  final String text;
  final int duration;

  ToastRunnable(final ExtendedActivity activity, final String text, final int duration) {
    this.activity = activity;
    this.text = text;
    this.duration = duration;
  }

  @Override
  public final void run() {
    // Makes and shows on the UI thread a toast asked for off it and posted through runOnUiThread.
    Toast.makeText(this.activity, this.text, this.duration).show();
  }
}
