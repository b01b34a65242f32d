/*
 * On click, hides the brush size control and flips the editor's locked flag through the host.
 */
package com.dratevan.base.controls;

import android.view.View;

final class ToolbarLockToggleListener implements View.OnClickListener {
	final EditorToolbar toolbar;

	ToolbarLockToggleListener(EditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public final void onClick(View view) {
		this.toolbar.hideBrushSize();
		EditorToolState state = this.toolbar.callbacks.getEditorState();
		// With no editor state, only the brush size control is hidden.
		if (state != null) {
			this.toolbar.callbacks.setLocked(!state.isLocked());
		}
	}
}
