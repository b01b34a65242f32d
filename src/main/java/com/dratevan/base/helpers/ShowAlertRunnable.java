package com.dratevan.base.helpers;

import android.app.AlertDialog;

/**
 * Shows a built dialog; run on the UI thread.
 */
final class ShowAlertRunnable implements Runnable {
	final AlertDialog.Builder builder;

	ShowAlertRunnable(final AlertDialog.Builder builder) {
		this.builder = builder;
	}

	@Override
	public final void run() {
		builder.show();
	}
}
