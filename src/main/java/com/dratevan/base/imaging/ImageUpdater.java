/*
 * Posted to the UI thread after a thumbnail download; it asks the service again for the stored
 * position and sets the returned drawable on the view.
 */
package com.dratevan.base.imaging;

import android.app.Activity;
import android.widget.ImageView;

final class ImageUpdater implements Runnable {

	final ImageService owner;

	final ImageView slot;

	final Activity context;

	final ImageSlot holder;

	ImageUpdater(ImageService owner, ImageView slot, Activity context, ImageSlot holder) {
		this.owner = owner;
		this.slot = slot;
		this.context = context;
		this.holder = holder;
	}

	public final void run() {
		slot.setImageDrawable(owner.loadDrawable(context, slot, holder.getPosition()));
	}
}
