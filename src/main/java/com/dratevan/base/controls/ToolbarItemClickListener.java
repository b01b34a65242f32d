/*
 * Forwards a clicked item's position to selectItem on the clicked view's context, which must
 * implement ToolbarItemSelectionListener or the cast throws; toolbar, parent and id go unused.
 */
package com.dratevan.base.controls;

import android.view.View;
import android.widget.AdapterView;

final class ToolbarItemClickListener implements AdapterView.OnItemClickListener {
	final EditorBottomToolbar toolbar;

	ToolbarItemClickListener(EditorBottomToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		((ToolbarItemSelectionListener) view.getContext()).selectItem(position);
	}
}
