// Stand-in for the crash-report library's entry point and its error reporter; it logs what it is
// given.
package org.acra;

import android.app.Application;
import android.util.Log;

/**
 * Crash reporting setup: init with the application, then hand the reporter a sender.
 */
public final class ACRA {

	private static final String TAG = "CrashReports";

	private static final ErrorReporter errorReporter = new ErrorReporter();

	public static void init(Application application) {
		Log.i(TAG, "init " + application.getClass().getName());
	}

	public static ErrorReporter getErrorReporter() {
		return errorReporter;
	}

	/**
	 * Keeps the sender that reports are given to.
	 */
	public static final class ErrorReporter {

		private Object sender;

		/** Keeps the sender. */
		public void a(Object sender) {
			this.sender = sender;
			Log.i(TAG, "sender " + sender.getClass().getName());
		}
	}
}
