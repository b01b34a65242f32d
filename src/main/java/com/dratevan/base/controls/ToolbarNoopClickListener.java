/*
 * Click listener for an EditorBottomToolbar whose onClick does nothing; the stored toolbar is
 * never read.
 */
package com.dratevan.base.controls;

import android.view.View;

final class ToolbarNoopClickListener implements View.OnClickListener {
	final EditorBottomToolbar toolbar;

	ToolbarNoopClickListener(EditorBottomToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public final void onClick(View v) {
	}
}
