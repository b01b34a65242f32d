/*
 * Default uncaught-exception handler that relaunches the app after a crash. It reads the last
 * crash time from the application's remembered intent. When more than 15 seconds have passed, it
 * stamps the new time, schedules a copy of that intent one second ahead through AlarmManager and
 * exits the process. A crash inside that window, or one with no remembered intent, goes on to the
 * previously installed handler.
 */
package com.dratevan.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class CrashRestartHandler implements Thread.UncaughtExceptionHandler {
	
	final PatchedApplication application;
	
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public CrashRestartHandler(PatchedApplication application, Thread.UncaughtExceptionHandler defaultHandler) {
		this.application = application;
		this.defaultHandler = defaultHandler;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable e) {
		if (application.lastIntent != null) {
			Log.i("PatchedApplication", "Uncaught Error...");
			long time = System.currentTimeMillis();
			long lastTime = application.lastIntent.getLongExtra("com.dratevan.crash.time", 0);
			// A missing time reads as 0, so the first crash restarts; a crash at 100000 ms after
			// one stamped at 90000 ms has a 10000 ms gap and is not restarted.
			if (time - lastTime > 15000L) {
				Log.i("PatchedApplication", "Uncaught Error, restarting");
				application.lastIntent.removeExtra("com.dratevan.crash.time");
				application.lastIntent.putExtra("com.dratevan.crash.time", time);

				Intent clone = new Intent(application.lastIntent);
				clone.putExtra("com.dratevan.crash", true);
				clone.putExtra("com.dratevan.crash.time", time);

				// The clone keeps the launch flags; the pending intent takes its own flags, and
				// replaces an earlier one so the relaunch carries this crash time.
				PendingIntent intent = PendingIntent.getActivity(application.getBaseContext(), 0, clone, PendingIntent.FLAG_CANCEL_CURRENT);

				AlarmManager mgr = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, intent);
				System.exit(2);
			} else {
				Log.i("PatchedApplication", "Uncaught Error, do not restart");
			}		
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
