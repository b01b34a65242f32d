/*
 * Drives the editor activity under Robolectric against loopback HTTP servers: opening a photo or
 * leaving without one, importing images sent by other apps, the sticker gallery, placing,
 * replacing and gluing stickers, the purchase dialog, the cache-all task and its cancellation, the
 * actions bar and task errors. Each test writes the current photo, opens the editor through
 * Fixtures and polls with Fixtures.await, which idles the main looper so background results reach
 * the UI. A second, gated server holds each request on the gate latch until a test counts it down.
 * This lets a test observe the screen before downloads finish.
 */
package com.dratevan.base.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevan.base.AppResources;
import com.dratevan.base.Fixtures;
import com.dratevan.base.R;
import com.dratevan.base.Strings;
import com.dratevan.base.ViewIds;
import com.dratevan.base.activities.tasks.CacheImagesTask;
import com.dratevan.base.controls.PatternSprite;
import com.dratevan.base.helpers.AppStorage;
import com.dratevan.base.helpers.LoadException;
import com.dratevan.base.imaging.model.Project;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Editor jobs 11-16, 23 and 24: open, gallery, placing stickers, purchase, cache all, back.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorStickersTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * A latch of one: the first countDown releases every request held on the gated server and
	 * later calls do nothing, so the test body and stopGatedServer may both call it.
	 */
	private final CountDownLatch gate = new CountDownLatch(1);
	/**
	 * Written from the gated server's handler threads and read from the test thread, hence a
	 * copy-on-write list.
	 */
	private final List<String> hits = new CopyOnWriteArrayList<>();
	private HttpServer gated;

	@Before
	public void mount() {
		Fixtures.mount();
	}

	@After
	public void stopGatedServer() {
		// Opened before stopping, so handler threads blocked in gate.await return at once instead
		// of waiting out their 20 s timeout.
		gate.countDown();
		if (gated != null) {
			gated.stop(0);
		}
	}

	@Test
	public void openShowsThePhotoUprightOrLeavesWithoutOne() throws Exception {
		// No photo has been written yet in this test, so the editor shows the Strings.n toast and
		// finishes.
		EditorActivity empty = Fixtures.openEditor(new Intent()).get();
		assertEquals(app.getString(Strings.n), ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());
		// an engine that can't start (no storage) leaves the editor from its own thread
		Fixtures.writePhoto(app, 40, 60);
		// Now the photo exists but storage is unmounted, so the editor still finishes, this time
		// with the storage message.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
		assertTrue(Fixtures.openEditor(new Intent()).get().isFinishing());
		assertEquals("External storage is not accessible!", ShadowToast.getTextOfLatestToast());
		Fixtures.mount();
		try (Fixtures.StickerServer server = new Fixtures.StickerServer()) {
			Fixtures.writePhoto(app, 60, 40);
			PatternSprite landscape = Fixtures.openEditorWithStickers(server).getImageEditor().getBitmapLayer();
			Fixtures.writePhoto(app, 40, 60);
			PatternSprite portrait = Fixtures.openEditorWithStickers(server).getImageEditor().getBitmapLayer();
			// Both layers report 40 wide and 60 high. The 60x40 landscape photo is the one marked
			// rotated, while the 40x60 portrait keeps its orientation.
			assertTrue(landscape.isRotated());
			assertFalse(portrait.isRotated());
			for (PatternSprite layer : new PatternSprite[] {landscape, portrait}) {
				assertEquals(40, layer.getBitmapWidth());
				assertEquals(60, layer.getBitmapHeight());
			}
		}
	}

	@Test
	public void importsTheImageAnotherAppSends() throws Exception {
		File sent = new File(app.getCacheDir(), "sent.jpg");
		try (OutputStream os = new FileOutputStream(sent)) {
			Fixtures.solid(30, 50, Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		Uri content = Uri.parse("content://other.app/photo");
		Intent[] intents = {
				new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, content),
				new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sent)),
				new Intent(Intent.ACTION_SEND).putExtra("data", Fixtures.solid(30, 50, Color.RED)),
				new Intent(Intent.ACTION_EDIT, Uri.fromFile(sent)),
				new Intent(Intent.ACTION_VIEW, content)};
		// Each intent carries the same 30x50 red image by a different route: a content URI, a file
		// URI, an inline bitmap extra, an edit and a view intent. The current photo is first
		// overwritten with an 8x8 one, so a 30x50 result proves the sent image replaced it.
		for (Intent intent : intents) {
			// Registered again on every pass because the previous pass may have read the stream to
			// its end.
			shadowOf(app.getContentResolver()).registerInputStream(content, new FileInputStream(sent));
			File current = Fixtures.writePhoto(app, 8, 8);
			EditorActivity editor = Fixtures.openEditor(intent).get();
			BitmapFactory.Options size = new BitmapFactory.Options();
			size.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(current.getPath(), size);
			// The intent's text is the failure message, so a failure names the route that broke.
			assertEquals(intent.toString(), 30, size.outWidth);
			assertEquals(50, size.outHeight);
			assertFalse(editor.isFinishing());
			editor.finish();
		}
	}

	@Test
	public void galleryShowsCachedThumbnailsAndTheIconUntilDownloadsArrive() throws Exception {
		Fixtures.writePhoto(app, 40, 60);
		try (Fixtures.StickerServer server = new Fixtures.StickerServer()) {
			EditorActivity editor = Fixtures.openEditor(new Intent()).get();
			Project project = Fixtures.project(editor, server);
			// The section gets the gated server's URL pattern, so sticker images for it stay
			// undelivered until the gate opens.
			project.getSections()[0].setKind(gated(server));
			// t3 is written to app storage up front, so its gallery item shows at once while t1
			// and t2 still show the app icon.
			Files.write(AppStorage.getDataFile(editor, "t3.png").toPath(), server.files.get("t3.png"));
			editor.getEngine().setConfig(project);
			Gallery gallery = editor.findViewById(R.id.bottomGallery);
			Fixtures.await("gallery", () -> gallery.getChildCount() == 3);
			assertTrue(isIcon(gallery, 0));
			assertTrue(isIcon(gallery, 1));
			assertFalse(isIcon(gallery, 2));
			// Opening the gate lets t1 and t2 arrive. t3 is never requested, because its stored
			// copy was used.
			gate.countDown();
			Fixtures.await("thumbnails", () -> !isIcon(gallery, 0) && !isIcon(gallery, 1));
			assertTrue(hits.contains("t1.png") && hits.contains("t2.png"));
			assertFalse(hits.contains("t3.png"));
		}
	}

	@Test
	public void placingAStickerDownloadsDecryptsAndShowsItWithGestureHelpOnce() throws Exception {
		Fixtures.writePhoto(app, 40, 60);
		try (Fixtures.StickerServer server = new Fixtures.StickerServer()) {
			EditorActivity editor = Fixtures.openEditorWithStickers(server);
			tap(editor, 0);
			// Taken right after the tap and before any waiting, so this is the dialog shown while
			// the sticker loads, not a later one.
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			Fixtures.await("gesture help", () -> ShadowDialog.getLatestDialog().findViewById(ViewIds.q) != null);
			assertEquals(app.getString(Strings.progressOpen), shadowOf(progress).getMessage());
			// s1 is a red 40x40 PNG stored encrypted on the server. A red pixel at its centre
			// shows it was fetched, decrypted and decoded onto the brush.
			assertEquals(Color.RED, Fixtures.brush(editor.getImageEditor()).getBitmap().getPixel(20, 20));
			// Exactly one request for s1 shows the sticker was downloaded once.
			assertEquals(Integer.valueOf(1), server.hits.get("s1.png"));
		}
	}

	@Test
	public void addGluesTheStickerIntoThePhotoAndReplaceSwapsIt() throws Exception {
		File current = Fixtures.writePhoto(app, 40, 60);
		try (Fixtures.StickerServer server = new Fixtures.StickerServer()) {
			EditorActivity editor = Fixtures.openEditorWithStickers(server);
			tap(editor, 0);
			Fixtures.await("first sticker", () -> ShadowDialog.getLatestDialog().findViewById(ViewIds.q) != null);
			// The photo bytes are captured after the first sticker is placed, so the later
			// comparisons isolate what the ViewIds.f and ViewIds.g clicks do to the file.
			byte[] photo = Files.readAllBytes(current.toPath());
			tap(editor, 1);
			ShadowDialog.getLatestDialog().findViewById(ViewIds.f).performClick();
			Dialog replacing = ShadowDialog.getLatestDialog();
			Fixtures.await("replaced", () -> !replacing.isShowing());
			assertEquals(Color.GREEN, Fixtures.brush(editor.getImageEditor()).getBitmap().getPixel(20, 20));
			// After the ViewIds.f click the brush shows green s2, but the photo file is byte for
			// byte unchanged.
			assertArrayEquals(photo, Files.readAllBytes(current.toPath()));
			tap(editor, 0);
			ShadowDialog.getLatestDialog().findViewById(ViewIds.g).performClick();
			Dialog adding = ShadowDialog.getLatestDialog();
			Fixtures.await("added", () -> !adding.isShowing());
			// After the ViewIds.g click the photo file differs from the captured bytes.
			assertFalse(Arrays.equals(photo, Files.readAllBytes(current.toPath())));
			assertEquals(Color.RED, Fixtures.brush(editor.getImageEditor()).getBitmap().getPixel(20, 20));
			// distinct() drops repeated entries of the same dialog. A count of one means only one
			// dialog ever held a ViewIds.q view across all three taps.
			assertEquals(1, ShadowDialog.getShownDialogs().stream().distinct().filter(d -> d.findViewById(ViewIds.q) != null).count());
		}
	}

	@Test
	public void lockedStickerOpensThePurchaseDialog() throws Exception {
		Fixtures.writePhoto(app, 40, 60);
		try (Fixtures.StickerServer server = new Fixtures.StickerServer()) {
			EditorActivity editor = Fixtures.openEditorWithStickers(server);
			tap(editor, 2);
			assertPurchaseDialog();
			// The third entry has no file or key in the project, and tapping it leaves the editor
			// with no brush.
			assertFalse(editor.getImageEditor().hasBrush());
		}
	}

	@Test
	public void cacheAllOffersPurchaseAndBehindItDownloadsEveryMissingImageUnlessCancelled() throws Exception {
		Fixtures.writePhoto(app, 40, 60);
		String[] names = {"s1.png", "s2.png", "t1.png", "t2.png", "t3.png"};
		try (Fixtures.StickerServer server = new Fixtures.StickerServer()) {
			EditorActivity editor = Fixtures.openEditor(new Intent()).get();
			Project project = Fixtures.project(editor, server);
			// All thumbnails are stored first, so the gallery fills without any download before
			// the menu item is clicked.
			for (String thumbnail : new String[] {"t1.png", "t2.png", "t3.png"}) {
				Files.write(AppStorage.getDataFile(editor, thumbnail).toPath(), server.files.get(thumbnail));
			}
			editor.getEngine().setConfig(project);
			Gallery gallery = editor.findViewById(R.id.bottomGallery);
			Fixtures.await("gallery", () -> gallery.getChildCount() == 3);
			shadowOf(editor).clickMenuItem(2);
			assertPurchaseDialog();

			// All five files are deleted and the task is started directly, behind the purchase
			// dialog, so every image must be downloaded.
			deleteAll(editor, names);
			new CacheImagesTask(editor).execute();
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			Fixtures.await("caching completed", () -> "Images caching completed".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(Arrays.stream(names).allMatch(name -> AppStorage.getDataFile(editor, name).exists()));
			// The progress message is formatted with the number of missing files, five here.
			assertEquals(app.getString(Strings.cache_progress, names.length), shadowOf(progress).getMessage().toString());

			ShadowToast.reset();
			deleteAll(editor, names);
			// Second pass: the files are deleted again and the section points at the gated server,
			// so each download blocks at the gate.
			project.getSections()[0].setKind(gated(server));
			new CacheImagesTask(editor).execute();
			Fixtures.await("first download", () -> !hits.isEmpty());
			// The progress dialog is cancelled while the first request is held. The looper is then
			// idled so the cancel reaches the task before the gate opens.
			ShadowDialog.getLatestDialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
			gate.countDown();
			// Waits until no live thread has a CacheImagesTask frame on its stack, so the
			// background work has ended before the request count is checked.
			Fixtures.await("cancelled task", () -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
					.noneMatch(frame -> frame.getClassName().equals(CacheImagesTask.class.getName())));
			// Fewer than five requests and no completion toast show the cancelled task stopped
			// early.
			assertTrue(hits.toString(), hits.size() < names.length);
			assertNull(ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void backLeavesTheEditorOrAfterACrashOpensTheStartScreen() throws Exception {
		Fixtures.writePhoto(app, 40, 60);
		EditorActivity editor = Fixtures.openEditor(new Intent()).get();
		((ViewGroup) editor.findViewById(R.id.actions)).getChildAt(0).performClick();
		assertTrue(editor.isFinishing());
		// With the crash extra set, the same first action starts StartActivity instead of only
		// finishing.
		EditorActivity restarted = Fixtures.openEditor(new Intent().putExtra("com.dratevan.crash", true)).get();
		((ViewGroup) restarted.findViewById(R.id.actions)).getChildAt(0).performClick();
		assertEquals(StartActivity.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void taskErrorsShowTheirMessageAndMayLeave() throws Exception {
		Fixtures.writePhoto(app, 40, 60);
		EditorActivity editor = Fixtures.openEditor(new Intent()).get();
		// A null error shows no toast, and the isFinishing check below shows it does not finish
		// the editor even when passed true.
		editor.handleTaskError(null, true);
		assertNull(ShadowToast.getTextOfLatestToast());
		// Each pair is an error and its expected toast. An IOException shows its own message, or
		// the Strings.k text when it has none. The two IllegalStateException messages are
		// formatted into different strings.
		Object[][] cases = {
				{new LoadException("x"), app.getString(Strings.h)},
				{new IOException("Disk full"), "Disk full"},
				{new IOException(), app.getString(Strings.k)},
				{new IllegalStateException("no new file"), app.getString(Strings.l, "no new file")},
				{new IllegalStateException("odd"), app.getString(Strings.g, "odd")}};
		for (Object[] c : cases) {
			editor.handleTaskError((Throwable) c[0], false);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(editor.isFinishing());
		// The editor finishes only when the second argument is true.
		editor.handleTaskError(new IOException(), true);
		assertTrue(editor.isFinishing());
	}

	private void assertPurchaseDialog() {
		// The purchase dialog is recognised by the text of its ViewIds.g view.
		assertEquals(app.getString(R.string.buy), ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.g)).getText().toString());
	}

	private static void deleteAll(Context context, String[] names) {
		for (String name : names) {
			AppStorage.getDataFile(context, name).delete();
		}
	}

	private static void tap(EditorActivity editor, int position) {
		Gallery gallery = editor.findViewById(R.id.bottomGallery);
		// performItemClick fires the gallery's item listener directly, and the position is also
		// passed as the row id.
		gallery.performItemClick(gallery.getChildAt(position), position, position);
	}

	private static boolean isIcon(Gallery gallery, int position) {
		// An item still shows the app icon when its drawable was created from that resource.
		return shadowOf(((ImageView) gallery.getChildAt(position)).getDrawable()).getCreatedFromResId() == AppResources.icon;
	}

	/** Serves the sticker server's files on another port once the gate opens, recording each request; gives its URL pattern. */
	private String gated(Fixtures.StickerServer files) throws IOException {
		// Port 0 lets the system pick a free port, which the returned pattern then carries.
		gated = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gated.createContext("/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring(1);
			hits.add(name);
			try {
				// Each request waits at most 20 s. An interrupt is re-flagged on the thread, and
				// the response is sent either way.
				gate.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] body = files.files.get(name);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		gated.start();
		return "http://127.0.0.1:" + gated.getAddress().getPort() + "/%s";
	}
}
