/*
 * Carries one image from ImageService.requestImage to ensureDownloaded: the cached file, decoded
 * key data, a ready flag meaning the file needs decryption, and the readable temporary file.
 */
package com.dratevan.base.imaging;

import java.io.File;

public final class ImageResult {

	private File file;

	private boolean ready;

	private byte[] data;

	private File tempFile;

	public final File getFile() {
		return file;
	}

	public final void setFile(File file) {
		this.file = file;
	}

	public final boolean isReady() {
		return ready;
	}

	public final void markReady() {
		ready = true;
	}

	public final File getTempFile() {
		return tempFile;
	}

	public final void setTempFile(File result) {
		this.tempFile = result;
	}

	public final byte[] getData() {
		return data;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}
}
