/*
 * Click listener for an EditorToolbar whose onClick does nothing; the stored toolbar is never
 * read.
 */
package com.dratevan.base.controls;

import android.view.View;

final class ToolbarEditorNoopClickListener implements View.OnClickListener {
	final EditorToolbar toolbar;

	ToolbarEditorNoopClickListener(EditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public final void onClick(View v) {
	}
}
