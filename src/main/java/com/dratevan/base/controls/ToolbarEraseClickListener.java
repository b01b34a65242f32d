/*
 * On click, shows the toolbar's brush size control, then has the host switch to the ERASE tool.
 */
package com.dratevan.base.controls;

import android.view.View;

import com.dratevan.base.activities.CanvasTool;

final class ToolbarEraseClickListener implements View.OnClickListener {
	final EditorToolbar toolbar;

	ToolbarEraseClickListener(EditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public final void onClick(View v) {
		this.toolbar.showBrushSize();
		this.toolbar.callbacks.setTool(CanvasTool.ERASE);
	}
}
