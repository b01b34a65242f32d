/*
 * Starts StartActivity under Robolectric and checks background behaviour by its side effects. For
 * analytics and crash reporting these are log lines; for the crash relaunch, an alarm and a toast;
 * for the integrity alert, a dialog and the intents it starts. Log checks go through logged, which
 * polls until each expected prefix appears under a tag, and activities come from start, which runs
 * the setup lifecycle. The crash test swaps the process-wide exception handler and security
 * manager and restores both in finally, because the other tests share the JVM.
 */
package com.dratevan.base.helpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;

import com.dratevan.base.Fixtures;
import com.dratevan.base.Strings;
import com.dratevan.base.activities.StartActivity;

import java.security.Permission;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Jobs 10 and 25-27: crash restart, analytics, crash reporting and the integrity alert. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * The test application; the crash test calls its onCreate directly to install the crash
	 * handler.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void space() {
		// Registers block counts for the root path before each test, so free-space queries there
		// return these counts.
		ShadowStatFs.registerStats("/", 9999, 9999, 9999);
	}

	private static ActivityController<StartActivity> start(Intent intent) {
		// setup drives the activity through create, start and resume, so startup work has run when
		// it returns.
		return Robolectric.buildActivity(StartActivity.class, intent).setup();
	}

	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	private static void logged(String tag, String... messages) throws InterruptedException {
		for (String m : messages) {
			// Each message is awaited on its own and matched as a prefix of any line under the
			// tag. Order among them is not checked, and trailing text such as a generated user id
			// is ignored.
			Fixtures.await(tag + ": " + m, () -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(m)));
		}
	}

	@Test
	public void analyticsReachTheTrackers() throws Exception {
		// The referrer is stored before the activity starts, so startup can send it as the
		// referrer variable.
		app.getSharedPreferences("settings", 0).edit().putString("install_referrer", "ads").commit();
		ActivityController<StartActivity> c = start(launcher());
		c.get().setVariable("color", "red");
		c.get().trackEventWithValue("share", "done", 5);
		// Pausing and stopping yields the tracker's stop line, while the session ends only with
		// destroy below.
		c.pause().stop();
		String name = StartActivity.class.getName();
		logged("AnalyticsTracker", "start " + name, "variable referrer = ads", "variable color = red",
				"send {action=done, category=share, value=5}", "stop");
		logged("AnalyticsSession", "user id ", "start session analytics-placeholder-key", "page view", "event " + name,
				"event referrer {value=ads}", "event color {value=red}", "event done {action=done}");
		c.destroy();
		logged("AnalyticsSession", "end session");
	}

	@Test
	public void crashReportingSetUpAtStartAndRecordsData() throws Exception {
		// These lines come from the application's own setup, so they are awaited before any
		// activity starts.
		logged("CrashReports", "init com.dratevan.base.ExtendedApplication", "sender " + CrashReportSender.class.getName());
		StartActivity a = start(launcher()).get();
		a.trackEvent("exitto", "facebook");
		a.logError(new IllegalStateException("boom"));
		// One tracked event is logged twice by the error helper: under its own key and as the last
		// event.
		logged("ErrorHelper", "event_exitto=facebook", "last_event=exitto_facebook");
		logged("StartActivity", "java.lang.IllegalStateException: boom");
	}

	@Test
	public void crashRestartsTheLastScreenButNotTwiceWithin15s() throws Exception {
		List<Throwable> passed = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The earlier default handler is replaced by a recorder, so passed shows which exceptions
		// the crash handler hands on.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add(e));
		// the handler ends the process after scheduling the relaunch: here that exit becomes an exception
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed; only System.exit is refused, as an exception that
			// carries its status.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// the application start wraps the handler before it (the JVM keeps an earlier test's one)
			app.onCreate();
			// The wrapper installed by onCreate is read right after it, so the crash calls below
			// go through it.
			Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
			// launch flags on the last intent are no pending intent flags (single-top would be no-create)
			start(launcher().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
			try {
				// The first crash schedules a relaunch alarm and then exits with status 2, which
				// surfaces here as the SecurityException.
				crash.uncaughtException(Thread.currentThread(), new RuntimeException("first"));
				fail("no exit");
			} catch (SecurityException exit) {
				assertEquals("exit 2", exit.getMessage());
			}
			// The alarm's pending intent holds the relaunch intent, which the shadow gives back
			// for inspection.
			Intent relaunch = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
			assertEquals(StartActivity.class.getName(), relaunch.getComponent().getClassName());
			StartActivity a = start(relaunch).get();
			// The relaunched activity shows the crash notice toast.
			assertEquals(a.getString(Strings.crash_notice), ShadowToast.getTextOfLatestToast());
			crash.uncaughtException(Thread.currentThread(), new RuntimeException("again"));
			// The second crash, right after the first, schedules no alarm and does not exit; it is
			// handed to the earlier handler, so only "again" reaches passed.
			assertNull(alarms.getNextScheduledAlarm());
			assertEquals("[java.lang.RuntimeException: again]", passed.toString());
		} finally {
			// Both globals are restored even when the test fails, so later tests in the same JVM
			// see the old handler and no security manager.
			System.setSecurityManager(null);
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void integrityAlertOffersStoreSupportAndExit() {
		IntegrityAlert.dialogShown = false; // once per process: this JVM may have shown it before
		StartActivity a = start(launcher()).get();
		IntegrityAlert.showIntegrityError(a);
		// The second call shows no second dialog.
		IntegrityAlert.showIntegrityError(a);
		// Idling the main looper runs posted work, so the dialog is up before it is counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(d).isCancelable());
		// The neutral button opens a mail intent and leaves the activity running; the negative one
		// finishes it.
		click(d, DialogInterface.BUTTON_NEUTRAL);
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " mailto:support@dratevan.com?subject=Integrity%20error%20in%20com.dratevan.base&body=",
				mail.getAction() + " " + mail.getData());
		assertFalse(a.isFinishing());
		click(d, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.dratevan.base", shadowOf(a).getNextStartedActivity().getDataString());
	}

	private static void click(AlertDialog d, int which) {
		// Idling after the click runs anything the click posted before the caller checks.
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
