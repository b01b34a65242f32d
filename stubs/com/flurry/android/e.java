// Stand-in for the first analytics library's session API, under the short name the shrunk build
// used; it logs what it is given.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Session analytics: settings, a session per activity, page views and events, each written to the
 * log so a run shows them arriving.
 */
public final class e {

	private static final String TAG = "AnalyticsSession";

	/** Sets the user id. */
	public static void b(String userId) {
		Log.i(TAG, "user id " + userId);
	}

	/** A setting made before a session starts. */
	public static void b() {
		Log.i(TAG, "setting b()");
	}

	/** A setting made before a session starts. */
	public static void c() {
		Log.i(TAG, "setting c()");
	}

	/** A setting made before a session starts. */
	public static void a() {
		Log.i(TAG, "setting a()");
	}

	/** Starts a session with the given key. */
	public static void a(Context context, String key) {
		Log.i(TAG, "start session " + key + " in " + context);
	}

	/** Counts a page view. */
	public static void d() {
		Log.i(TAG, "page view");
	}

	/** Logs an event by name, here the activity's class name. */
	public static void a(String name) {
		Log.i(TAG, "event " + name);
	}

	/** Logs an event with its parameters. */
	public static void a(String name, Map<String, String> params) {
		Log.i(TAG, "event " + name + " " + params);
	}

	/** Ends the session. */
	public static void a(Context context) {
		Log.i(TAG, "end session in " + context);
	}
}
