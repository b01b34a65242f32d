/*
 * On click, hides the brush size control, then has the host switch to the MOVE tool.
 */
package com.dratevan.base.controls;

import android.view.View;

import com.dratevan.base.activities.CanvasTool;

final class ToolbarMoveClickListener implements View.OnClickListener {
	final EditorToolbar toolbar;

	ToolbarMoveClickListener(EditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public final void onClick(View v) {
		this.toolbar.hideBrushSize();
		this.toolbar.callbacks.setTool(CanvasTool.MOVE);
	}
}
