/*
 * Resolves the app's launcher activity through the package manager, starts it under Robolectric
 * and prints the visible text of its view tree. The test takes the first match of
 * queryIntentActivities, so it fails if the manifest declares no MAIN/LAUNCHER activity. print
 * walks the decor view depth first and indents two spaces per level.
 */
package com.dratevan.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: launches the manifest's MAIN/LAUNCHER activity in Robolectric and
 * prints what its screen shows. Run it with the command in the README; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
		// The class name comes from the manifest entry, so asSubclass throws ClassCastException at
		// once if that entry is not an Activity.
		Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// The intent gets an explicit component before setup, so the activity receives the same
		// MAIN/LAUNCHER action and category the launcher query used.
		Activity activity = Robolectric.buildActivity(type, intent.setClassName(launcher.activityInfo.packageName, type.getName())).setup().get();
		System.out.println("Started " + type.getName());
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// An INVISIBLE or GONE view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Non-empty text takes precedence over the content description. A TextView with empty text
		// falls through to its description, if it has one.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
