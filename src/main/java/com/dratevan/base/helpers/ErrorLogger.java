package com.dratevan.base.helpers;

/**
 * Base of classes that log their errors under their own tag.
 */
public abstract class ErrorLogger {

	protected abstract String getLogTag();

	public void logError(final Throwable t) {
		ErrorHelper.e(getLogTag(), t);
	}
}
