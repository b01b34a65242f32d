package com.dratevan.base.helpers;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying and quiet closing.
 */
public final class StreamUtils {

	public static void closeQuietly(final Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (final Throwable ignored) {
			}
		}
	}

	public static void closeCursor(final Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (final Throwable ignored) {
			}
		}
	}

	/**
	 * Copies everything from is to os, then closes both.
	 */
	public static void copyStream(final InputStream is, final OutputStream os) throws IOException {
		try {
			final byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				os.write(buffer, 0, n);
			}
			os.flush();
		} finally {
			closeQuietly(is);
			closeQuietly(os);
		}
	}

	/**
	 * The first size bytes of block; the array itself when it holds exactly size bytes.
	 */
	public static byte[] truncate(final byte[] block, final int size) {
		if (size == block.length) {
			return block;
		}
		final byte[] result = new byte[size];
		System.arraycopy(block, 0, result, 0, size);
		return result;
	}

	/**
	 * Reads is in blocks of exactly blockSize bytes (only the last may be shorter), writes the
	 * transform of each to os, then closes both.
	 */
	public static void copyTransformed(final InputStream is, final OutputStream os, final int blockSize,
			final ByteTransform transform) throws IOException, WrappedException, InterruptedException {
		try {
			final byte[] block = new byte[blockSize];
			int filled;
			do {
				filled = 0;
				int n;
				while (filled < blockSize && (n = is.read(block, filled, blockSize - filled)) != -1) {
					filled += n;
				}
				if (filled > 0) {
					os.write(transform.transform(block, filled));
				}
			} while (filled == blockSize);
			os.flush();
		} finally {
			closeQuietly(is);
			closeQuietly(os);
		}
	}

}
