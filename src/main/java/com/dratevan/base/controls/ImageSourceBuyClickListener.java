/*
 * When its context is a BaseActivity, a click clears the ImageSourceView's preview and then calls
 * goToBuyFeaturedItem with that view; any other context makes the click do nothing.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.view.View;

import com.dratevan.base.activities.BaseActivity;

final class ImageSourceBuyClickListener implements View.OnClickListener {
	final ImageSourceView view;
	final Context context;

	ImageSourceBuyClickListener(ImageSourceView view,
			Context context) {
		this.view = view;
		this.context = context;
	}

	@Override
	public final void onClick(View v) {
		if (this.context instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity) this.context;
			this.view.clearPreview();
			activity.goToBuyFeaturedItem(this.view);
		}
	}
}
