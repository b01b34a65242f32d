package com.dratevan.base.helpers;

import android.util.Log;

/**
 * Logs errors and the data records a crash report would carry.
 */
public final class ErrorHelper {

	public static void e(final String tag, final Throwable t) {
		Log.e(tag, String.valueOf(t), t);
	}

	public static void data(final String key, final String value) {
		Log.i("ErrorHelper", key + "=" + value);
	}
}
