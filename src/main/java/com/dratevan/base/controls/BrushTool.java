/*
 * Loads one page image from the editor's ImageService into a mutable bitmap that strokes are
 * painted onto, and tests touches against the sprite as drawn. loadImage must finish before
 * drawStroke draws anything, because the drawing canvas stays null until a decode succeeds, and
 * recycle nulls it again. getRestoreBitmap lazily decodes a second copy of the same page with the
 * sample size the last load picked, and releaseBitmap frees only that copy. The constructor and
 * isTouchHit share hitMatrix as the lock over the small hit bitmap and canvas, while drawStroke
 * locks transform for its matrices and point buffers.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.ViewConfiguration;

import com.dratevan.base.ProgressListener;
import com.dratevan.base.Strings;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.helpers.BitmapUtils;
import com.dratevan.base.helpers.LoadException;
import com.dratevan.base.helpers.MemoryUtils;
import com.dratevan.base.imaging.ImageResult;
import com.dratevan.base.imaging.ImageService;

import java.io.File;

public final class BrushTool extends ImageSprite {
    /**
     * Rebuilt from identity on every drawStroke call and reset after it, so no rotation or scale
     * carries over between strokes.
     */
    private final Matrix transform = new Matrix();
    private final Matrix inverseTransform = new Matrix();
    /**
     * Last stroke point in bitmap pixels; drawStroke interpolates from here to the new point
     * unless firstStroke is set.
     */
    private final float[] lastPoint = new float[2];
    private final float[] strokePoints = new float[2];
    private final float[] strokeDelta = new float[2];
    /**
     * Page number passed to the image service by both loadImage and getRestoreBitmap.
     */
    private final int pageIndex;
    private Canvas canvas;

    /**
     * Decode reduction chosen by loadImage: 1 for full size, 2 for half width and height, and so
     * on.
     */
    private int sampleSize;
    /**
     * Lazily decoded second copy of the page; null until getRestoreBitmap runs, and null again
     * after releaseBitmap or a new load.
     */
    private Bitmap restoreBitmap;

    public BrushTool(int pageIndex, Context context) {
        super(context);
        this.pageIndex = pageIndex;
        // bitmapSize is half the side of this instance's hit bitmap: touch slop times density.
        // Example: slop 16 at density 2 gives 32, so the bitmap is 64×64.
        bitmapSize = (int)(ViewConfiguration.get(context).getScaledTouchSlop() * context.getResources().getDisplayMetrics().density);
        synchronized (hitMatrix) {
            BitmapUtils.recycleBitmap(hitBitmap);
            // On OutOfMemoryError the half side is halved and the allocation retried, e.g. 32,
            // then 16, then 8; the loop stops at the first success.
            for (; bitmapSize > 0; bitmapSize /= 2) {
                try {
                    hitBitmap = BitmapUtils.obtainBitmap(2 * bitmapSize, 2 * bitmapSize);
                    break;
                } catch (OutOfMemoryError e) {
                    hitBitmap = BitmapUtils.recycleBitmap(hitBitmap);
                    MemoryUtils.collectGarbage();
                }
            }
            hitCanvas = new Canvas(hitBitmap);
        }
    }

    @Override
    protected float computeFitScale() {
        // Shrinks the parent's fit scale to 80%, e.g. a fit of 1.5 becomes 1.2.
        return super.computeFitScale() * 0.8f;
    }

    @Override
    protected void loadImage(Context context, ProgressListener progressListener) throws InterruptedException, LoadException {
        // The context must be an EditorActivity; this cast sits before the try, so another context
        // type fails with ClassCastException rather than LoadException.
        final ImageService engine = ((EditorActivity)context).getEngine();
        try {
            // Cancellation is checked between each costly step; a cancelled load returns without
            // throwing.
            if (progressListener != null && progressListener.isCancelled()) return;
            restoreBitmap = BitmapUtils.recycleBitmap(restoreBitmap);
            bitmap = BitmapUtils.recycleBitmap(bitmap);
            // The canvas drew on the bitmap just recycled; drawStroke stays a no-op until a load
            // succeeds.
            canvas = null;
            if (progressListener != null && progressListener.isCancelled()) return;
            // A null result means either cancellation during the request or no image for this
            // page; the branches below tell the two apart.
            final ImageResult imageResult = engine.requestImage(context, pageIndex, progressListener);
            if (imageResult != null) {
                if (progressListener != null && progressListener.isCancelled()) return;
                if (progressListener != null)
                    progressListener.onProgress(Strings.progressDownload);
                try {
                    // Download failures of any kind become a LoadException carrying the same
                    // message.
                    engine.ensureDownloaded(context, imageResult);
                } catch (Throwable exn) {
                    throw new LoadException(exn.getMessage());
                }
            } else if (progressListener != null && progressListener.isCancelled()) {
                return;
            } else {
                throw new LoadException("No image for the page");
            }
            try {
                if (progressListener != null)
                    progressListener.onProgress(Strings.progressOpen);
                final File tempFile = imageResult.getTempFile();

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inDither = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                // inMutable is set through reflection only on API levels that have it, so
                // decodeFile can return a bitmap a Canvas may draw on; if setting it fails, the
                // isMutable check below makes a mutable copy instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    try {
                        BitmapFactory.Options.class.getField("inMutable").set(options, true);
                    } catch (Throwable e) {
                        Log.e("BitmapSafeLoader", "Setting inMutable failed", e);
                    }
                // Doubles the sample size after every failed attempt
                int sampleSize = -1;
                Bitmap bitmap = null;
                int i = 0;
                // Up to 100 decode attempts, each retry following an OutOfMemoryError with the
                // sample size doubled: 1, 2, 4, 8 and so on. A null decode or a failed copy throws
                // LoadException out of the loop at once rather than retrying.
                while (bitmap == null && i++ < 100) {
                    if (sampleSize <= 0)
                        sampleSize = 1;
                    else
                        sampleSize *= 2;
                    options.inSampleSize = sampleSize;
                    try {
                        bitmap = BitmapFactory.decodeFile(tempFile.getPath(), options);
                        if (bitmap == null)
                            throw new LoadException("While decoding file");
                        // An immutable decode is replaced by a mutable copy because the Canvas
                        // created at the end of this method draws into this bitmap.
                        if (!bitmap.isMutable()) {
                            try {
                                bitmap = BitmapUtils.copyThroughTempFile(context, bitmap);
                            } catch (Throwable e) {
                                throw new LoadException(e);
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        bitmap = BitmapUtils.recycleBitmap(bitmap);
                        MemoryUtils.collectGarbage();
                    }
                }
                if (bitmap == null)
                    throw new LoadException(String.format("Failed to open file in %d attempts", 100));
                this.bitmap = bitmap;
                // Kept so that getRestoreBitmap decodes restoreBitmap with the same reduction.
                this.sampleSize = sampleSize;
            } finally {
                // The temp file is deleted whether decoding succeeds or throws.
                ImageService.deleteTempFile(imageResult);
            }
        } catch (InterruptedException e) {
            throw e;
        } catch (LoadException le) {
            throw le;
        } catch (Throwable t) {
            throw new LoadException("Failed to open bitmap");
        }
        // Reached only on success, since every cancellation returns before here and every failure
        // throws.
        canvas = new Canvas(this.bitmap);
    }

    /**
     * Half the side of the square hit bitmap; a touch counts as a hit when this square around the
     * point covers drawn pixels.
     */
    private int bitmapSize;

    private final Matrix hitMatrix = new Matrix();
    private Bitmap hitBitmap;
    private Canvas hitCanvas;
    private final float[] hitPoints = new float[2];

    /**
     * Takes screen coordinates and answers in two stages: a bounding-box test in the sprite's
     * unrotated frame, then a pixel test on the drawable. If the hit bitmap, drawable or hit
     * canvas is missing, the bounding-box result alone decides.
     */
    public final boolean isTouchHit(float x, float y) {
        boolean insideBounds;
        synchronized (hitMatrix) {
            hitMatrix.reset();
            // radians to degrees
            hitMatrix.postRotate(-rotation * 57.295776f, centerX, centerY);

            hitPoints[0] = x;
            hitPoints[1] = y;

            hitMatrix.mapPoints(hitPoints);

            insideBounds = hitPoints[0] >= left && hitPoints[0] <= right && hitPoints[1] >= top && hitPoints[1] <= bottom;
            if (!insideBounds) return false;

            if (hitBitmap == null)
                return true;
            final Drawable drawable = this.drawable;
            final Bitmap bitmap = hitBitmap;
            final Canvas canvas = hitCanvas;
            if (drawable == null || bitmap == null || canvas == null)
                return true;

            bitmap.eraseColor(Color.TRANSPARENT);

            final int size = 2 * bitmapSize;
            canvas.save();
            drawable.setBounds((int)left, (int)top, (int)right, (int)bottom);
            // Shifts the drawing so the mapped touch point lands at the center of the hit bitmap,
            // (bitmapSize, bitmapSize).
            canvas.translate(bitmapSize - hitPoints[0], bitmapSize - hitPoints[1]);

            canvas.translate(centerX, centerY);
            // Mirroring flips around the sprite's center, matching how the sprite is shown.
            if (mirrored)
                canvas.scale(-1, 1);
            canvas.translate(-centerX, -centerY);

            drawable.draw(canvas);
            canvas.restore();

            // Scans the square column by column and reports a hit as soon as 4 non-transparent
            // pixels are found; with bitmapSize 32 that is at most 64×64 = 4096 reads.
            int cnt = 0;
            for (int px = 0; px < size; px++) {
                for (int py = 0; py < size; py++) {
                    if (hitBitmap.getPixel(px, py) != 0)
                        cnt++;
                    if (cnt >= 4)
                        return true;
                }
            }
            return false;
        }
    }

    /**
     * Maps a screen point into bitmap pixels and paints a filled circle there; unless firstStroke
     * is set, it also fills the gap from the previous point with circles. Does nothing until
     * loadImage has created the canvas.
     */
    public final void drawStroke(float x, float y, float pPen, boolean firstStroke, Paint pPaint) {
        synchronized (transform) {
            final Canvas canvas = this.canvas;
            if (canvas == null) return;

            strokePoints[0] = x;
            strokePoints[1] = y;

            // Builds the sprite's forward mapping from bitmap pixels to screen: center the bitmap
            // on the origin, scale (negated in x when mirrored), rotate, then move to the sprite's
            // center. Its inverse takes the touch point back into bitmap pixels.
            transform.postTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
            if (mirrored)
                transform.postScale(-scale, +scale);
            else
                transform.postScale(+scale, +scale);
            transform.postRotate(rotation * 57.295776f);
            transform.postTranslate(centerX, centerY);
            transform.invert(inverseTransform);
            inverseTransform.mapPoints(strokePoints);
            // Both matrices return to identity so the next call's post-operations start fresh.
            transform.reset();
            inverseTransform.reset();

            float pen = pPen;
            // Dividing by the display scale keeps the on-screen radius equal to pPen; e.g. pPen 10
            // at scale 2.5 draws radius 4 in bitmap pixels. The radius is never below 1.
            pen /= scale;
            if (pen < 1) pen = 1;

            if (!firstStroke) {
                strokeDelta[0] = strokePoints[0] - lastPoint[0];
                strokeDelta[1] = strokePoints[1] - lastPoint[1];
                final float distance = (float) Math.sqrt(strokeDelta[0] * strokeDelta[0] + strokeDelta[1] * strokeDelta[1]);
                if (distance > 0) {
                    // Circles are spaced half a radius apart. Example: pen 4 gives step 2; a gap
                    // of 10 pixels puts circles at 2, 4, 6, 8 and 10 along the segment (k = 1, 3,
                    // 5, 7, 9), then the final circle lands on the new point.
                    int step = (int)(pen / 2);
                    if (step <= 0) step = 1;
                    final float factor = step / distance;
                    final float vx = strokeDelta[0] * factor;
                    final float vy = strokeDelta[1] * factor;
                    for (int k = 1; k < distance; k += step) {
                        lastPoint[0] += vx;
                        lastPoint[1] += vy;
                        canvas.drawCircle(lastPoint[0], lastPoint[1], pen, pPaint);
                    }
                }
            }
            canvas.drawCircle(strokePoints[0], strokePoints[1], pen, pPaint);
            lastPoint[0] = strokePoints[0];
            lastPoint[1] = strokePoints[1];
        }
    }

    @Override
    protected void recycle() {
        super.recycle();
        // Dropping the canvas along with the bitmap makes later drawStroke calls no-ops until the
        // next load.
        canvas = null;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // After this, isTouchHit falls back to the bounding-box test.
        hitBitmap = BitmapUtils.recycleBitmap(hitBitmap);
        hitCanvas = null;
    }

    /**
     * Decodes the page once and caches it; later calls return the cached bitmap until
     * releaseBitmap. Returns null when the service has no image for the page, and wraps download
     * failures in RuntimeException. Unlike loadImage it makes one decode attempt, with no retry on
     * low memory.
     */
    public final synchronized Bitmap getRestoreBitmap(Context context) throws InterruptedException {
        if (restoreBitmap == null) {
            ImageService engine = ((EditorActivity)context).getEngine();
            ImageResult imageResult = null;
            try {
                imageResult = engine.requestImage(context, pageIndex, null);
                if (imageResult != null) {
                    try {
                        engine.ensureDownloaded(context, imageResult);
                    } catch (Throwable exn) {
                        throw new RuntimeException(exn);
                    }
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = false;
                    options.inDither = false;
                    // Reuses loadImage's sample size so this copy has the same dimensions as the
                    // editable bitmap.
                    options.inSampleSize = sampleSize;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inDither = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    restoreBitmap =
                        BitmapFactory.decodeFile(
                            imageResult.getTempFile().getAbsolutePath(),
                            options
                        );
                }
            } finally {
                ImageService.deleteTempFile(imageResult);
            }
        }
        return restoreBitmap;
    }

    @Override
    protected synchronized void releaseBitmap() {
        // Frees only the getRestoreBitmap copy; the editable bitmap stays.
        restoreBitmap = BitmapUtils.recycleBitmap(restoreBitmap);
        MemoryUtils.collectGarbage();
    }
}
