/*
 * Decrypts a file with AES in CTR mode into a cache file named after the input plus ".d". Each
 * instance creates one cipher and one key. decryptFile initialises the cipher with the caller's IV
 * and then streams the file through DecryptTransform, which uses that same cipher for every chunk.
 */
package com.dratevan.base.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class FileDecryptor extends StreamCipher {

	public FileDecryptor(final String keyString) {
		this(deriveKey(keyString));
	}

	/**
	 * Cipher setup failures, such as a missing BC provider, surface as CryptoRuntimeException.
	 */
	private FileDecryptor(final byte[] key) {
		try {
			cipher = Cipher.getInstance("AES/CTR/NoPadding", "BC");
			this.key = new SecretKeySpec(key, "AES");
		} catch (final Throwable e) {
			throw new CryptoRuntimeException(e);
		}
	}

	/**
	 * The AES key is the MD5 digest of the key string's UTF-8 bytes.
	 */
	private static byte[] deriveKey(final String keyString) {
		try {
			return MessageDigest.getInstance("MD5").digest(keyString.getBytes("UTF-8"));
		} catch (final Throwable e) {
			throw new CryptoRuntimeException(e);
		}
	}

	public File decryptFile(final Context context, final File inputFile, final byte[] IV) throws WrappedException,
			IOException, InterruptedException {
		FileInputStream fis = null;
		// The output name depends only on the input name, so decrypting the same file again
		// overwrites the earlier result.
		final File resultFile = AppStorage.getCacheFile(context, inputFile.getName() + ".d");
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(inputFile);
			fos = new FileOutputStream(resultFile);
			// The lock holds across init and the whole copy, so two threads sharing one instance
			// cannot re-initialise the cipher mid-stream.
			synchronized (cipher) {
				try {
					cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV));
				} catch (final Throwable e) {
					throw new CryptoRuntimeException(e);
				}
				StreamUtils.copyTransformed(fis, fos, cipher.getBlockSize(), new DecryptTransform(this));
			}
		} finally {
			StreamUtils.closeQuietly(fis);
			StreamUtils.closeQuietly(fos);
		}
		return resultFile;
	}

	final Cipher cipher;
	private final Key key;
}
