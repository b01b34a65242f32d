package com.dratevan.base.helpers;

import android.app.Activity;
import android.content.DialogInterface;

import com.dratevan.base.R;

/**
 * The integrity dialog's "Support" button: writes to the support address about this app.
 */
final class SupportEmailListener implements DialogInterface.OnClickListener {
	final Activity activity;

	SupportEmailListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		IntegrityAlert.sendEmail(activity, activity.getString(R.string.supportEmail),
				"Integrity error in " + activity.getPackageName(), "");
	}
}
