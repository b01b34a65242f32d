package com.dratevan.base.service;

import android.app.Activity;

import com.dratevan.base.helpers.ErrorHelper;

import java.lang.ref.WeakReference;

/**
 * Base of the objects that work for an activity: holds it weakly and logs under the subclass tag.
 */
public abstract class ActivityService {

	private final WeakReference<Activity> activity;

	public ActivityService(Activity activity) {
		this.activity = new WeakReference<Activity>(activity);
	}

	/**
	 * Null once the activity is gone.
	 */
	public final Activity getActivity() {
		return activity.get();
	}

	protected abstract String getTag();

	protected final void logError(Throwable ex) {
		ErrorHelper.e(getTag(), ex);
	}
}
