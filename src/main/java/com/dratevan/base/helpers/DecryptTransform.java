package com.dratevan.base.helpers;

/**
 * Decrypts each chunk with its own doFinal on the FileDecryptor's cipher, which decryptFile must
 * first initialise with the key and IV.
 */
final class DecryptTransform implements ByteTransform {
	final FileDecryptor decryptor;

	DecryptTransform(final FileDecryptor decryptor) {
		this.decryptor = decryptor;
	}

	@Override
	public byte[] transform(final byte[] array, final int size) throws WrappedException {
		try {
			return decryptor.cipher.doFinal(StreamUtils.truncate(array, size));
		} catch (final Throwable e) {
			throw new WrappedException(e);
		}
	}
}
