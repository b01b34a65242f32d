/*
 * A canvas view that draws a picture layer and, on top of it, an optional brush layer. Touches are
 * routed by the editor mode from the host Context, which must implement ToolbarActionsListener.
 * MOVE events go to gestureDetector, and the a and b overrides at the end pick a layer and
 * transform it; other modes paint strokes onto the brush layer with an erasing or restoring Paint.
 * The restoring Paint's shader is built lazily and tracked by shaderReady, which resetRestore
 * clears. exportBitmap flattens both layers into the picture's back buffer.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dratevan.base.Finishable;
import com.dratevan.base.ProgressListener;
import com.dratevan.base.activities.CanvasTool;
import com.dratevan.base.helpers.ErrorHelper;
import com.dratevan.base.helpers.ExifData;
import com.dratevan.base.helpers.LoadException;
import com.dratevan.base.helpers.MemoryUtils;

public class ImageEditorView extends View implements Finishable, org.a.a.a.b {
	private PatternSprite bitmapLayer;
	private BrushTool brushLayer;
	

	public ImageEditorView( final Context context ) {
		this( context, null );
	}

	public ImageEditorView( final Context context, final AttributeSet attrs ) {
		this( context, attrs, 0 );
	}

	public ImageEditorView( final Context context, final AttributeSet attr, int defStyle ) {
		super( context, attr, defStyle );
		host = ( ToolbarActionsListener ) context;
		setBackgroundColor( Color.BLACK );
		eraserPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		// SRC_OUT with a transparent colour leaves zero alpha wherever a stroke lands, so this
		// paint clears pixels; both paints soften stroke edges with a 3-pixel normal blur.
		eraserPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_OUT ) );
		eraserPaint.setColor( Color.TRANSPARENT );
		eraserPaint.setMaskFilter( new BlurMaskFilter( 3f, BlurMaskFilter.Blur.NORMAL ) );
		restorePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		restorePaint.setMaskFilter( new BlurMaskFilter( 3f, BlurMaskFilter.Blur.NORMAL ) );

	}

	/**
	 * Reuses the existing picture layer or creates one, then recreates the brush only when the
	 * selected index is above zero. This must run before exportBitmap, which dereferences
	 * bitmapLayer directly.
	 */
	public final void loadLayers( ) throws LoadException, InterruptedException {
		final EditorToolState state = host.getEditorState( );
		final Context context = getContext( );
		final PatternSprite layer = bitmapLayer != null ? bitmapLayer : new PatternSprite( context );
		layer.load( context, null );
		bitmapLayer = layer;
		if ( state.getSelectedIndex( ) > 0 )
			startBrush( state.getSelectedIndex( ), null );
	}

	public final void startBrush( int section, ProgressListener loadListener ) throws LoadException, InterruptedException {
		releaseBrush( );
		Context context = getContext(); 
		brushLayer = new BrushTool( section, context );
		brushLayer.load( context, loadListener );
	}

	public final boolean hasBrush( ) {
		return brushLayer != null;
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		super.onDraw( canvas );
		drawLayer( canvas, bitmapLayer );
		drawLayer( canvas, brushLayer );
	}

	private static void drawLayer( Canvas canvas, ImageSprite layer ) {
		if ( layer != null && !layer.isEmpty( ) )
			layer.drawOn( canvas );
	}

	private final org.a.a.a.a gestureDetector = new org.a.a.a.a( this );
	private Paint eraserPaint;
	private Paint restorePaint;
	private final ToolbarActionsListener host;

	@Override
	public boolean onTouchEvent( final MotionEvent event ) {
		boolean result = false;
		EditorToolState state = host.getEditorState( );
		if ( state != null ) {
			// Move mode ends any pending host action before passing the event on, while painting
			// modes call prepareAction instead. Without a brush layer the event is not consumed.
			if ( state.getMode( ) == CanvasTool.MOVE ) {
				host.finishAction( );
				result = gestureDetector.a( event );
			} else {
				host.prepareAction( );
				if ( brushLayer != null ) {
					Paint paint = state.getMode( ) == CanvasTool.RESTORE ? getRestorePaint( ) : eraserPaint;
					// A null paint means the restore shader could not be built; the event is still
					// reported as handled.
					if ( paint == null ) {
						Toast.makeText( getContext( ), "Was unable to load bitmap to paint, possibly no place on disk or memory",
								Toast.LENGTH_LONG ).show( );
						result = true;
					} else {
						// Strength is taken in dp and truncated to whole pixels: strength 7 at
						// density 1.5 gives 10.5, which is stored as 10.
						float r = ( int ) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, state.getStrength( ), getResources( )
								.getDisplayMetrics( ) );
						float x = event.getX( );
						float y = event.getY( );
						// The fourth drawStroke argument is true only for ACTION_DOWN; after the
						// stroke, the event is always reported as handled.
						if( event.getAction() == MotionEvent.ACTION_DOWN){
							result = true;
						}
						brushLayer.drawStroke( x, y, r, result, paint );
						invalidate( );
						result = true;
					}
				}
			}
		}
		return result;
	}

	public final void refreshBrush( ) {
		if ( brushLayer != null ) {
			EditorToolState toolState = host.getEditorState( );
			if ( toolState != null ) {
				brushLayer.setMirrored( toolState.isLocked( ) );
			}
			invalidate();
		}
	}

	public final void clearBrush( ) {
		releaseBrush( );
	}

	@Override
	public final void onFinish( ) {
		releaseBrush( );
		if ( bitmapLayer != null ) {
			bitmapLayer.onFinish( );
			bitmapLayer = null;
		}
	}

	private void releaseBrush( ) {
		resetRestore( );
		if ( brushLayer != null ) {
			brushLayer.onFinish( );
			brushLayer = null;
		}
	}

	private boolean shaderReady;

	/**
	 * Also calls releaseBitmap on the brush layer, so the next getRestorePaint must fetch the
	 * restore bitmap again.
	 */
	public final synchronized void resetRestore( ) {
		shaderReady = false;
		if ( brushLayer != null )
			brushLayer.releaseBitmap( );
	}

	private synchronized void recycleLayer( ) {
		bitmapLayer.releaseBitmap( );
		MemoryUtils.collectGarbage( );
	}

	private Paint getRestorePaint( ) {
		// Before the restore bitmap is fetched, the picture layer's bitmap is released and garbage
		// is collected. An interrupt, or a null or recycled bitmap, returns null. CLAMP repeats
		// edge pixels outside the bitmap.
		if ( !shaderReady ) {
			recycleLayer( );
			Bitmap bitmap = null;
			try {
				bitmap = brushLayer.getRestoreBitmap( getContext( ) );
			} catch ( InterruptedException e ) {
				ErrorHelper.e( "getRestoreTouchPaint", e );
				return null;
			}
			if ( bitmap == null || bitmap.isRecycled( ) ) {
				return null;
			}
			BitmapShader shader = new BitmapShader( bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP );
			restorePaint.setShader( shader );
			shaderReady = true;
		}
		return restorePaint;
	}

	public final ExifData getBitmapInfo( ) {
		return bitmapLayer != null ? bitmapLayer.getMeta( ) : null;
	}

	public final Bitmap exportBitmap( ) {
		// Draws in place on the bitmap from getBackBuffer, which is also returned: a black fill,
		// then the background (rotated -90 degrees when the layer reports rotation), then the
		// brush.
		resetRestore();
		Bitmap background = bitmapLayer.getBitmap( );
		Bitmap overlay = bitmapLayer.getBackBuffer( );
		int width = bitmapLayer.getBitmapWidth( ), height = bitmapLayer.getBitmapHeight( );
		if ( !bitmapLayer.isRotated( ) ) {
			width = height;
		}
		Canvas workCanvas = new Canvas( overlay );
		workCanvas.drawColor( Color.BLACK );
		workCanvas.save( );
		if ( bitmapLayer.isRotated( ) ) {
			workCanvas.rotate( -90f, width / 2f, width / 2f );
		}
		if ( background != null && !background.isRecycled( ) ) {
			workCanvas.drawBitmap( background, 0f, 0f, null );
		}
		final BrushTool brushLayer = this.brushLayer;
		if ( brushLayer != null ) {
			// Maps screen placement back to bitmap pixels: a brush point at screen x 140, with
			// picture left 40 and scale 0.5, lands at (140 - 40) * 2 = 200.
			final float scale = 1f / bitmapLayer.getScale( );
			workCanvas.scale( scale, scale );
			workCanvas.translate( -bitmapLayer.getLeft( ), -bitmapLayer.getTop( ) );
			brushLayer.drawOn( workCanvas );
		}
		return overlay;
	}

	public final PatternSprite getBitmapLayer( ) {
		return bitmapLayer;
	}

	@Override
	public final Object a( final org.a.a.a.c touchEvent ) {
		final float x = touchEvent.f( ), y = touchEvent.g( );
		return brushLayer != null && brushLayer.isTouchHit( x, y ) ? brushLayer : bitmapLayer;
	}

	@Override
	public final boolean a( final Object data, final org.a.a.a.d touchPosition ) {
		ImageSprite current = ( ImageSprite ) data;
		boolean result;
		final BrushTool brush = brushLayer;
		if( brush != null && current.equals( bitmapLayer ) ) {
			// moving the image drags the brush layer along, keeping its relative offset and scale
			float oldScale = current.getScale( ), oldCenterX = current.getCenterX( ), oldCenterY = current.getCenterY( );
			result = current.applyTransform( touchPosition );
			if( result ){
				// Example: a scale going from 2 to 3 gives dscale 1.5, so a brush centred 100
				// pixels right of the old picture centre ends 150 pixels right of the new one,
				// with its scale times 1.5 and its rotation kept.
				float dscale = current.getScale( ) / oldScale;
				float scale = brush.getScale( ) * dscale;
				float x = ( brush.getCenterX( ) - oldCenterX ) * dscale + current.getCenterX( ), y = ( brush.getCenterY( ) - oldCenterY ) * dscale + current.getCenterY( );
				brush.setTransform( x, y, scale, brush.getRotation( ) );
			}
		} else {
			result = current.applyTransform( touchPosition );
		}
		if( result ) invalidate( );
		return result;
	}

	@Override
	public final void b( final Object data, final org.a.a.a.d state ) {
		ImageSprite current = ( ImageSprite ) data;
		state.a( current.getCenterX( ), current.getCenterY( ), current.getScale( ), current.getScale( ), current.getScale( ),	(current.getState( ) & 1) != 0, current.getRotation( ) );
	}
	
	private final int pointerLimit = 3;

}
