/*
 * Dismiss button of the one-time gesture help dialog; it only hides the current dialog.
 */
package com.dratevan.base.activities;

import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {

  final EditorActivity activity;

  DismissDialogClickListener(final EditorActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final View v) {
    this.activity.hideDialog();
  }
}
