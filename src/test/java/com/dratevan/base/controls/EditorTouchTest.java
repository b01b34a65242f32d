/*
 * Drives the editor's sticker tools with synthetic touch events on the image editor view. It then
 * checks sprite positions, scales and rotations, the circles painted onto the sticker's bitmap,
 * dialogs, toasts and saved files. Each test starts from placeSticker, which writes and tags a
 * photo, serves a sticker and waits for the toolbar; stopServer closes that server afterwards.
 * Every gesture goes through touch, and drag and dab are built from it; dab reads the last circle
 * from the brush's private canvas, found by reflection. A screen point maps into the bitmap as
 * (screen − centre) / scale + 20.
 */
package com.dratevan.base.controls;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.BitmapShader;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dratevan.base.Fixtures;
import com.dratevan.base.R;
import com.dratevan.base.Strings;
import com.dratevan.base.ViewIds;
import com.dratevan.base.activities.CanvasTool;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.helpers.AppStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The editor's tools on a placed sticker (40x40 red, shown at scale 6.4 centred on 160,235 over a
 * 200x300 blue photo): move, erase and restore, mirror, delete, save and share. Strokes are read from the
 * circles the brush paints on the sticker's bitmap.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTouchTest {

	/**
	 * Pointer index 1 sits in the index bits, so these report the second finger going down or up;
	 * touch gives that finger pointer id 1.
	 */
	private static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	private static final int POINTER_UP = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	/**
	 * Serves the sticker file that placeSticker loads; the erase test removes its entry so a later
	 * reload has no source.
	 */
	private Fixtures.StickerServer server;
	private EditorActivity editor;
	private ImageEditorView view;

	@Before
	public void placeSticker() throws Exception {
		Fixtures.mount();
		ExifInterface exif = new ExifInterface(Fixtures.writePhoto(RuntimeEnvironment.getApplication(), 200, 300).getPath());
		// The camera make written here is read back from the saved JPEG in the save test, which
		// shows the photo's EXIF is carried over.
		exif.setAttribute(ExifInterface.TAG_MAKE, "ttouch");
		exif.saveAttributes();
		server = new Fixtures.StickerServer();
		editor = Fixtures.openEditorWithStickers(server);
		view = editor.getImageEditor();
		// Selecting item 0 places the sticker; the toolbar turning visible is the sign it is in
		// place, so no test starts before that.
		editor.selectItem(0);
		Fixtures.await("sticker", () -> editor.getToolbar().getVisibility() == View.VISIBLE);
	}

	@After
	public void stopServer() {
		// Closed after every test, so each test's server is shut before the next one opens its
		// own.
		server.close();
	}

	@Test
	public void moveDragsScalesAndTurnsTheSticker() throws Exception {
		BrushTool sticker = Fixtures.brush(view);
		PatternSprite photo = view.getBitmapLayer();
		assertTrue(editor.findViewById(R.id.moveButton).isSelected());
		// The drag starts on the sticker's centre, so only the sticker shifts by 40,40 while the
		// photo stays at 160,235.
		drag(160, 235, 200, 275);
		assertAt(sticker, 200, 275, 6.4f, 0);
		assertAt(photo, 160, 235, photo.getScale(), 0);

		// The fingers start 100 apart and horizontal around the sticker's new centre 200,275. They
		// end 50 apart and vertical around the same midpoint, so scale halves from 6.4 to 3.2,
		// rotation becomes pi/2 and the centre stays put.
		touch(ACTION_DOWN, 150, 275);
		touch(POINTER_DOWN, 150, 275, 250, 275);
		touch(ACTION_MOVE, 200, 250, 200, 300);
		touch(POINTER_UP, 200, 250, 200, 300);
		touch(ACTION_UP, 200, 250);
		assertAt(sticker, 200, 275, 3.2f, (float) Math.PI / 2);

		// a touch beside the sticker moves the photo, and the sticker with it
		float scale = photo.getScale();
		// 40,100 is outside the sticker, now 128 px wide around 200,275, so this 10,10 drag lands
		// on the photo: 160,235 becomes 170,245, and the sticker follows to 210,285 with scale and
		// turn kept.
		drag(40, 100, 50, 110);
		assertAt(photo, 170, 245, scale, 0);
		assertAt(sticker, 210, 285, 3.2f, (float) Math.PI / 2);
	}

	@Test
	public void eraseAndRestorePaintOnTheSticker() throws Exception {
		View restore = editor.findViewById(R.id.restoreButton);
		// Restore stays disabled until something has been erased, and clicking it meanwhile leaves
		// the mode at MOVE.
		assertFalse(restore.isEnabled());
		restore.performClick();
		assertSame(CanvasTool.MOVE, editor.getEditorState().getMode());

		click(R.id.eraseButton);
		assertTrue(editor.findViewById(R.id.eraseButton).isSelected());
		assertFalse(editor.findViewById(R.id.moveButton).isSelected());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.brushSizeBar).getVisibility());
		// the sticker's centre on screen is its bitmap's centre; the pen is the brush size over the scale
		ShadowCanvas.CirclePaintHistoryEvent circle = dab(160, 235);
		assertEquals(20, circle.centerX, 0.01f);
		assertEquals(20, circle.centerY, 0.01f);
		// The strength is cut to an int before it is divided by the sticker's 6.4 scale.
		assertEquals((int) editor.getEditorState().getStrength() / 6.4f, circle.radius, 0.01f);
		// Erasing paints through a Porter-Duff transfer mode, while restore below paints with a
		// BitmapShader; these two markers tell the modes apart.
		assertTrue(circle.paint.getXfermode() instanceof PorterDuffXfermode);
		float small = circle.radius;

		bigBrush();
		// After bigBrush the radius must be more than double the small one, which shows the size
		// bar feeds the stroke radius.
		assertTrue(dab(160, 235).radius > 2 * small);

		assertTrue(restore.isEnabled());
		restore.performClick();
		assertTrue(restore.isSelected());
		// 40 px right of the centre on screen is 40 / 6.4 = 6.25 bitmap pixels right of 20, hence
		// 26.25.
		circle = dab(200, 235);
		assertEquals(26.25f, circle.centerX, 0.01f);
		assertTrue(circle.paint.getShader() instanceof BitmapShader);

		// the sticker's bitmap is lost and its reload fails (gone from cache and server): strokes paint nowhere
		click(R.id.eraseButton);
		// The shadow of the current canvas and its circle count are taken before the bitmap is
		// recycled, so the final check looks at this same canvas.
		ShadowCanvas old = shadowOf(canvas());
		int circles = old.getCirclePaintHistoryCount();
		server.files.remove("s1.png");
		AppStorage.getDataFile(editor, "s1.png").delete();
		Fixtures.brush(view).getBitmap().recycle();
		// Export runs while the sticker's bitmap is recycled and neither the data file nor the
		// server entry exists.
		view.exportBitmap();
		touch(ACTION_DOWN, 160, 235);
		touch(ACTION_UP, 160, 235);
		// An unchanged count means the touch added no circle to that canvas.
		assertEquals(circles, old.getCirclePaintHistoryCount());
	}

	@Test
	public void lockMirrorsTheSticker() throws Exception {
		click(R.id.eraseButton);
		// 40 is 120 px left of the centre, and 120 / 6.4 = 18.75, so x is 20 − 18.75 = 1.25.
		assertEquals(1.25f, dab(40, 235).centerX, 0.01f);

		// With the lock on, the same touch lands at 40 − 1.25 = 38.75 across the 40 px bitmap;
		// unlocking returns it to 1.25.
		click(R.id.lockButton);
		assertTrue(editor.findViewById(R.id.lockButton).isSelected());
		assertTrue(editor.getEditorState().isLocked());
		// mirrored, the same touch paints the other side of the sticker's bitmap
		assertEquals(38.75f, dab(40, 235).centerX, 0.01f);

		click(R.id.lockButton);
		assertFalse(editor.getEditorState().isLocked());
		assertEquals(1.25f, dab(40, 235).centerX, 0.01f);
	}

	@Test
	public void undoAsksAndRemovesTheSticker() throws Exception {
		// Erase is selected first, so the MOVE mode checked after the deletion is a reset rather
		// than the starting state.
		click(R.id.eraseButton);
		click(R.id.undoButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(editor.getString(R.string.delete), ((TextView) dialog.findViewById(ViewIds.g)).getText().toString());
		// Undo shows as selected while its dialog is open and unselected once the dialog closes.
		assertTrue(editor.findViewById(R.id.undoButton).isSelected());
		dialog.findViewById(ViewIds.e).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(view.hasBrush());
		assertFalse(editor.findViewById(R.id.undoButton).isSelected());

		click(R.id.undoButton);
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(ViewIds.g).performClick();
		assertFalse(view.hasBrush());
		assertFalse(dialog.isShowing());
		assertEquals(-1, editor.getEditorState().getSelectedIndex());
		assertSame(CanvasTool.MOVE, editor.getEditorState().getMode());
		assertEquals(View.INVISIBLE, editor.getToolbar().getVisibility());
		assertFalse(editor.findViewById(R.id.undoButton).isEnabled());

		// nothing placed: undo asks nothing
		click(R.id.undoButton);
		// getLatestDialog still returns the previous dialog object, so the click on the disabled
		// button created no new one.
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void photoNeverTurnsAndStickerStaysOnScreen() throws Exception {
		BrushTool sticker = Fixtures.brush(view);
		PatternSprite photo = view.getBitmapLayer();
		float scale = photo.getScale();
		// pinching and turning on the photo scales it and the sticker about the fingers, turns neither
		touch(ACTION_DOWN, 20, 20);
		touch(POINTER_DOWN, 20, 20, 120, 20);
		touch(ACTION_MOVE, 70, -80, 70, 120);
		touch(ACTION_UP, 70, -80);
		assertAt(photo, 250, 450, scale * 2, 0);
		assertAt(sticker, 250, 450, 12.8f, 0);

		// partly off screen is accepted, wholly off is refused
		drag(160, 300, 460, 300);
		assertAt(sticker, 550, 450, 12.8f, 0);
		// It now spans x 294 to 806; this 40 px drag from 310 would put its left edge at 334, and
		// the move is refused.
		drag(310, 300, 350, 300);
		assertAt(sticker, 550, 450, 12.8f, 0);
	}

	@Test
	public void saveWritesTheComposedPhotoToPictures() throws Exception {
		// With storage unmounted, the save shows a toast and makes no folder, so savedFiles
		// returns null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(ViewIds.save_button);
		assertEquals(editor.getString(Strings.q), ShadowToast.getTextOfLatestToast());
		assertNull(savedFiles());

		Fixtures.mount();
		View button = editor.findViewById(ViewIds.save_button);
		// The button stays disabled while the save runs and is enabled again when it ends, which
		// is what the wait watches.
		button.performClick();
		assertFalse(button.isEnabled());
		Fixtures.await("save", button::isEnabled);
		File saved = savedFiles()[0];
		assertEquals(editor.getString(Strings.saved_to_path, Uri.fromFile(saved)), ShadowToast.getTextOfLatestToast());
		// A JPEG file starts with the bytes FF D8, so these two checks show the format.
		byte[] head = java.nio.file.Files.readAllBytes(saved.toPath());
		assertEquals((byte) 0xFF, head[0]);
		assertEquals((byte) 0xD8, head[1]);
		// The saved image keeps the photo's own 200x300 size, not the on-screen size.
		Bitmap image = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(200, image.getWidth());
		assertEquals(300, image.getHeight());
		assertEquals("ttouch", new ExifInterface(saved.getPath()).getAttribute(ExifInterface.TAG_MAKE));
	}

	@Test
	public void shareSavesAndOffersTheImage() throws Exception {
		click(ViewIds.share_button);
		// A one-element array lets the lambda keep the intent it found, since a captured local
		// must be effectively final.
		Intent[] started = new Intent[1];
		Fixtures.await("chooser", () -> (started[0] = shadowOf(editor).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
		Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The shared stream is the file written into the Pictures folder, so sharing saves first.
		assertEquals(Uri.fromFile(savedFiles()[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private File[] savedFiles() {
		// Returns null while the folder is missing, otherwise the files in the app's folder under
		// public Pictures; callers take entry 0.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "dratevan").listFiles();
	}

	private void click(int id) {
		editor.findViewById(id).performClick();
	}

	/** A user drag to the right end of the brush size bar. */
	private void bigBrush() {
		View bar = editor.findViewById(R.id.brushSizeBar);
		// The x of each event is 50 px past the bar's width, beyond its right end.
		bar.onTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, bar.getWidth() + 50, 1, 0));
		bar.onTouchEvent(MotionEvent.obtain(0, 0, ACTION_UP, bar.getWidth() + 50, 1, 0));
	}

	/** A touch and lift; returns the circle it painted on the sticker's bitmap. */
	private ShadowCanvas.CirclePaintHistoryEvent dab(float x, float y) throws Exception {
		// The down must be consumed by the view. The circle is the last one in the canvas's
		// history, so a touch that paints nothing would return an older circle.
		assertTrue(touch(ACTION_DOWN, x, y));
		touch(ACTION_UP, x, y);
		ShadowCanvas canvas = shadowOf(canvas());
		return canvas.getDrawnCircle(canvas.getCirclePaintHistoryCount() - 1);
	}

	/** The canvas the brush paints on the sticker's bitmap with. */
	private Canvas canvas() throws Exception {
		// The field is private and looked up by name, so renaming it in BrushTool breaks this
		// helper.
		java.lang.reflect.Field field = BrushTool.class.getDeclaredField("canvas");
		field.setAccessible(true);
		return (Canvas) field.get(Fixtures.brush(view));
	}

	private void drag(float x0, float y0, float x1, float y1) {
		touch(ACTION_DOWN, x0, y0);
		touch(ACTION_MOVE, x1, y1);
		touch(ACTION_UP, x1, y1);
	}

	private boolean touch(int action, float... xy) {
		// Coordinates come in x,y pairs: pointer i gets id i and pair i, so four numbers make a
		// two-finger event.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Times, states, device, edge flags, source and flags are zero and both precisions are 1;
		// the result is whether the view handled the event.
		return view.onTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void assertAt(ImageSprite sprite, float x, float y, float scale, float rotation) {
		// Positions are checked to 0.01 px, and scale and rotation (in radians) to 0.001.
		assertEquals(x, sprite.getCenterX(), 0.01f);
		assertEquals(y, sprite.getCenterY(), 0.01f);
		assertEquals(scale, sprite.getScale(), 0.001f);
		assertEquals(rotation, sprite.getRotation(), 0.001f);
	}
}
