/*
 * A seek bar for picking a brush size: every constructor chains to the three-argument one, which
 * loads a thumb drawable, attaches the progress drawable, starts at 30 and clears the selected
 * state. setInverseSelected flips its argument, so true means unselected.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.dratevan.base.R;

public class BrushSizeBar extends SeekBar {

	private final Drawable thumb;

	public BrushSizeBar( final Context context ) {
		this( context, null );
	}

	public BrushSizeBar( final Context context, final AttributeSet attrs ) {
		this( context, attrs, 0 );
	}

	public BrushSizeBar( final Context context, final AttributeSet attrs, final int defStyle ) {
		super( context, attrs, defStyle );
		Drawable thumb = context.getResources( ).getDrawable( R.drawable.brushThumb );
		// fall back to the plain thumb when the selector drawable is not available
		if ( !StateListDrawable.class.isAssignableFrom( thumb.getClass( ) ) )
			thumb = context.getResources( ).getDrawable( R.drawable.brushThumbDefault );
		this.thumb = thumb;
		
		setProgress( 30 );
		setProgressDrawable( getResources( ).getDrawable( R.drawable.brushProgress ) );
		setThumb( thumb );
		setThumbOffset( -4 );
		setInverseSelected( true );
	}

	/**
	 * EditorToolbar passes true in erase mode and false in restore mode, so the bar shows as
	 * selected only while restoring.
	 */
	public final void setInverseSelected( final boolean state ) {
		setSelected( !state );
	}

}
