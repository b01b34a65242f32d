/*
 * Replace button of the add-or-replace dialog: it runs a ReplaceImageTask for the stored drawer
 * position through setPendingTask, which cancels any task still pending before holding the new
 * one.
 */
package com.dratevan.base.activities;

import android.view.View;

import com.dratevan.base.activities.tasks.ReplaceImageTask;

final class ReplaceImageClickListener implements View.OnClickListener {

  final EditorActivity activity;

  final int position;

  ReplaceImageClickListener(final EditorActivity activity, final int position) {
    this.activity = activity;
    this.position = position;
  }

  @Override
  public final void onClick(final View v) {
    this.activity.setPendingTask(new ReplaceImageTask(this.activity).execute(new Integer[]{this.position}));
  }
}
