/*
 * Click handler for the dialog that selectItem opens when a brush already exists: it runs an
 * AddImageTask for the stored drawer position through setPendingTask, which first cancels any task
 * still pending.
 */
package com.dratevan.base.activities;

import android.view.View;

import com.dratevan.base.activities.tasks.AddImageTask;

final class AddImageClickListener implements View.OnClickListener {

  final EditorActivity activity;

  final int position;

  AddImageClickListener(final EditorActivity activity, final int position) {
    this.activity = activity;
    this.position = position;
  }

  @Override
  public final void onClick(final View v) {
    this.activity.setPendingTask(new AddImageTask(this.activity).execute(new Integer[]{this.position}));
  }
}
