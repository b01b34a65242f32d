/*
 * Base for background tasks that show a cancelable progress dialog over the activity that created
 * them and report start and end events to it. The dialog appears in the constructor, and
 * cancelling it runs cancel() through CancelListener. Progress updates reword it from string
 * resources, and postExecute always dismisses it. The activity is held weakly and fetched through
 * getActivity, which throws ActivityGoneException once it is gone or finishing; each hook swallows
 * that and skips its remaining steps.
 */
package com.dratevan.base;

import android.app.ProgressDialog;

import com.google.android.task.UserTask;
import com.dratevan.base.activities.TrackedActivity;

import java.lang.ref.WeakReference;

public abstract class ProgressTask extends UserTask implements ProgressListener {

	private final WeakReference<TrackedActivity> activityRef;
	private final String message;

	private final ProgressDialog dialog;

	public ProgressTask(TrackedActivity activity, int messageRes, int dialogMessage) {
		activityRef = new WeakReference<TrackedActivity>(activity);
		message = activity.getResources().getString(messageRes);
		dialog = ProgressDialog.show(activity, "", activity.getResources().getString(dialogMessage), false);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new CancelListener(this));
	}

	@Override
	public void preExecute() {
		try {
			getActivity().trackEvent(message, "start");
			super.preExecute();
			onPrepare();
			dialog.show();
		} catch (ActivityGoneException e) {
			// do not worry
		}
	}

	protected abstract void onPrepare();

	protected abstract void onResult(Object values);

	@Override
	public final void postExecute(Object params) {
		try {
			getActivity().trackEvent(message, "end");
			super.postExecute(params);
			onResult(params);
		} catch (ActivityGoneException e) {
			// do not worry
		} finally {
			try {
				dialog.dismiss();
			} catch (Throwable t) {
			}
		}
	}

	@Override
	public final void onProgressUpdate(Object[] values) {
		Integer[] parts = (Integer[]) values;
		super.onProgressUpdate(parts);
		// The first element is a string resource id, and an optional second is formatted into it,
		// so an id whose text is "Step %d" followed by 3 shows "Step 3".
		if (parts != null && parts.length > 0 && dialog != null) {
			try {
				TrackedActivity activity = getActivity();
				String format = activity.getResources().getString(parts[0]);
				if (parts.length > 1) {
					format = String.format(format, parts[1]);
				}
				dialog.setMessage(format);
			} catch (ActivityGoneException e) {
				//we don't really care, though we could possibly cancel the task	
			}
		}
	}

	@Override
	public final void onProgress(int resId) {
		// Wrapped as an Integer array because onProgressUpdate casts its values to that type.
		this.publishProgress(new Integer[] { resId });
	}

	protected final TrackedActivity getActivity() {
		if (activityRef == null) {
			throw new ActivityGoneException();
		} else {
			TrackedActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				throw new ActivityGoneException();
			}

			return activity;
		}
	}
}
