package com.dratevan.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.controls.BrushTool;
import com.dratevan.base.controls.ImageEditorView;
import com.dratevan.base.helpers.FileDecryptor;
import com.dratevan.base.imaging.model.Project;
import com.dratevan.base.imaging.model.ProjectReader;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test fixtures: photos, a sticker project, a loopback sticker server and bounded waits.
 */
public final class Fixtures {

	public static final String KEY = "test-key";
	public static final String IV = "000102030405060708090a0b0c0d0e0f";

	/** The device's external storage is mounted (Robolectric starts with none). */
	public static void mount() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	/** Writes a solid photo of the given size as the current photo. */
	public static File writePhoto(Context context, int width, int height) throws Exception {
		File file = context.getFileStreamPath(".dratevan.current.bmp");
		try (OutputStream os = new FileOutputStream(file)) {
			solid(width, height, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		return file;
	}

	public static Bitmap solid(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	public static byte[] png(int width, int height, int color) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		solid(width, height, color).compress(Bitmap.CompressFormat.PNG, 100, os);
		return os.toByteArray();
	}

	/** Serves files by name on 127.0.0.1 and counts the requests. */
	public static final class StickerServer implements AutoCloseable {
		public final Map<String, byte[]> files = new ConcurrentHashMap<>();
		public final Map<String, Integer> hits = new ConcurrentHashMap<>();
		private final HttpServer server;

		public StickerServer() throws Exception {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				String name = exchange.getRequestURI().getPath().substring(1);
				hits.merge(name, 1, Integer::sum);
				byte[] body = files.get(name);
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			});
			server.start();
		}

		public String pattern() {
			return "http://127.0.0.1:" + server.getAddress().getPort() + "/%s";
		}

		@Override
		public void close() {
			server.stop(0);
		}
	}

	/** A sticker file as the app reads it: AES/CTR per block with the project key and IV. */
	public static byte[] encrypt(Context context, byte[] plain) throws Exception {
		File in = File.createTempFile("plain", ".png", context.getCacheDir());
		Files.write(in.toPath(), plain);
		File out = new FileDecryptor(KEY).decryptFile(context, in, FileDecryptor.decode(IV));
		return Files.readAllBytes(out.toPath());
	}

	/**
	 * A project of the app's package with two stickers (s1, s2) and one locked entry, served by
	 * the given server.
	 */
	public static Project project(Context context, StickerServer server) throws Exception {
		String xml = "<p id='" + context.getPackageName() + "' version='1' k='" + KEY + "'>"
				+ "<s id='a' m='" + server.pattern() + "'>"
				+ "<e f='s1.png' s='" + IV + "' i='t1.png'/>"
				+ "<e f='s2.png' s='" + IV + "' i='t2.png'/>"
				+ "<e i='t3.png'/>"
				+ "</s></p>";
		server.files.put("s1.png", encrypt(context, png(40, 40, Color.RED)));
		server.files.put("s2.png", encrypt(context, png(40, 40, Color.GREEN)));
		for (String t : new String[] {"t1.png", "t2.png", "t3.png"}) {
			server.files.put(t, png(8, 8, Color.YELLOW));
		}
		return ProjectReader.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	/** Idles the main looper until the condition holds, at most 20 s. */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Opens the editor on the current photo and waits for its engine. */
	public static ActivityController<EditorActivity> openEditor(Intent intent) throws InterruptedException {
		ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
		EditorActivity editor = controller.get();
		await("engine", () -> editor.isFinishing() || editor.getEngine() != null && editor.getEngine().getDownloader() != null);
		return controller;
	}

	/** Opens the editor and hands its engine the test project, as a verified config would. */
	public static EditorActivity openEditorWithStickers(StickerServer server) throws Exception {
		EditorActivity editor = openEditor(new Intent()).get();
		editor.getEngine().setConfig(project(editor, server));
		await("config task", () -> editor.getImageEditor().getBitmapLayer() != null);
		return editor;
	}

	/** The sticker placed on the editor's brush layer, or null; the view keeps it private. */
	public static BrushTool brush(ImageEditorView view) throws ReflectiveOperationException {
		java.lang.reflect.Field field = ImageEditorView.class.getDeclaredField("brushLayer");
		field.setAccessible(true);
		return (BrushTool) field.get(view);
	}

	public static String text(Activity activity, int res) {
		return activity.getString(res);
	}
}
