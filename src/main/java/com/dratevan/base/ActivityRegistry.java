package com.dratevan.base;

import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.activities.StartActivity;

/**
 * Mutable static registry. Both plugin fields stay null until assigned, so callers must handle
 * null.
 */
public final class ActivityRegistry {

	/**
	 * UI activity to be started
	 */
	public static Class startActivity = StartActivity.class;

	/**
	 * UI activity to be started
	 */
	public static Class editorActivity = EditorActivity.class;

	/**
	 * Plugin for primary functions 
	 */
	public static Plugin primaryHandler = null;

	/**
	 * Plugin for secondary functions 
	 */
	public static Plugin secondaryHandler = null;
}
