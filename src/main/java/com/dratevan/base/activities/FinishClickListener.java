/*
 * Button handler for the low-storage dialog: it dismisses the dialog first, then finishes the
 * activity that showed it.
 */
package com.dratevan.base.activities;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {

  final BaseActivity activity;

  FinishClickListener(final BaseActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final View v) {
    this.activity.hideDialog();
    this.activity.finish();
  }
}
