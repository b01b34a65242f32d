package com.dratevan.base.helpers;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The integrity dialog's "Goto store" button: opens the store page, then closes the activity.
 */
final class StoreClickListener implements DialogInterface.OnClickListener {
	final Activity activity;

	StoreClickListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		IntegrityAlert.openStore(activity);
		activity.finish();
	}
}
