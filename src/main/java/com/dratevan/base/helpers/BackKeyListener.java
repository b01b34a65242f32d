package com.dratevan.base.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the integrity dialog closes the activity; other keys pass.
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {
	final Activity activity;

	BackKeyListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.finish();
			return true;
		}
		return false;
	}
}
