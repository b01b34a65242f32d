/*
 * A top editing toolbar holding a brush size bar and undo, erase, restore, move and lock buttons,
 * each wired to its own listener object that receives this toolbar. The hosting Context must
 * implement ToolbarCallbacks, which supplies the EditorToolState that refresh reads to set the
 * selected, enabled and visible states. The toolbar starts invisible and becomes visible only once
 * the state reports a selected index of zero or more.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dratevan.base.R;
import com.dratevan.base.activities.CanvasTool;
import com.dratevan.base.helpers.MemoryUtils;

public class EditorToolbar extends RelativeLayout {

	private final BrushSizeBar brushSizeBar;
	private final ImageButton undoButton;
	private final ImageButton eraseButton;
	private final ImageButton restoreButton;
	private final ImageButton moveButton;
	private final ImageButton lockButton;
	final ToolbarCallbacks callbacks;

	public EditorToolbar( final Context context ) {
		this( context, null );
	}

	public EditorToolbar( final Context context, final AttributeSet attrs ) {
		super( context, attrs );
		// The cast happens before inflation, so a Context that does not implement ToolbarCallbacks
		// fails with ClassCastException before any view is built.
		callbacks = ( ToolbarCallbacks ) context;
		try {
			inflateLayout( context );
		} catch ( OutOfMemoryError e ) {
			MemoryUtils.collectGarbage( );
			inflateLayout( context );
		} finally {
			MemoryUtils.collectGarbage( );
		}
		setVisibility( View.INVISIBLE );
		brushSizeBar = ( BrushSizeBar ) findViewById( R.id.brushSizeBar );
		undoButton = ( ImageButton ) findViewById( R.id.undoButton );
		eraseButton = ( ImageButton ) findViewById( R.id.eraseButton );
		restoreButton = ( ImageButton ) findViewById( R.id.restoreButton );
		moveButton = ( ImageButton ) findViewById( R.id.moveButton );
		lockButton = ( ImageButton ) findViewById( R.id.lockButton );
		// refresh runs before the listeners are attached, so setting the bar's progress here does
		// not reach ToolSizeSeekListener.
		refresh( );
		setOnClickListener( new ToolbarEditorNoopClickListener( this ) );
		brushSizeBar.setOnSeekBarChangeListener( new ToolSizeSeekListener(this) );
		undoButton.setOnClickListener( new ToolbarResetClickListener( this ) );
		eraseButton.setOnClickListener( new ToolbarEraseClickListener( this ) );
		restoreButton.setOnClickListener( new ToolbarRestoreClickListener( this ) );
		moveButton.setOnClickListener( new ToolbarMoveClickListener( this ) );
		lockButton.setOnClickListener( new ToolbarLockToggleListener( this ) );
	}

	private void inflateLayout( final Context context ) {
		LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate( R.layout.editorToolbar, this, true );
	}

	public final void refresh( ) {
		final EditorToolState toolState = callbacks.getEditorState( );
		if ( toolState != null ) {
			// With no selected index, the mode is set to MOVE before the switch below reads it.
			if ( callbacks.getEditorState( ).getSelectedIndex( ) < 0 ) {
				callbacks.getEditorState( ).setMode( CanvasTool.MOVE );
			}
			// Erase and move each mark only their own button as selected, while in restore mode
			// the restore button is selected only while the state is active. Erase passes true to
			// setInverseSelected, so the size bar is unselected there and selected in restore
			// mode.
			switch ( toolState.getMode( ) ) {
				case ERASE:
					eraseButton.setSelected( true );
					brushSizeBar.setInverseSelected( true );
					restoreButton.setEnabled( toolState.isActive( ) );
					restoreButton.setSelected( false );
					moveButton.setSelected( false );
					break;
				case RESTORE:
					eraseButton.setSelected( false );
					brushSizeBar.setInverseSelected( false );
					restoreButton.setEnabled( toolState.isActive( ) );
					restoreButton.setSelected( toolState.isActive( ) );
					moveButton.setSelected( false );
					break;
				case MOVE:
					eraseButton.setSelected( false );
					restoreButton.setEnabled( toolState.isActive( ) );
					restoreButton.setSelected( false );
					moveButton.setSelected( true );
					// Move mode hides the size bar; bringing it back is left to a showBrushSize
					// call.
					hideBrushSize( );
					break;
			}
			lockButton.setSelected( callbacks.getEditorState( ).isLocked( ) );
			brushSizeBar.setProgress( callbacks.getEditorState( ).getSize( ) );
			undoButton.setEnabled( callbacks.getEditorState( ).getSelectedIndex( ) >= 0 );
			// Visibility is set only when it differs, and it follows whether a section is
			// selected.
			if ( callbacks.getEditorState( ).getSelectedIndex( ) >= 0 ) {
				if ( getVisibility( ) != View.VISIBLE )
					setVisibility( View.VISIBLE );
			} else {
				if ( getVisibility( ) != View.INVISIBLE )
					setVisibility( View.INVISIBLE );
			}
		}
	}

	/**
	 * Acts only on a VISIBLE bar, and showBrushSize acts only on an INVISIBLE one, so a bar set to
	 * GONE elsewhere is left untouched by both.
	 */
	public final void hideBrushSize( ) {
		if ( brushSizeBar.getVisibility( ) == View.VISIBLE )
			brushSizeBar.setVisibility( View.INVISIBLE );
	}

	public final void showBrushSize( ) {
		if ( brushSizeBar.getVisibility( ) == View.INVISIBLE )
			brushSizeBar.setVisibility( View.VISIBLE );
	}

	public final void setUndoSelected( boolean state ) {
		undoButton.setSelected( state );
	}

}
