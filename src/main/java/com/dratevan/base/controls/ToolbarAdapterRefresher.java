/*
 * Runnable that, when run, tells its adapter the data changed so attached views rebind; the
 * toolbar and activity it stores are not used.
 */
package com.dratevan.base.controls;

import android.widget.BaseAdapter;

import com.dratevan.base.activities.EditorActivity;

final class ToolbarAdapterRefresher implements Runnable {
	final EditorBottomToolbar toolbar;
	final EditorActivity activity;
	final BaseAdapter adapter;

	ToolbarAdapterRefresher(EditorBottomToolbar toolbar,
			EditorActivity activity, BaseAdapter adapter) {
		this.toolbar = toolbar;
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		adapter.notifyDataSetChanged();
	}
}
