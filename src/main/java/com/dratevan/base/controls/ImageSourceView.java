/*
 * A source chooser built in code: a horizontal row holding a vertical column with a title, a
 * shadow strip and a gallery option. The column also gets a camera option when that picker is
 * available, and a buy button when the first styled boolean is set. loadPreview appends a
 * thumbnail of a stored preview file to the row when the CONTINUE picker is available, and
 * clearPreview removes it and recycles its bitmap; both methods are synchronized on the view.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratevan.base.R;
import com.dratevan.base.helpers.BitmapUtils;
import com.dratevan.base.helpers.ErrorHelper;
import com.dratevan.base.picker.PickerMode;

import java.io.File;

public class ImageSourceView extends RelativeLayout {

	private final LinearLayout optionsLayout;
	private ImageView preview;
	private Bitmap previewBitmap;
	private LinearLayout rootLayout;

	public ImageSourceView( Context context ) {
		this( context, null, 0 );
	}

	public ImageSourceView( Context context, AttributeSet attrs ) {
		this( context, attrs, 0 );
	}

	public ImageSourceView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		// Only index 0 of the styleable is read, defaulting to false, and the TypedArray is
		// recycled as soon as that value is taken.
		TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.attrFirst, 0, 0 );
		boolean pro = a.getBoolean( 0, false );
		a.recycle( );
		final DisplayMetrics displayMetrics = ImageSourcePreviewHelper.displayMetricsOf( context );
		// Sizes scale with screen width against a 480-pixel base: at 720 pixels wide, the title
		// gets 18, the buy button 21 and the options 30, all passed to setTextSize.
		final int titleTextSize = ( int ) ( 12.f * displayMetrics.widthPixels / 480.f );
		final int buyTextSize = ( int ) ( 14.f * displayMetrics.widthPixels / 480.f );
		final int optionTextSize = ( int ) ( 20.f * displayMetrics.widthPixels / 480.f );
		rootLayout = new LinearLayout( context );
		rootLayout.setLayoutParams( new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
		rootLayout.setOrientation( LinearLayout.HORIZONTAL );
		rootLayout.setBackgroundColor( context.getResources( ).getColor( android.R.color.transparent ) );
		addView( rootLayout );
		optionsLayout = new LinearLayout( context );
		optionsLayout.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
		optionsLayout.setOrientation( LinearLayout.VERTICAL );
		optionsLayout.setBackgroundColor( context.getResources( ).getColor( android.R.color.transparent ) );
		rootLayout.addView( optionsLayout );
		TextView title = new TextView( context );
		title.setBackgroundResource( R.drawable.sourceTitleBackground );
		title.setTextSize( titleTextSize );
		title.setTextColor( context.getResources( ).getColor( R.color.quaternaryId ) );
		title.setText( R.string.sourceTitle );
		title.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );
		optionsLayout.addView( title );
		FrameLayout shadowLayout = new FrameLayout( context );
		// Horizontal padding of 10 dp, which is 20 pixels at density 2.
		final int padding = ( int ) ( 10.F * displayMetrics.density );
		shadowLayout.setPadding( padding, 0, padding, 0 );
		shadowLayout.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );
		shadowLayout.setBackgroundColor( getResources( ).getColor( R.color.tertiaryId ) );
		optionsLayout.addView( shadowLayout );
		ImageView shadowImage = new ImageView( context );
		shadowImage.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );
		shadowImage.setBackgroundResource( R.drawable.sourceShadow );
		shadowLayout.addView( shadowImage );
		optionsLayout.addView( createOption( context, PickerMode.GALLERY, optionTextSize ) );
		if ( PickerMode.CAMERA.getPicker( ).isAvailable( context ) ) {
			optionsLayout.addView( createOption( context, PickerMode.CAMERA, optionTextSize ) );
		}
		if( pro ) {
			Button buyButton = new Button( context );
			LinearLayout.LayoutParams buyLayoutParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			buyLayoutParams.setMargins( 0, getResources( ).getDimensionPixelOffset( R.dimen.singleId ), 0, 0 );
			buyButton.setLayoutParams( buyLayoutParams );
			buyButton.setBackgroundResource( R.drawable.buyButtonBackground );
			buyButton.setText( R.string.buyButtonText );
			buyButton.setTextSize( buyTextSize );
			buyButton.setTextColor( context.getResources( ).getColorStateList( R.color.primaryId ) );
			buyButton.setGravity( Gravity.LEFT );
			buyButton.setOnClickListener( new ImageSourceBuyClickListener(this, context) );
			optionsLayout.addView( buyButton );
		}
	}

	/**
	 * Builds one full-width, bold, left-aligned button whose background and title come from the
	 * PickerMode, with a click listener bound to this view, the context and that mode.
	 */
	private Button createOption( Context context, PickerMode source, float textSize ) {
		Button optionButton = new Button( context );
		optionButton.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );
		optionButton.setBackgroundResource( source.getBackgroundRes( ) );
		optionButton.setTypeface( null, Typeface.BOLD );
		optionButton.setTextColor( context.getResources( ).getColorStateList( R.color.secondaryId ) );
		optionButton.setGravity( Gravity.LEFT );
		optionButton.setText( source.getTitleRes( ) );
		optionButton.setTextSize( textSize );
		optionButton.setOnClickListener( new ImageSourceOptionClickListener( this, context, source ) );
		return optionButton;
	}

	/**
	 * Takes the bitmap out of the field before detaching and recycling it, and does nothing when
	 * no bitmap is held. The ImageView is emptied first, so it no longer references the bitmap
	 * when it is recycled.
	 */
	public final synchronized void clearPreview( ) {
		Bitmap fading = previewBitmap;
		previewBitmap = null;
		if( fading != null ) {
			ImageView view = preview;
			preview = null;
			if( view != null ) {
				view.setImageDrawable( null );
				rootLayout.removeView( view );
			}
			BitmapUtils.recycleBitmap( fading );
		}
	}

	/**
	 * Always starts from a cleared preview, so a repeat call replaces the thumbnail. If the
	 * preview file is absent, ImageSourcePreviewHelper is asked to generate it and the path is
	 * looked up again.
	 */
	public final synchronized void loadPreview( ) {
		clearPreview( );
		if ( PickerMode.CONTINUE.getPicker( ).isAvailable( getContext( ) ) ) {
			File previewFile = getContext( ).getFileStreamPath( ".dratevan.preview.bmp" );
			if ( !previewFile.exists( ) ) {
				ImageSourcePreviewHelper.generatePreview( getContext( ) );
				previewFile = getContext( ).getFileStreamPath( ".dratevan.preview.bmp" );
			}
			if ( previewFile.exists( ) ) {
				try {
					previewBitmap = BitmapUtils.decodeFile( previewFile, null, 1 );
				} catch ( Throwable ex ) {
					ErrorHelper.e( "ImageSourceView", ex );
					previewBitmap = BitmapUtils.recycleBitmap( previewBitmap );
				}
				if ( previewBitmap != null && previewBitmap.isRecycled( ) ) {
					previewBitmap = BitmapUtils.recycleBitmap( previewBitmap );
				}
				if ( previewBitmap != null ) {
					// A new ImageView with a left margin is added to the row only when none is
					// held; otherwise the existing one just receives the new bitmap.
					if ( preview == null ) {
						preview = new ImageView( getContext( ) );
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
						layoutParams.setMargins( getResources( ).getDimensionPixelOffset( R.dimen.singleId ), 0, 0, 0 );
						preview.setLayoutParams( layoutParams );
						preview.setContentDescription( getResources( ).getString( PickerMode.CONTINUE.getTitleRes( ) ) );
						rootLayout.addView( preview );
						preview.setOnClickListener( new ImageSourcePreviewClickListener( this ) );
					}
					preview.setImageBitmap( previewBitmap );
				}
			} else {
				clearPreview( );
			}
		}
		// The row is asked to lay out again in every case, even when the CONTINUE picker is
		// unavailable.
		rootLayout.requestLayout( );
	}

}
