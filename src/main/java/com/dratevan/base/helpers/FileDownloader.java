/*
 * Downloads a URL into a file and returns the hex SHA-1 digest that DigestTransform builds while
 * the bytes are copied. downloadToFile prepares a fresh empty file and opens it. downloadStream
 * then opens the connection, copies through the digest and disconnects whether the copy succeeds
 * or fails.
 */
package com.dratevan.base.helpers;

import com.dratevan.base.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileDownloader {

	private static String downloadStream(final String address, final OutputStream os,
			final ProgressListener listener) throws IOException, InterruptedException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-1");
		} catch (final NoSuchAlgorithmException e) {
			ErrorHelper.e(FileDownloader.class.getName(), e);
			throw new RuntimeException(e);
		}
		// This setting is static, so it applies to every HttpURLConnection in the process.
		HttpURLConnection.setFollowRedirects(true);
		final URL url = new URL(address);
		final URLConnection connection = url.openConnection();
		// Connecting may take up to 5 seconds, and each read may wait up to 30 seconds.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(30000);
		InputStream is;
		try {
			is = connection.getInputStream();
		} catch (IOException e) {
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
			// A failed connect becomes InterruptedException when the thread was interrupted or the
			// listener cancelled, so callers can tell cancellation from network errors;
			// Thread.interrupted also clears the flag.
			if (Thread.interrupted() || (listener != null && listener.isCancelled())) {
				throw new InterruptedException();
			}
			throw e;
		}
		try {
			// The chunk size passed is the digest length, which is 20 bytes for SHA-1.
			StreamUtils.copyTransformed(is, os, digest.getDigestLength(), new DigestTransform(listener, digest));
		} catch (final WrappedException e) {
			ErrorHelper.e(FileDownloader.class.getName(), e);
			throw new RuntimeException(e);
		} finally {
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
		return CertifiedDecryptor.toHex(digest.digest());
	}

	public static String downloadToFile(final String address, File file, final ProgressListener listener)
			throws IOException, InterruptedException {
		// An existing file is deleted first so that the download starts from an empty file.
		if (file.exists()) {
			FileUtils.deleteFile(file);
			file = new File(file.getAbsolutePath());
		}
		final File dir = file.getParentFile();
		if (!dir.exists())
			dir.mkdirs();
		// A failed create is only logged; opening the stream below still reports any real problem
		// by throwing.
		if (!file.exists())
			if (!file.createNewFile())
				ErrorHelper.e("CREATE_FILE", new RuntimeException(String.format("Unable to create file %s",
						file.getAbsolutePath())));
		final FileOutputStream os = new FileOutputStream(file);
		try {
			return downloadStream(address, os, listener);
		} finally {
			// The copy closes it too; a download that fails before the copy must close it here.
			StreamUtils.closeQuietly(os);
		}
	}

}
