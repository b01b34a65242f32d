package com.dratevan.base.service;

/**
 * One URL to download, with its callback, priority (higher is served first) and user data; the
 * queue records where it put the bytes.
 */
public class DownloadRequest {

	private final String url;

	private String tempPath;

	private Callback callback;

	private int priority;

	private Object userData;

	private String message;

	private Object result;

	public DownloadRequest(String url) {
		this.url = url;
	}

	public final String getUrl() {
		return url;
	}

	/**
	 * The last path segment of the URL.
	 */
	public final String getFileName() {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public final String getTempPath() {
		return tempPath;
	}

	final void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	public final Callback getCallback() {
		return callback;
	}

	public final void setCallback(Callback callback) {
		this.callback = callback;
	}

	public final int getPriority() {
		return priority;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final Object getUserData() {
		return userData;
	}

	public final void setUserData(Object userData) {
		this.userData = userData;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final void setResult(Object result) {
		this.result = result;
	}
}
