package com.dratevan.base.helpers;

/**
 * Checked wrapper for a failure inside a stream transform.
 */
public class WrappedException extends Exception {

	public WrappedException(final Throwable cause) {
		super(cause);
	}
}
