/*
 * A bitmap sprite drawn within a screen-sized view and placed by a center, scale, rotation and
 * mirror flag. Subclasses supply loadImage, which must fill the bitmap field, and releaseBitmap,
 * which recycle calls. load clears the old image, remeasures the screen, loads the new one and
 * places it; setTransform keeps the box that drawOn draws, and drawOn reloads the image if its
 * bitmap was recycled.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import com.dratevan.base.Finishable;
import com.dratevan.base.ProgressListener;
import com.dratevan.base.Strings;
import com.dratevan.base.helpers.BitmapUtils;
import com.dratevan.base.helpers.ErrorHelper;
import com.dratevan.base.helpers.LoadException;
import com.dratevan.base.helpers.MemoryUtils;

import java.lang.ref.WeakReference;

public abstract class ImageSprite implements Finishable {
	protected Bitmap bitmap;
	protected BitmapDrawable drawable;
	protected int bitmapWidth;
	protected int bitmapHeight;
	protected int viewWidth;
	protected int viewHeight;
	protected float viewAspect;
	protected float bitmapAspect;
	protected float centerX;
	protected float centerY;
	protected float scale;
	protected float rotation;
	protected float left;
	protected float top;
	protected float right;
	protected float bottom;
	protected boolean mirrored;
	protected int state;
	protected boolean needsLayout;
	/**
	 * Held weakly so the sprite does not keep the context alive; drawOn may therefore pass null to
	 * loadImage.
	 */
	private WeakReference<Context> contextRef;

	public ImageSprite(Context ctx) {
		this.mirrored = false;
		this.state = 1;
		this.needsLayout = true;
		this.measureView(ctx);
		this.contextRef = new WeakReference<Context>(ctx);

	}

	private void measureView(Context ctx) {
		Resources res = ctx.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		// Width takes the longer screen side in landscape and the shorter otherwise, so a
		// 1080x1920 display measures 1920x1080 in landscape.
		this.viewWidth = ((res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math
				.max(dm.widthPixels, dm.heightPixels) : Math.min(
				dm.widthPixels, dm.heightPixels));
		this.viewHeight = ((res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math
				.min(dm.widthPixels, dm.heightPixels) : Math.max(
				dm.widthPixels, dm.heightPixels));
		this.viewAspect = ((float) this.viewWidth / (float) this.viewHeight);
	}

	/**
	 * Largest scale that fits the whole bitmap in the view: 2160x1080 in 1080x1920 gives min(0.5,
	 * 1.78) = 0.5.
	 */
	protected float computeFitScale() {
		return Math.min((float) this.viewWidth / (float) this.bitmapWidth,
				(float) this.viewHeight / (float) this.bitmapHeight);
	}

	protected abstract void loadImage(final Context ctx,
			final ProgressListener progress) throws LoadException, InterruptedException;

	public final void load(Context ctx, ProgressListener progress)
			throws LoadException, InterruptedException {
		// Cancellation is checked before and after each costly step; an early return after recycle
		// leaves the sprite with no bitmap.
		if (progress != null && progress.isCancelled()) {
			return;
		}
		if (progress != null) {
			progress.onProgress(Strings.loadingProgress);
		}
		this.recycle();
		if (progress != null && progress.isCancelled()) {
			return;
		}
		this.measureView(ctx);
		this.loadImage(ctx, progress);
		if (progress != null && progress.isCancelled()) {
			return;
		}
		this.drawable = new BitmapDrawable(this.bitmap);
		this.drawable.setFilterBitmap(true);
		this.bitmapWidth = this.bitmap.getWidth();
		this.bitmapHeight = this.bitmap.getHeight();
		this.bitmapAspect = ((float) this.bitmapWidth / (float) this.bitmapHeight);
		float s = this.scale;
		float x = this.centerX;
		float y = this.centerY;
		// While needsLayout is set, as after construction, a stored zero scale or center counts as
		// unset and gets the fit scale or the view's middle, e.g. x 540 for a 1080 wide view;
		// later loads keep the current placement, and rotation always restarts at 0.
		if (this.needsLayout) {
			if (s == 0f) {
				s = this.computeFitScale();
			}
			if (x == 0f) {
				x = this.viewWidth / 2;
			}
			if (y == 0f) {
				y = this.viewHeight / 2;
			}
			this.needsLayout = false;
		}
		this.setTransform(x, y, s, 0f);
	}

	public final boolean applyTransform(org.a.a.a.d m) {
		return this.setTransform(m.a(), m.b(), m.c(), m.d());
	}

	boolean setTransform(float x, float y, float s, float r) {
		// Bounds are the unrotated box around the center, and bitmapWidth / 2 is integer division:
		// 2000x1000 at scale 0.5 centered at 540,960 gives left 40, right 1040, top 710, bottom
		// 1210.
		float hw = this.bitmapWidth / 2 * s;
		float hh = this.bitmapHeight / 2 * s;
		float l = x - hw;
		float t = y - hh;
		float ri = x + hw;
		float b = y + hh;
		// reject positions that would move the image fully off screen
		if (l > this.viewWidth - 0f || ri < 0f || t > this.viewHeight - 0f
				|| b < 0f) {
			// On refusal no field changes; a box that only touches an edge, such as left equal to
			// viewWidth, still counts as visible.
			return false;
		}
		this.centerX = x;
		this.centerY = y;
		this.scale = s;
		this.rotation = r;
		this.left = l;
		this.top = t;
		this.right = ri;
		this.bottom = b;
		return true;
	}

	public final void drawOn(final Canvas c) {
		BitmapDrawable d = this.drawable;
		if (d != null) {
			Bitmap b = d.getBitmap();
			// A recycled or missing bitmap is reloaded in place through loadImage with no progress
			// listener; failures are only logged and leave nothing drawn.
			if (b == null || b.isRecycled()) {
				this.drawable = null;
				try {
					this.loadImage(this.contextRef.get(), null);
				} catch (Throwable e) {
					ErrorHelper.e("Img", e);
				}
				if (this.bitmap != null && !this.bitmap.isRecycled()) {
					d = new BitmapDrawable(this.bitmap);
					this.drawable = d;
				} else {
					d = null;
				}
			}
			if (d != null) {
				c.save();
				d.setBounds((int) this.left, (int) this.top, (int) this.right,
						(int) this.bottom);
				// Translating to the center, rotating from radians into degrees, mirroring and
				// translating back makes both turns pivot on the image center; save and restore
				// keep the canvas matrix intact.
				c.translate(this.centerX, this.centerY);
				c.rotate(this.rotation * 57.295776f);
				if (this.mirrored) {
					c.scale(-1f, 1f);
				}
				c.translate(-this.centerX, -this.centerY);
				d.draw(c);
				c.restore();
			}
		}
	}

	protected abstract void releaseBitmap();

	/**
	 * Drops the bitmap and drawable before calling the subclass's releaseBitmap, then requests a
	 * garbage collection.
	 */
	protected void recycle() {
		this.bitmap = BitmapUtils.recycleBitmap(this.bitmap);
		this.drawable = null;
		this.releaseBitmap();
		MemoryUtils.collectGarbage();
	}

	@Override
	public void onFinish() {
		this.recycle();
	}

	/**
	 * The previous bitmap is recycled before the new one is taken; size fields and placement stay
	 * as they were.
	 */
	public final void setBitmap(Bitmap bmp) {
		this.drawable = null;
		this.bitmap = BitmapUtils.recycleBitmap(this.bitmap);
		this.bitmap = bmp;
		if (this.bitmap != null) {
			this.drawable = new BitmapDrawable(this.bitmap);
		}
	}

	public final void clearState() {
		this.state = 0;
	}

	public final int getState() {
		return this.state;
	}

	public final boolean isEmpty() {
		boolean ret = true;
		BitmapDrawable d = this.drawable;
		if (d != null) {
			Bitmap b = d.getBitmap();
			if (b != null && !b.isRecycled()) {
				ret = false;
			}
		}
		return ret;
	}

	public final Bitmap getBitmap() {
		return this.bitmap;
	}

	public final int getBitmapWidth() {
		return this.bitmapWidth;
	}

	public final int getBitmapHeight() {
		return this.bitmapHeight;
	}

	public final float getCenterX() {
		return this.centerX;
	}

	public final float getCenterY() {
		return this.centerY;
	}

	public final float getScale() {
		return this.scale;
	}

	public final float getRotation() {
		return this.rotation;
	}

	public final float getLeft() {
		return this.left;
	}

	public final float getTop() {
		return this.top;
	}

	public final void setMirrored(boolean value) {
		this.mirrored = value;
	}
}
