package com.dratevan.base.controls;

import android.view.View;

import com.dratevan.base.activities.CanvasTool;

final class ToolbarRestoreClickListener implements View.OnClickListener {
	final EditorToolbar toolbar;

	ToolbarRestoreClickListener(EditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public final void onClick(View view) {
		// Ignored while the editor state is missing or inactive, so the tool and the brush size
		// control stay as they are.
		EditorToolState state = this.toolbar.callbacks.getEditorState();
		if (state != null && state.isActive()) {
			this.toolbar.showBrushSize();
			this.toolbar.callbacks.setTool(CanvasTool.RESTORE);
		}
	}
}
