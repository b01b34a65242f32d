/*
 * Close button handler that buildDialog attaches to the ViewIds.e view whenever a dialog is built
 * with cancel.
 */
package com.dratevan.base.activities;

import android.view.View;

final class DialogCloseClickListener implements View.OnClickListener {

  final ExtendedActivity activity;

  DialogCloseClickListener(final ExtendedActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final View v) {
    this.activity.hideDialog();
  }
}
