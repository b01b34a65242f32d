// Stand-in for the second analytics library's tracker, under the short name the shrunk build
// used; it logs what it is given.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The one tracker of the process: screen starts and stops, custom variables and hits, each written
 * to the log.
 */
public final class p {

	private static final String TAG = "AnalyticsTracker";

	private static p instance;

	/** Returns the one tracker of the process, made on first use. */
	public static synchronized p a(Context context) {
		if (instance == null) {
			instance = new p();
		}
		return instance;
	}

	/** A screen starts. */
	public void a(Activity activity) {
		Log.i(TAG, "start " + activity.getClass().getName());
	}

	/** The screen stops. */
	public void a() {
		Log.i(TAG, "stop");
	}

	/** Sets a custom variable. */
	public void a(String name, String value) {
		Log.i(TAG, "variable " + name + " = " + value);
	}

	/** Sends a hit built from these fields. */
	public void a(Map<String, String> fields) {
		Log.i(TAG, "send " + fields);
	}
}
