/*
 * On click, hides the brush size control and then asks the host to reset.
 */
package com.dratevan.base.controls;

import android.view.View;

final class ToolbarResetClickListener implements View.OnClickListener {
	final EditorToolbar toolbar;

	ToolbarResetClickListener(EditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public final void onClick(View v) {
		this.toolbar.hideBrushSize();
		this.toolbar.callbacks.reset();
	}
}
