/*
 * Pairs a gallery position with its ImageView through a weak reference, so a queued download does
 * not keep a discarded view alive; a collected or cleared view reads as null.
 */
package com.dratevan.base.imaging;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

final public class ImageSlot {

	private int position;

	private WeakReference<ImageView> viewRef;

	public final int getPosition() {
		return position;
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	public final ImageView getImageView() {
		return viewRef != null ? viewRef.get() : null;
	}

	public final void setImageView(ImageView view) {
		if (view == null) {
			if (viewRef != null) {
				viewRef.clear();
			}
			viewRef = null;
		} else {
			viewRef = new WeakReference<ImageView>(view);
		}
	}

}
