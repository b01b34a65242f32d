package com.dratevan.base.helpers;

/**
 * Unchecked wrapper that FileDecryptor throws when key derivation or cipher setup fails.
 */
public final class CryptoRuntimeException extends RuntimeException {
	public CryptoRuntimeException() {
		super();
	}

	public CryptoRuntimeException(final Throwable throwable) {
		super(throwable);
	}
}
