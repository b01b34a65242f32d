/*
 * Reads the install referrer saved as install_referrer in the private settings preferences;
 * fromContext takes a snapshot at call time, and getReferrer returns null when none was saved.
 */
package com.dratevan.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The class allows to handle the install referrer data
 */
public final class InstallReferrer {
	
	private String referrer;
	
	public static InstallReferrer fromContext(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		InstallReferrer result = new InstallReferrer();
		result.referrer = prefs.getString("install_referrer", null);
		return result;
	}

	public final String getReferrer() {
		return this.referrer;
	}
}
