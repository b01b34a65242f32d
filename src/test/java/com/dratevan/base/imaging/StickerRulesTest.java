/*
 * Tests the sticker pipeline's building blocks one at a time against real files, a local
 * StickerServer and Robolectric's main thread. The config test wires a DownloadRequest to a
 * ConfigDownloadCallback and ConfigService on a live editor. It follows the failure to the
 * progress dialog, a toast, files and preferences. The other tests drive ProjectReader,
 * ImageCache, DownloadQueue, FileDecryptor and UserTask directly and compare results with
 * expectations built in the test, such as a reference AES/CTR run. Tests that need storage call
 * Fixtures.mount first, since ImageCache cannot be built without it.
 */
package com.dratevan.base.imaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.dratevan.base.Fixtures;
import com.dratevan.base.Strings;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.helpers.AppStorage;
import com.dratevan.base.helpers.FileDecryptor;
import com.dratevan.base.imaging.model.Project;
import com.dratevan.base.imaging.model.ProjectException;
import com.dratevan.base.imaging.model.ProjectReader;
import com.dratevan.base.imaging.model.Step;
import com.dratevan.base.service.DownloadQueue;
import com.dratevan.base.service.DownloadRequest;
import com.google.android.task.UserTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 12 (the downloaded configuration meets the integrity check) and the rules the sticker jobs
 * rest on: project parsing, cache file names, the download queue, the sticker cipher and tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerRulesTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void downloadedConfigIsRefusedByTheIntegrityCheckAndTheEditorReportsIt() throws Exception {
		Fixtures.mount();
		Fixtures.writePhoto(app, 40, 60);
		EditorActivity editor = Fixtures.openEditor(new Intent()).get();
		// Opening the editor shows a progress dialog; it is kept now so its message can be watched
		// as the load fails.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		try (Fixtures.StickerServer server = new Fixtures.StickerServer()) {
			// The config file is named after the package with a -m.xml suffix, and the server
			// answers it with a bare root element.
			String name = editor.getPackageName() + "-m.xml";
			server.files.put(name, "<p/>".getBytes(StandardCharsets.UTF_8));
			DownloadRequest request = new DownloadRequest(String.format(server.pattern(), name));
			request.setCallback(new ConfigDownloadCallback(editor, new ConfigService(editor)));
			editor.getEngine().getDownloader().enqueue(request);
			// The wait ends when the loading dialog's message turns into the config load error
			// string.
			Fixtures.await("config_load_error", () -> app.getString(Strings.config_load_error).equals(String.valueOf(shadowOf(loading).getMessage())));
			// the load task ends with the error: the editor says so and leaves
			Fixtures.await("editor left", editor::isFinishing);
			assertEquals(app.getString(Strings.g, "Unable to deserialize configuration!"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			assertNull(editor.getEngine().getConfig());
			// After the failure the temp file is gone from its path, a .bak file is beside it, and
			// no config is stored in the spice preferences.
			assertFalse(new File(request.getTempPath()).exists());
			assertTrue(new File(request.getTempPath() + ".bak").exists());
			assertNull(editor.getSharedPreferences("spice", 0).getString("config", null));
		}
	}

	@Test
	public void projectReaderCountsElementsOnlyAndWrapsEveryFailure() throws Exception {
		// The whitespace between elements does not count, only s and e elements do: two sections,
		// with two steps in the first. On e, f gives the name, s the value and i the icon, and the
		// section's m is each step's kind.
		Project project = parse("<p id='x' version='3' k='key'>\n <s id='a' m='u/%s'>\n  <e f='a.png' s='0f' i='ta.png'/>\n"
				+ "  <e i='tb.png'/>\n </s>\n <s id='b' m='v'/>\n</p>");
		assertEquals("x", project.getId());
		assertEquals(3, project.getVersion());
		assertEquals("key", project.getKey());
		assertEquals(2, project.getSections().length);
		Step[] steps = project.getSections()[0].getSteps();
		assertEquals(2, steps.length);
		assertEquals(Arrays.asList("a.png", "0f", "ta.png", "u/%s"), Arrays.asList(steps[0].getName(), steps[0].getValue(), steps[0].getIcon(), steps[0].getSection().getKind()));
		// Absent attributes come back as null.
		assertEquals(Arrays.asList(null, null, "tb.png"), Arrays.asList(steps[1].getName(), steps[1].getValue(), steps[1].getIcon()));
		// A root with no version, a non-numeric version and an unclosed root each fail as a
		// ProjectException.
		for (String bad : new String[] {"<p id='x' k='k'/>", "<p version='one'/>", "<p version='1'>"}) {
			assertThrows(bad, ProjectException.class, () -> parse(bad));
		}
	}

	@Test
	public void cacheFileIsTheLastPathElementOfTheNameAndNeedsAConfig() throws Exception {
		// Before storage is mounted the cache cannot be built and throws IOException.
		assertThrows(IOException.class, () -> new ImageCache(app));
		Fixtures.mount();
		ImageCache cache = new ImageCache(app);
		Step step = new Step();
		step.setName("a/b.png");
		// Without a config there is no cache file; once one is set, a/b.png maps to the data file
		// b.png.
		assertNull(cache.getCacheFile(app, step, false));
		cache.setConfig(new Project());
		assertEquals(AppStorage.getDataFile(app, "b.png"), cache.getCacheFile(app, step, false));
		// For thumbnails, a null, empty, dot or parent-ending icon gives no file.
		for (String icon : new String[] {null, "", ".", "x/.."}) {
			step.setIcon(icon);
			assertNull(icon, cache.getCacheFile(app, step, true));
		}
		// a decoded thumbnail stays in memory
		step.setIcon("big.png");
		Files.write(AppStorage.getDataFile(app, "big.png").toPath(), Fixtures.png(64, 64, android.graphics.Color.YELLOW));
		// Loading twice returns the same Bitmap object, so the first decode was kept.
		assertSame(cache.loadBitmap(app, step), cache.loadBitmap(app, step));
	}

	@Test
	public void downloadQueueServesHighestPriorityFirstAndDropsAFailure() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		DownloadQueue queue = new DownloadQueue(activity);
		List<String> done = new CopyOnWriteArrayList<>();
		try (Fixtures.StickerServer server = new Fixtures.StickerServer()) {
			server.files.put("low", new byte[] {1});
			server.files.put("high", new byte[] {2});
			String[] names = {"low", "missing", "high"};
			for (int i = 0; i < names.length; i++) {
				DownloadRequest request = new DownloadRequest(String.format(server.pattern(), names[i]));
				// The priority equals the index: low is 0, missing 1, high 2.
				request.setPriority(i);
				request.setCallback(r -> done.add(((DownloadRequest) r).getFileName()));
				queue.enqueue(request);
			}
			queue.start(activity, null);
			// Only two callbacks arrive, because the missing file fails and its callback does not
			// run.
			Fixtures.await("downloads", () -> done.size() == 2);
			queue.stop(activity, null);
			// high was served before low even though it was enqueued last.
			assertEquals(Arrays.asList("high", "low"), done);
			// The missing file was requested once, so a failure is not retried.
			assertEquals(Integer.valueOf(1), server.hits.get("missing"));
			// the failed download left no file open
			String cache = activity.getCacheDir().getCanonicalPath();
			// On Linux /proc/self/fd lists this process's open descriptors; none may resolve
			// inside the cache directory.
			for (File fd : new File("/proc/self/fd").listFiles()) {
				assertFalse(fd.getCanonicalPath().startsWith(cache));
			}
		}
	}

	@Test
	public void stickerCipherIsAesCtrFromTheIvForEachBlockAndItsOwnInverse() throws Exception {
		// 1000 bytes is 62 full blocks plus an 8-byte tail, so the last doFinal gets a short
		// block.
		byte[] plain = new byte[1000];
		new Random(1).nextBytes(plain);
		File in = new File(app.getCacheDir(), "plain.bin");
		Files.write(in.toPath(), plain);
		// The output is written next to the input with .d appended.
		File out = new FileDecryptor("k").decryptFile(app, in, FileDecryptor.decode(Fixtures.IV));
		assertEquals(new File(app.getCacheDir(), "plain.bin.d"), out);
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		// The reference key is the 16-byte MD5 of the passphrase, and the IV is decoded from
		// Fixtures.IV.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest("k".getBytes(StandardCharsets.UTF_8)), "AES"),
				new IvParameterSpec(FileDecryptor.decode(Fixtures.IV)));
		ByteArrayOutputStream blocks = new ByteArrayOutputStream();
		// doFinal starts again from the IV on every call, so each 16-byte block is XORed with the
		// same keystream, and the decryptor's file must match that.
		for (int i = 0; i < plain.length; i += 16) {
			blocks.write(cipher.doFinal(Arrays.copyOfRange(plain, i, Math.min(i + 16, plain.length))));
		}
		assertArrayEquals(blocks.toByteArray(), Files.readAllBytes(out.toPath()));
		// Because the cipher is an XOR with a keystream, running the decryptor over its own output
		// gives back the plain bytes.
		assertArrayEquals(plain, Files.readAllBytes(new FileDecryptor("k").decryptFile(app, out, FileDecryptor.decode(Fixtures.IV)).toPath()));
		// toHex undoes decode for this IV string.
		assertEquals(Fixtures.IV, FileDecryptor.toHex(FileDecryptor.decode(Fixtures.IV)));
	}

	@Test
	public void userTaskRunsOnceAndACancelReachesOnCancel() throws Exception {
		CountDownLatch running = new CountDownLatch(1);
		AtomicBoolean cancelled = new AtomicBoolean();
		AtomicBoolean posted = new AtomicBoolean();
		// The background step signals that it started, then waits up to 20 seconds on a latch
		// nobody counts down, so the cancel lands while it runs.
		UserTask task = new UserTask() {
			@Override
			public Object runInBackground(Object... params) {
				running.countDown();
				try {
					new CountDownLatch(1).await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// Restores the interrupt flag that the interrupted wait cleared.
					Thread.currentThread().interrupt();
				}
				return null;
			}

			@Override
			public void onCancel() {
				cancelled.set(true);
			}

			@Override
			public void postExecute(Object result) {
				posted.set(true);
			}
		};
		task.execute();
		// A second execute on the same task throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> task.execute());
		assertTrue(running.await(20, TimeUnit.SECONDS));
		// cancel is called only once the background work is running. It returns true and onCancel
		// runs, and postExecute has not run when checked.
		assertTrue(task.cancel());
		Fixtures.await("onCancel", cancelled::get);
		assertTrue(task.isCancelled());
		assertFalse(posted.get());
	}

	private static Project parse(String xml) throws ProjectException {
		// The text is encoded as UTF-8 and read through a stream, the way a downloaded file would
		// be.
		return ProjectReader.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}
}
