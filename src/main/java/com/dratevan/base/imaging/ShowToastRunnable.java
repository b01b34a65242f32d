/*
 * Shows a long toast announcing new items; ConfigDownloadCallback posts it to the UI thread after
 * a newer project replaces an earlier one.
 */
package com.dratevan.base.imaging;

import android.app.Activity;
import android.widget.Toast;

final class ShowToastRunnable implements Runnable {
	
	final ConfigDownloadCallback owner;
	
	final Activity context;

	ShowToastRunnable(ConfigDownloadCallback owner, Activity context) {
		this.owner = owner;
		this.context = context;
	}

	public final void run() {
		Toast.makeText(context, "New items available!", Toast.LENGTH_LONG).show();
	}
}
