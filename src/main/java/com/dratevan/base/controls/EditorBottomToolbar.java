/*
 * A bottom bar that inflates its own layout and then switches between two children: a gallery fed
 * by GalleryAdapter and a placeholder view. The expanded flag decides which child gets full width
 * and visibility; setExpanded changes the flag and updateLayout applies it. refreshGallery hands
 * the gallery's adapter to a ToolbarAdapterRefresher run on the activity's UI thread.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;

import com.dratevan.base.R;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.helpers.MemoryUtils;
import com.dratevan.base.imaging.GalleryAdapter;

public class EditorBottomToolbar extends RelativeLayout {
	private boolean expanded = true;
	private final View placeholder;
	private final Gallery gallery;

	public EditorBottomToolbar( Context context ) {
		this( context, null );
	}


	public EditorBottomToolbar( final Context context, final AttributeSet attr ) {
		super( context, attr );
		// On OutOfMemoryError the layout is inflated once more after a garbage collection, and a
		// second failure propagates out of the constructor. The finally block collects again in
		// either case.
		try {
			inflateLayout( context );
		} catch ( OutOfMemoryError e ) {
			MemoryUtils.collectGarbage( );
			inflateLayout( context );
		} finally {
			MemoryUtils.collectGarbage( );
		}
		placeholder = findViewById( R.id.bottomPlaceholder );
		gallery = ( Gallery ) findViewById( R.id.bottomGallery );
		setOnClickListener( new ToolbarNoopClickListener( this ) );
		gallery.setOnItemClickListener( new ToolbarItemClickListener( this ) );
		placeholder.setVisibility( INVISIBLE );
		gallery.setAdapter( new GalleryAdapter( context ) );
		updateLayout( );
	}

	private void inflateLayout( final Context context ) {
		LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate( R.layout.editorBottomToolbar, this, true );
	}

	/**
	 * The hidden child gets 0 by 0 layout params and INVISIBLE, while the shown one fills the
	 * width; requestLayout then makes the parent measure again with the swapped sizes.
	 */
	public final void updateLayout( ) {
		if ( expanded ) {
			placeholder.setVisibility( View.INVISIBLE );
			placeholder.setLayoutParams( new LinearLayout.LayoutParams( 0, 0 ) );
			gallery.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );
			gallery.setVisibility( View.VISIBLE );
		} else {
			placeholder.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );
			placeholder.setVisibility( View.VISIBLE );
			gallery.setVisibility( View.INVISIBLE );
			gallery.setLayoutParams( new LinearLayout.LayoutParams( 0, 0 ) );
		}
		requestLayout( );
	}

	/**
	 * Does nothing when the value is unchanged, so repeated calls cost no relayout.
	 */
	public final synchronized void setExpanded( final boolean value ) {
		if ( value != expanded ) {
			expanded = value;
			updateLayout( );
		}
	}

	/**
	 * Enables or disables both the placeholder and the gallery.
	 */
	public final void setButtonsEnabled( final boolean enabled ) {
		placeholder.setEnabled( enabled );
		gallery.setEnabled( enabled );
	}

	public final void refreshGallery( final EditorActivity activity ) {
		if ( gallery != null ) {
			SpinnerAdapter galleryAdapter = gallery.getAdapter( );
			// Only BaseAdapter subclasses are refreshed; any other adapter kind, or no adapter,
			// leaves the gallery as it is.
			if ( galleryAdapter != null && galleryAdapter instanceof BaseAdapter ) {
				final BaseAdapter adapter = ( BaseAdapter ) galleryAdapter;
				activity.runOnUiThread( new ToolbarAdapterRefresher( this, activity, adapter ) );
			}
		}
	}
}
