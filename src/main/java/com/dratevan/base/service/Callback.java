package com.dratevan.base.service;

/**
 * Receives a finished DownloadRequest, whose bytes are at its temp path.
 */
public interface Callback {
	void onDownloadComplete(Object request) throws InterruptedException;
}
