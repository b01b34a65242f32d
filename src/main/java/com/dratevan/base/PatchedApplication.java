/*
 * Application base that, on start, installs the crash-restart handler, starts error reporting and
 * removes the WebView database files. It also keeps the intent that the crash handler replays and
 * an activity class that callers set.
 */
package com.dratevan.base;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.dratevan.base.helpers.CrashReportSender;

/**
 * The application logic base class
 */
public abstract class PatchedApplication extends Application {
	
	/**
	 * Package-visible so CrashRestartHandler can read and restamp it; while it is null, crashes
	 * are never restarted.
	 */
	Intent lastIntent;
	
	private Class activityClass;
	
	@Override
	public void onCreate() {

		Thread.UncaughtExceptionHandler uhr = Thread.getDefaultUncaughtExceptionHandler();

		// The check keeps a second onCreate in the same process from wrapping the handler inside
		// itself.
		if (!(uhr instanceof CrashRestartHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashRestartHandler(this, uhr));
		}

		try {
			org.acra.ACRA.init(this);
			org.acra.ACRA.getErrorReporter().a(new CrashReportSender());
		} catch (Throwable t) {
			Log.e("PatchedApplication", t.getMessage(), t);
		}
		
		super.onCreate();

		try {
			deleteDatabase("webview.db");
		} catch (Throwable t) {
			Log.e("PatchedApplication", t.getMessage(), t);
		}
		
		try {
			deleteDatabase("webviewCache.db");
		} catch (Throwable t) {
			Log.e("PatchedApplication", t.getMessage(), t);
		}
    }

	public final void setLastIntent(Intent lastIntent) {
		this.lastIntent = lastIntent;
	}

	public final Class getActivityClass() {
		return this.activityClass;
	}

	public final void setActivityClass(Class activityClass) {
		this.activityClass = activityClass;
	}

}
