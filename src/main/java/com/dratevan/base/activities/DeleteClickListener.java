/*
 * Confirm button of the delete-brush dialog: it sets the selection to -1 and removes the brush,
 * refreshes the toolbar, closes the dialog, drops the undo highlight, expands the bottom toolbar
 * so another entry can be picked, and redraws the editor.
 */
package com.dratevan.base.activities;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {

  final EditorActivity activity;

  DeleteClickListener(final EditorActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final View v) {
    this.activity.trackEvent("spice", "delete");

    this.activity.editorState.setSelectedIndex(-1);
    this.activity.imageEditor.clearBrush();

    this.activity.toolbar.refresh();
    this.activity.hideDialog();
    this.activity.toolbar.setUndoSelected(false);
    this.activity.bottomToolbar.setExpanded(true);
    this.activity.imageEditor.invalidate();
  }
}
