/*
 * Cancel button of the delete-brush confirmation: it closes the dialog and clears the undo
 * highlight that reset set when opening it.
 */
package com.dratevan.base.activities;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

  final EditorActivity activity;

  CancelClickListener(final EditorActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final View v) {
    this.activity.hideDialog();
    this.activity.toolbar.setUndoSelected(false);
  }
}
