package com.dratevan.base.helpers;

/**
 * An image or file could not be loaded.
 */
public class LoadException extends Exception {

	public LoadException(final String message) {
		super(message);
	}

	public LoadException(final Throwable cause) {
		super(cause);
	}
}
