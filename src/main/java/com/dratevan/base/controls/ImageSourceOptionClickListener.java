/*
 * Click listener tied to one PickerMode: it launches that mode's picker from the hosting
 * BaseActivity and opens the editor only when the launch reports success.
 */
package com.dratevan.base.controls;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.dratevan.base.activities.BaseActivity;
import com.dratevan.base.helpers.ErrorHelper;
import com.dratevan.base.helpers.MemoryUtils;
import com.dratevan.base.picker.PickerException;
import com.dratevan.base.picker.PickerMode;

final class ImageSourceOptionClickListener implements View.OnClickListener {
	final ImageSourceView view;
	final Context context;
	final PickerMode choice;

	ImageSourceOptionClickListener(ImageSourceView view,
			Context context, PickerMode choice) {
		this.view = view;
		this.context = context;
		this.choice = choice;
	}

	@Override
	public final void onClick(View v) {
		MemoryUtils.collectGarbage();
		try {
			if (this.context instanceof BaseActivity) {
				BaseActivity activity = (BaseActivity) this.context;
				// A false result leaves the preview and screen as they are; on true the preview is
				// cleared before openEditor.
				if (this.choice.getPicker().launch(activity)) {
					this.view.clearPreview();
					activity.openEditor();
				}
			}
		} catch (PickerException e) {
			// A PickerException goes both to the user, as a long toast of its message id, and to
			// the error log.
			Toast.makeText(this.context, e.getMessageId(),
					Toast.LENGTH_LONG).show();
			ErrorHelper.e("ImageSourceView", e);
		}
	}
}
