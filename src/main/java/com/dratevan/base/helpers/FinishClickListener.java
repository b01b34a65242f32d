/*
 * Ignores the dialog and which button fired; it finishes the activity it was given, whatever the
 * button.
 */
package com.dratevan.base.helpers;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The integrity dialog's "Exit" button: closes the activity.
 */
final class FinishClickListener implements DialogInterface.OnClickListener {
	final Activity activity;

	FinishClickListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.finish();
	}
}
