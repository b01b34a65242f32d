/*
 * Sprite whose image, scaled back buffer, rotation flag and EXIF data all come from
 * SafeBitmapLoader. Its setTransform accepts any position, keeps rotation at 0 and reports only
 * changes of center or scale. The back buffer is rebuilt on demand under the same lock as
 * releaseBitmap.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.graphics.Bitmap;

import com.dratevan.base.ProgressListener;
import com.dratevan.base.helpers.BitmapUtils;
import com.dratevan.base.helpers.ErrorHelper;
import com.dratevan.base.helpers.ExifData;
import com.dratevan.base.helpers.LoadException;
import com.dratevan.base.helpers.LoadedBitmap;
import com.dratevan.base.helpers.MemoryUtils;
import com.dratevan.base.helpers.SafeBitmapLoader;

public final class PatternSprite extends ImageSprite {
	private boolean rotated;
	private Bitmap backBuffer;
	private ExifData meta;

	public PatternSprite(Context ctx) {
		super(ctx);
		// Starts with state 0 instead of the base class's 1.
		this.clearState();
	}

	@Override
	protected final void loadImage(Context context, ProgressListener progress)
			throws LoadException {
		// progress is ignored, so this load cannot be cancelled midway.
		LoadedBitmap loadedBitmap = SafeBitmapLoader.loadBitmapSafely(context);
		this.rotated = loadedBitmap.isRotated();
		this.bitmap = loadedBitmap.getBitmap();
		this.backBuffer = loadedBitmap.getScaledBitmap();
		this.meta = loadedBitmap.getExifWriter();
	}

	@Override
	protected final boolean setTransform(float x, float y, float s, float r) {
		float hw = this.bitmapWidth / 2 * s;
		float hh = this.bitmapHeight / 2 * s;
		float l = x - hw;
		float t = y - hh;
		float ri = x + hw;
		float b = y + hh;
		boolean changed = false;
		// Unlike the base, there is no off-screen check and r is ignored; false only means nothing
		// differed, in which case the bounds are not recomputed either.
		if (this.centerX != x || this.centerY != y || this.scale != s) {
			changed = true;
			this.centerX = x;
			this.centerY = y;
			this.scale = s;
			this.rotation = 0f;
			this.left = l;
			this.top = t;
			this.right = ri;
			this.bottom = b;
		}
		return changed;
	}

	public final boolean isRotated() {
		return this.rotated;
	}

	public final ExifData getMeta() {
		return this.meta;
	}

	public final synchronized Bitmap getBackBuffer() {
		if (this.backBuffer == null || this.backBuffer.isRecycled()) {
			int width = this.bitmap.getWidth();
			int height = this.bitmap.getHeight();
			// A rotated image gets a buffer with swapped sides, so 800x600 becomes 600x800; bitmap
			// must be non-null here.
			int bufferWidth = this.rotated ? height : width;
			int bufferHeight = this.rotated ? width : height;
			try {
				this.backBuffer = BitmapUtils.obtainBitmap(bufferWidth, bufferHeight);
			} catch (OutOfMemoryError e) {
				// free memory and retry once
				this.backBuffer = BitmapUtils.recycleBitmap(this.backBuffer);
				MemoryUtils.collectGarbage();
				try {
					this.backBuffer = BitmapUtils.obtainBitmap(bufferWidth, bufferHeight);
				} catch (OutOfMemoryError e2) {
					// A second failure is logged and rethrown, so callers must handle
					// OutOfMemoryError themselves.
					ErrorHelper.e("ImgBG", e2);
					this.backBuffer = BitmapUtils.recycleBitmap(this.backBuffer);
					throw e2;
				}
			}
		}
		return this.backBuffer;
	}

	/**
	 * Drops the reference without recycling it, so the next getBackBuffer allocates a new buffer.
	 */
	public final void clearBackBuffer() {
		this.backBuffer = null;
	}

	@Override
	public final void recycle() {
		super.recycle();
		this.meta = null;
	}

	@Override
	protected final synchronized void releaseBitmap() {
		this.backBuffer = BitmapUtils.recycleBitmap(this.backBuffer);
	}
}
