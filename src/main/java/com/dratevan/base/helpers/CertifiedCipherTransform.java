/*
 * Runs the first size bytes of the buffer through one doFinal of the given cipher and wraps any
 * failure in WrappedException.
 */
package com.dratevan.base.helpers;

import javax.crypto.Cipher;

final class CertifiedCipherTransform implements ByteTransform {
	@Override
	public byte[] transform(final byte[] array, final int size) throws WrappedException {
		try {
			return cipher.doFinal(StreamUtils.truncate(array, size));
		} catch (final Throwable e) {
			throw new WrappedException(e);
		}
	}

	final Cipher cipher;

	CertifiedCipherTransform(final Cipher cipher) {
		this.cipher = cipher;
	}
}
