/*
 * Seek bar listener that copies user-made progress into the editor's brush size; programmatic
 * changes and touch start or stop are ignored.
 */
package com.dratevan.base.controls;

import android.widget.SeekBar;

final class ToolSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final EditorToolbar toolbar;

	ToolSizeSeekListener(EditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			// Adding one makes progress 0 map to size 1.
			this.toolbar.callbacks.getEditorState().setSize(progress + 1);
		}
	}
}
