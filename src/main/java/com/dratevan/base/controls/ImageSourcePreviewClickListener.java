package com.dratevan.base.controls;

import android.content.Context;
import android.view.View;

import com.dratevan.base.activities.BaseActivity;

final class ImageSourcePreviewClickListener implements View.OnClickListener {
	final ImageSourceView view;

	ImageSourcePreviewClickListener(ImageSourceView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		// Uses the view's own context and goes straight to openEditor, with no picker check.
		Context context = view.getContext();
		if (context instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity) context;
			this.view.clearPreview();
			activity.openEditor();
		}
	}
}
