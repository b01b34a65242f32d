/*
 * Keeps its state in the private "rater" preferences: a call counter, and an answered flag that
 * ends all prompting once it is set.
 */
package com.dratevan.base.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dratevan.base.R;

/**
 * Counts returns to the start screen and, from the third on, asks the user to rate the app until
 * the user rates it or declines.
 */
public final class AppRater {

	public static void maybeShowRatePrompt(final Activity activity, final RatePromptListener listener) {
		final SharedPreferences prefs = activity.getSharedPreferences("rater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("answered", false)) {
			return;
		}
		// The count is stored before the check, so the third call (stored 2, becomes 3) shows the
		// dialog, and so does each later call until an answer.
		final int count = prefs.getInt("count", 0) + 1;
		prefs.edit().putInt("count", count).commit();
		if (count >= 3) {
			final DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// Set here and for the negative button, so the check at the top returns
						// early on every later call.
						prefs.edit().putBoolean("answered", true).commit();
						listener.trackEvent("rate", "rate");
						IntegrityAlert.openStore(activity);
					} else if (which == DialogInterface.BUTTON_NEUTRAL) {
						// Later: the count starts again from zero.
						prefs.edit().putInt("count", 0).commit();
						// With the count back at zero, the dialog returns on the third call after
						// this one.
						listener.trackEvent("rate", "later");
					} else {
						prefs.edit().putBoolean("answered", true).commit();
						listener.trackEvent("rate", "no");
					}
				}
			};
			new AlertDialog.Builder(activity)
					.setTitle(R.string.rateTitle)
					.setMessage(R.string.rateMessage)
					.setPositiveButton(R.string.rateButton, answer)
					.setNeutralButton(R.string.rateLaterButton, answer)
					.setNegativeButton(R.string.rateNoButton, answer)
					.show();
		}
	}

}
