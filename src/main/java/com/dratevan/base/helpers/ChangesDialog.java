/*
 * The last version seen is kept in the private "changes" preferences; a missing value reads as 0,
 * so any real version code differs from it on the first run.
 */
package com.dratevan.base.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.dratevan.base.R;

/**
 * Shows what's new once after an update. A first install, recognised by the missing private file,
 * only records the version.
 */
public final class ChangesDialog {

	private final Activity activity;
	private final String fileName;

	public ChangesDialog(Activity activity, String fileName) {
		this.activity = activity;
		this.fileName = fileName;
	}

	public void showChangesIfUpdated() {
		try {
			final int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			final SharedPreferences prefs = activity.getSharedPreferences("changes", Context.MODE_PRIVATE);
			if (prefs.getInt("versionCode", 0) != versionCode) {
				prefs.edit().putInt("versionCode", versionCode).commit();
				// getFileStreamPath resolves the name in the app's private files directory; the
				// new version is stored before this check, so the dialog shows at most once per
				// version.
				if (activity.getFileStreamPath(fileName).exists()) {
					new AlertDialog.Builder(activity)
							.setTitle(R.string.changesTitle)
							.setMessage(R.string.changesText)
							.setPositiveButton(android.R.string.ok, null)
							.show();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// On this failure nothing is stored or shown, and the next call tries again.
			ErrorHelper.e("ChangesDialog", e);
		}
	}

}
