/*
 * Decrypts a stream with RSA, using the public key of the app's own signing certificate. That
 * certificate is accepted only when its SHA-1 fingerprint matches one of two fixed values.
 * decryptStream builds a fresh cipher from the certificate on each call and hands it to
 * StreamUtils.copyTransformed through CertifiedCipherTransform, with the cipher's block size as
 * the chunk size.
 */
package com.dratevan.base.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

public final class CertifiedDecryptor extends StreamCipher {

	private static Cipher createDecryptCipher(final Context ctx) {
		final X509Certificate pkcs = findSignedCertificate(ctx);
		// Without a matching certificate there is no key, so setup fails with an unchecked
		// exception.
		if (pkcs == null)
			throw new RuntimeException("Corrupted app");
		try {
			final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
			cipher.init(Cipher.DECRYPT_MODE, pkcs);
			return cipher;
		} catch (final Throwable e) {
			// The cause is only logged here; the exception thrown carries just a message.
			ErrorHelper.e("CH", e);
			throw new RuntimeException("Corrupted app init");
		}
	}

	public void decryptStream(final Context ctx, final InputStream is, final OutputStream os) throws WrappedException,
			IOException, InterruptedException {
		if (ctx == null)
			throw new IllegalArgumentException("Context is null");
		// The class-wide lock lets only one decryption run at a time across all instances.
		synchronized (CertifiedDecryptor.class) {
			final Cipher cipher = createDecryptCipher(ctx);
			StreamUtils.copyTransformed(is, os, cipher.getBlockSize(), new CertifiedCipherTransform(cipher));
		}
	}

	// Returns the app's signing certificate if its SHA-1 fingerprint is one of the known ones
	private static X509Certificate findSignedCertificate(final Context ctx) {
		try {
			final PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Each signing certificate is hashed in its encoded form, and the first one whose hex
			// fingerprint matches is returned; an exception on any certificate ends the whole
			// search.
			for (final Signature s : packageInfo.signatures) {
				final X509Certificate c = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(
						new ByteArrayInputStream(s.toByteArray()));
				final MessageDigest digest = MessageDigest.getInstance("SHA-1");
				digest.update(c.getEncoded());
				final String hashString = toHex(digest.digest());
				if ("9649687b4fca5119fac48463739baa21e8d547ba".equals(hashString)
						|| "b2d146a227b2762e3bd7e4015a006b42db11d34d".equals(hashString)) {
					return c;
				}
			}
		} catch (final Throwable e) {
			ErrorHelper.e("CH", e);
		}
		// Reached both when nothing matched and after an exception, so the failure is logged here
		// before null is returned.
		ErrorHelper.e("CH", new RuntimeException("c is not found"));
		return null;
	}

}
