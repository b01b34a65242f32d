/*
 * Exercises the start activity as a launcher intent opens it under Robolectric. The tests cover
 * the options shown, gallery and camera import into the editor, picker errors and the chooser,
 * continuing the preview, store links with their web fallback, tracked footer links, the
 * what's-new and rate dialogs, and the low-storage dialog. Helpers find views by text or content
 * description, fake package-manager handlers and read the next started intent. @Before registers
 * StatFs figures for the root path so storage checks pass, except in the test that overrides them
 * for the files directory.
 */
package com.dratevan.base.activities;

import static com.dratevan.base.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.widget.TextView;

import com.dratevan.base.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Jobs 1-9: the start screen as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void space() {
		ShadowStatFs.registerStats("/", 9999, 9999, 9999);
	}

	private static ActivityController<StartActivity> start() {
		// setup() takes a fresh activity through create, start and resume to visible, as a launch
		// would.
		return Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
	}

	private static View find(View v, String text) {
		// A view matches on its text or its content description, so image-only buttons are found
		// too. The search is depth first, returns the first match and does not skip hidden views.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) || text.equals(v.getContentDescription())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(Activity a, String text) {
		// Throws NullPointerException when no view matches, so a missing option fails the test at
		// the click.
		find(a.getWindow().getDecorView(), text).performClick();
	}

	private static ResolveInfo handler(String name) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		// Only the package and activity names are set, both to the same string, which is enough
		// for the intent to resolve to a handler.
		info.activityInfo.packageName = info.activityInfo.name = name;
		return info;
	}

	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Explicit intents are reported by class name and implicit ones as action plus data, the
		// forms the tests compare against.
		return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
	}

	private File photo(String name) throws Exception {
		File f = new File(app.getCacheDir(), name);
		// Moving the written current photo into the cache directory means the import has to copy
		// it back.
		Files.move(writePhoto(app, 300, 200).toPath(), f.toPath());
		return f;
	}

	private void opened(Activity a, File source) {
		// A current photo of the same length as the source shows the picked photo was copied in.
		assertEquals(source.length(), a.getFileStreamPath(".dratevan.current.bmp").length());
		assertTrue(a.getFileStreamPath(".dratevan.preview.bmp").exists());
		assertEquals(EditorActivity.class.getName(), started(a));
	}

	@Test
	public void launchShowsOptionsButNoCameraOrPreviewYet() {
		View v = start().get().getWindow().getDecorView();
		for (String s : new String[] {"Choose a photo", "Gallery", "Get the full version", "More apps", "Facebook", "T-shirts"}) {
			assertNotNull(s, find(v, s));
		}
		assertNull(find(v, "Camera"));
		assertNull(find(v, "Continue editing"));
		// The camera option appears only once something resolves ACTION_IMAGE_CAPTURE, which needs
		// a fresh start.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), handler("cam"));
		assertNotNull(find(start().get().getWindow().getDecorView(), "Camera"));
		// the header image keeps its ratio at a width it may choose
		com.dratevan.base.controls.PropImageView header = new com.dratevan.base.controls.PropImageView(app, null);
		header.setImageDrawable(app.getDrawable(AppResources.icon));
		header.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertTrue(header.getMeasuredWidth() > 0);
		// The expected height is the width times the drawable's height over its width, within one
		// pixel for rounding.
		assertEquals(header.getMeasuredWidth() * header.getDrawable().getIntrinsicHeight() / (double) header.getDrawable().getIntrinsicWidth(), header.getMeasuredHeight(), 1);
	}

	@Test
	public void galleryImportsThePickedPhotoAndOpensTheEditor() throws Exception {
		mount();
		StartActivity a = start().get();
		click(a, "Gallery");
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// The result below is delivered against this same intent, so the request code must match
		// what the activity handles.
		assertEquals(12, r.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", r.intent.getAction() + " " + r.intent.getType());
		File f = photo("picked.jpg");
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		opened(a, f);
	}

	@Test
	public void pickerErrorsAndChooser() {
		StartActivity a = start().get();
		click(a, "Gallery");
		// Storage is still unmounted here, so the first click only shows a toast.
		assertEquals(text(a, Strings.storageUnavailable), ShadowToast.getTextOfLatestToast());
		mount();
		// With activity checks on and no handler for the picker, starting it fails: the gallery
		// error shows and nothing is recorded as started.
		shadowOf(app).checkActivities(true);
		click(a, "Gallery");
		assertEquals(text(a, Strings.galleryError), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(app).checkActivities(false);
		PackageManager pm = app.getPackageManager();
		// Two handlers for the picker make the activity wrap it in a chooser.
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), handler("a"));
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), handler("b"));
		click(a, "Gallery");
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// An OK result with no data intent gives the no-data toast and opens nothing.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, null);
		assertEquals(text(a, Strings.noData), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void cameraImportsTheTakenPhotoAndOpensTheEditor() throws Exception {
		mount();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), handler("cam"));
		StartActivity a = start().get();
		click(a, "Camera");
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(11, r.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File f = photo("shot.jpg");
		// the camera app writes its photo to the media store entry the intent names
		File shot = new File(com.dratevan.base.helpers.GalleryHelper.getPathFromUri(a, out));
		// The media store path may not exist yet under the test's external storage, so its parent
		// directories are created first.
		shot.getParentFile().mkdirs();
		Files.copy(f.toPath(), shot.toPath());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		opened(a, f);
	}

	@Test
	public void previewContinuesTheLastPhoto() throws Exception {
		// A preview file alone makes the continue option appear.
		Files.copy(writePhoto(app, 300, 200).toPath(), app.getFileStreamPath(".dratevan.preview.bmp").toPath());
		StartActivity a = start().get();
		click(a, "Continue editing");
		assertEquals(EditorActivity.class.getName(), started(a));
	}

	@Test
	public void buyOpensTheStoreOrItsFallback() {
		StartActivity a = start().get();
		click(a, "Get the full version");
		assertEquals("android.intent.action.VIEW market://details?id=com.dratevan.base.full", started(a));
		String web = "https://play.google.com/store/apps/details?id=com.dratevan.base.full";
		// With activity checks on and only a web handler registered, the market intent cannot
		// start, and the activity falls back to the web address.
		shadowOf(app).checkActivities(true);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), handler("web"));
		click(a, "Get the full version");
		assertEquals("android.intent.action.VIEW " + web, started(a));
	}

	@Test
	public void footerLinksAreTrackedAndOpened() throws Exception {
		StartActivity a = start().get();
		String[][] links = {{"More apps", "company-listing", "market://search?q=pub:Dratevan&referrer=com.dratevan.base"},
				{"Facebook", "facebook", "https://www.facebook.com/dratevan"}, {"T-shirts", "tshorts", "https://www.dratevan.com/tshirts"}};
		for (String[] link : links) {
			click(a, link[0]);
			assertEquals("android.intent.action.VIEW " + link[2], started(a));
			// The analytics event may be logged after the click returns, so the log is polled.
			// Each link must log an event named after its tracking key.
			await(link[1], () -> ShadowLog.getLogsForTag("AnalyticsSession").stream()
					.anyMatch(l -> l.msg.equals("event " + link[1] + " {action=" + link[1] + "}")));
		}
	}

	@Test
	public void whatsNewShowsOnceAfterAnUpdateOnly() throws Exception {
		// No dialog shows on a first run without a photo, nor on a run with one. Only after the
		// stored versionCode is set to 0 does the dialog appear, and the next start adds no second
		// one.
		start();
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		writePhoto(app, 300, 200);
		start();
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		app.getSharedPreferences("changes", 0).edit().putInt("versionCode", 0).commit();
		start();
		assertEquals("What's new", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		start();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * Starts the screen and then opens the editor on a photo, the path after which returns to the
	 * screen count toward the rate prompt.
	 */
	private ActivityController<StartActivity> fromEditor() throws Exception {
		mount();
		ActivityController<StartActivity> c = start();
		writePhoto(app, 300, 200);
		openEditor(new Intent());
		return c;
	}

	private static List<Dialog> rates() {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& "Rate this app".equals(shadowOf((AlertDialog) d).getTitle())).collect(Collectors.toList());
	}

	/**
	 * Each loop is one return to the screen: pause, stop, restart and resume. The result counts
	 * every rate dialog shown so far.
	 */
	private static int back(ActivityController<StartActivity> c, int times) {
		for (int i = 0; i < times; i++) {
			c.pause().stop().restart().resume();
		}
		return rates().size();
	}

	private static void answer(int which) {
		List<Dialog> shown = rates();
		((AlertDialog) shown.get(shown.size() - 1)).getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void ratePromptFromTheThirdReturnOn() throws Exception {
		ActivityController<StartActivity> c = fromEditor();
		// No prompt on the first two returns and one on the third. After the positive answer opens
		// the store, five more returns add none.
		assertEquals(0, back(c, 2));
		assertEquals(1, back(c, 1));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("android.intent.action.VIEW market://details?id=com.dratevan.base", started(c.get()));
		assertEquals(1, back(c, 5));
	}

	@Test
	public void rateLaterWaitsAgainAndNoThanksStops() throws Exception {
		ActivityController<StartActivity> c = fromEditor();
		// The neutral answer restarts the wait: two returns add nothing and the third shows the
		// prompt again. The negative answer stops it over five further returns.
		assertEquals(1, back(c, 3));
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, back(c, 2));
		assertEquals(2, back(c, 1));
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, back(c, 5));
	}

	@Test
	public void lowStorageDialogClosesTheScreen() throws Exception {
		// Low figures for the files directory bring up a dialog that cannot be cancelled, and its
		// ViewIds.g button finishes the activity.
		ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000);
		StartActivity a = start().get();
		Dialog d = ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(d).isCancelable());
		d.findViewById(ViewIds.g).performClick();
		assertTrue(a.isFinishing());
		// the current photo's size counts as free: 4 MB free plus a 2 MB photo is enough
		Files.write(app.getFileStreamPath(".dratevan.current.bmp").toPath(), new byte[2 << 20]);
		start();
		// The next start adds no dialog, so only the first one has been shown.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
