/*
 * Forwards a cancel of the progress dialog to its owning ProgressTask, which cancels the task.
 */
package com.dratevan.base;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
  final ProgressTask owner;

  CancelListener(ProgressTask owner) {
    this.owner = owner;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface) {
    owner.cancel();
  }
}
